/*
 * Wraps one MtopResponse so listeners receive it; the setter lets the response be swapped, and a
 * null response is accepted and returned as is.
 */
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

/** The event a finish listener gets: the call's response. */
public class MtopFinishEvent {
    private MtopResponse mtopResponse;

    public MtopFinishEvent(MtopResponse mtopResponse) {
        this.mtopResponse = mtopResponse;
    }

    public MtopResponse getMtopResponse() {
        return mtopResponse;
    }

    public void setMtopResponse(MtopResponse mtopResponse) {
        this.mtopResponse = mtopResponse;
    }
}
