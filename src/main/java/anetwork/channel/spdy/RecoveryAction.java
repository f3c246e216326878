/*
 * Declares three recovery choices, finsh, degrade and retry, with no attached behaviour.
 */
package anetwork.channel.spdy;

enum RecoveryAction {
    finsh,
    degrade,
    retry
}
