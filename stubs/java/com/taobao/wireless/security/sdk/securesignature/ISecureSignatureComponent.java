// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.taobao.wireless.security.sdk.securesignature;

import com.taobao.wireless.security.sdk.SecurityGuardParamContext;

public interface ISecureSignatureComponent {
    /** The signature of the context's parameters, or null when it cannot sign. */
    String signRequest(SecurityGuardParamContext context);
}
