package mtopsdk.mtop.common;

/** Per-call settings of a request builder. */
public class MtopNetworkProp {
    /** The ttid sent with the call; null means the Mtop instance's ttid. */
    public String ttid;
}
