package android.support.v4.content;

/**
 * Marks the callers and callbacks that the network SDK passes along with a request.
 */
public interface NetworkCallback {
}
