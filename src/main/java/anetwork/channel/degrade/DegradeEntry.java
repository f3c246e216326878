package anetwork.channel.degrade;

/**
 * The timestamp is set once in the constructor and never updated, so age always counts from
 * creation.
 */
final class DegradeEntry {
    private boolean enabled = true;
    private long timestamp = 0;

    public DegradeEntry(boolean enabled) {
        this.enabled = enabled;
        this.timestamp = System.currentTimeMillis();
    }

    // True when the entry is enabled and older than five minutes
    public final boolean isDegraded() {
        // The comparison is strict: at exactly 300000 ms the entry is not yet degraded. A disabled
        // entry never is.
        return this.enabled && System.currentTimeMillis() - this.timestamp > 300000;
    }
}
