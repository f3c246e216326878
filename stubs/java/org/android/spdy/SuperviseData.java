// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP.
package org.android.spdy;

/** A stream's timings: its whole time in ms. */
public class SuperviseData {
    public long streamTime;
}
