/*
 * The contract of an API cache. Entries are found by key within a named block, whole blocks can be
 * dropped, and the request, hit and network counts can be read.
 */
package anetwork.network.cache;

/**
 * A cache of API responses in named blocks.
 */
public interface Cache {
    RpcCache get(String key, String blockName);

    boolean put(String key, String blockName, RpcCache rpcCache);

    boolean remove(String blockName);

    boolean remove(String blockName, String key);

    boolean uninstall(String blockName);

    long getHitCount();

    long getNetworkCount();

    long getRequestCount();
}
