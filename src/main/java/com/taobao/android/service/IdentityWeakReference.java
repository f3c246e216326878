/*
 * Weak reference whose equality and hash follow the referent's identity, so two references to the
 * same object match as keys in hash collections.
 */
package com.taobao.android.service;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class IdentityWeakReference extends WeakReference {

    private final int identityHash;

    public IdentityWeakReference(Object referent) {
        super(referent);
        // The hash is fixed at construction, so it stays stable after the referent is cleared.
        identityHash = System.identityHashCode(referent);
    }

    public IdentityWeakReference(Object referent, ReferenceQueue q) {
        super(referent, q);
        identityHash = System.identityHashCode(referent);
    }

    @Override
    public final int hashCode() {
        return identityHash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        IdentityWeakReference ref = (IdentityWeakReference) other;

        // Once both referents are cleared, get() returns null for each, so distinct cleared
        // references compare equal.
        return get() == ref.get();
    }
}
