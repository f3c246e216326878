/*
 * BodyHandlerStub pulls from it across the binder and forwards both calls unchanged.
 */
package anetwork.channel;

/**
 * Hands out a request body piece by piece: read fills the buffer and returns the count.
 */
public interface IBodyHandler {
    boolean isCompleted();

    int read(byte[] buffer);
}
