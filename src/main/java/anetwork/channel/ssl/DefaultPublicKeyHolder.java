package anetwork.channel.ssl;

/**
 * 默认SSL公钥持有者
 * 
 *
 */
final class DefaultPublicKeyHolder {

	/**
	 * Created on the first access to this field, which getInstance() performs, not when
	 * DefaultPublicKey loads.
	 */
	static DefaultPublicKey instance = new DefaultPublicKey();

	private DefaultPublicKeyHolder() {}
}
