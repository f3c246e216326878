/*
 * Wraps a byte array as an uncompressed request body handler.
 */
package mtopsdk.mtop.transform.bodyhandler;

import anetwork.channel.IBodyHandler;

import mtopsdk.mtop.network.DefaultBodyHandlerImpl;

public class MtopBodyHandlerFactory extends BodyHandlerFactory {

    private byte[] bodydata = null;

    public MtopBodyHandlerFactory(byte[] bodydata){
        this.bodydata = bodydata;
    }
    @Override
    public IBodyHandler createBodyHandler() {
        // Null or empty data yields null instead of a handler for an empty body.
        return (bodydata == null || bodydata.length == 0) ? null : new DefaultBodyHandlerImpl(bodydata);
    }
}
