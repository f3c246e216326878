/*
 * Implemented by DefaultProgressEvent, whose type is always 1.
 */
package anetwork.channel;

/**
 * A piece of a response body and its kind.
 */
public interface MessageData {
    byte[] getData();

    int getType();
}
