package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get netQuality 
 *
 */
public class NetQualityParamReader implements ParamReader {

	public NetQualityParamReader(){
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getKey() {
		return "nq";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getValue() {
		// There is no fixed value; network quality is always read live from XState.
		return XState.getValue(getKey());
	}

}
