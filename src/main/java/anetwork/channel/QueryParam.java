/*
 * ParcelableRequest writes the key and then the value for each parameter, and reads them back in
 * that order.
 */
package anetwork.channel;

/**
 * One query parameter; RequestConfig appends it to the URL.
 */
public interface QueryParam {
    String getKey();

    String getValue();
}
