package mtopsdk.mtop.transform.bodyhandler;

import anetwork.channel.a_2;

/**
 * Subclasses decide how a request body is wrapped for sending.
 */
public abstract class BodyHandlerFactory {

    /**
     * create bodyHandler instance
     */
    public abstract a_2 createBodyHandler();
}
