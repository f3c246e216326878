// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.aliyun.ams.tyid;

public class TYIDException extends Exception {
    public TYIDException(String message) {
        super(message);
    }
}
