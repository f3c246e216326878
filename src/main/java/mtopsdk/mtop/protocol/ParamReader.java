/*
 * Read-only access to one parameter's key and value, through two plain getters.
 */
package mtopsdk.mtop.protocol;

/** One protocol parameter of a request: its name and its current value. */
public interface ParamReader {

    String getKey();

    String getValue();
}
