package anetwork.channel;

/**
 * Marks a listener that wants the request's statistics.
 */
public interface StatisticsCallback extends android.support.v4.content.NetworkCallback {
}
