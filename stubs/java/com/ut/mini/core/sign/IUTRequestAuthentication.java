// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.ut.mini.core.sign;

/** How analytics uploads are authenticated. */
public interface IUTRequestAuthentication {
}
