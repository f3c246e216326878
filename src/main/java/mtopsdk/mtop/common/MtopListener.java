package mtopsdk.mtop.common;

/** Marks a listener of a gateway call, given to MtopBuilder.addListener. */
public interface MtopListener {
}
