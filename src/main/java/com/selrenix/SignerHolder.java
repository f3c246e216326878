/*
 * Holds one SecuritySigner instance, created when the class loads.
 */
package com.selrenix;

final class SignerHolder {
    static SecuritySigner signer = new SecuritySigner();

    private SignerHolder() {
    }
}
