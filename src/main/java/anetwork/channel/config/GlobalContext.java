/*
 * A single static holder for an Android Context that SSL code reads; volatile, so a value set on
 * one thread is seen by the others.
 */
package anetwork.channel.config;

import android.content.Context;

/**
 * The context the SSL classes read their files with; SslCallbackImpl(Context) sets it.
 */
public final class GlobalContext {
    public static volatile Context context;

    private GlobalContext() {
    }
}
