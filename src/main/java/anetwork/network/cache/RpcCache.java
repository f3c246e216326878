/*
 * Serializable so it can be stored, and the fixed serialVersionUID lets stored entries be read
 * back.
 */
package anetwork.network.cache;

import java.io.Serializable;

/**
 * One cached API response, stored serialized by ApiCache.
 */
public class RpcCache implements Serializable {
    private static final long serialVersionUID = 1L;
}
