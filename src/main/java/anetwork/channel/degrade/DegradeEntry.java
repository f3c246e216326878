package anetwork.channel.degrade;

/**
 * The timestamp is set once in the constructor and never updated, so age always counts from
 * creation.
 */
final class DegradeEntry {
    private boolean recoverable = true;
    private long timestamp = 0;

    public DegradeEntry(boolean recoverable) {
        this.recoverable = recoverable;
        this.timestamp = System.currentTimeMillis();
    }

    // True when the entry is recoverable and older than five minutes
    public final boolean isExpired() {
        // The comparison is strict: at exactly 300000 ms the entry has not yet expired. An
        // unrecoverable entry never does.
        return this.recoverable && System.currentTimeMillis() - this.timestamp > 300000;
    }
}
