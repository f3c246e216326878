/*
 * Subclasses give getData their own data type; getApi returns whatever the private api field
 * holds.
 */
package mtopsdk.mtop.domain;

/**
 * The output object a gateway answer converts to (MtopConvert): the answer's api; subclasses hold
 * the answer's data in a field "data" of their own type.
 */
public abstract class BaseOutDo {
    private String api;

    public abstract Object getData();

    public String getApi() {
        return api;
    }
}
