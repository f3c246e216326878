/*
 * Abstract base for factories that each produce an IBodyHandler for request bodies.
 */
package mtopsdk.mtop.transform.bodyhandler;

import anetwork.channel.IBodyHandler;

public abstract class BodyHandlerFactory {

    /**
     * create bodyHandler instance
     */
    public abstract IBodyHandler createBodyHandler();
}
