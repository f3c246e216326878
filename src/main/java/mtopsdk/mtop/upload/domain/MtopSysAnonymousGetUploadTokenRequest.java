/*
 * Plain request object for the anonymous upload-token call. It holds the API name and version, two
 * flags, and the file's size, CRC, name, type, owner nick, network type, business code and
 * pass-through data. The caller fills it through the setters before it is sent. Its defaults match
 * MtopSysGetUploadTokenRequest except that NEED_ECODE starts false here.
 */
package mtopsdk.mtop.upload.domain;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopSysAnonymousGetUploadTokenRequest implements IMTOPDataObject{
	
	
	/**
	 * Default API name. setAPI_NAME can replace it per instance, so getAPI_NAME returns whatever
	 * was last set.
	 */
	private String API_NAME = "mtop.sys.anonymousGetUploadToken";

	
	/**
	 * Default version string, also replaceable through setVERSION.
	 */
	private String VERSION = "1.0";

	/** 需要E-Code **/
	private boolean NEED_ECODE = false;

	/** 需要A-Token **/
	private boolean NEED_SESSION = true;
	
	/**
	 * 业务定义的透传参数。
	 */
	private String privateData = null;
	/**
	 * 文件的crc。
	 */
	private long crc = 0l;
	/**
	 * 上传文件所属用户昵称。
	 */
	private String userNick = null;
	/**
	 * 网络类型:3GorWiFi。
	 */
	private String clientNetType = null;
	/**
	 * bizCode是标识文件上传属于哪个具体的业务用途。
	 */
	private String bizCode = null;
	/**
	 * 文件名
	 */
	private String fileName = null;
	/**
	 * 文件的类型。
	 */
	private String type = null;
	/**
	 * File length in bytes. It stays 0 until setSize is called.
	 */
	private long size = 0L;

	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	public boolean isNEED_SESSION() {
		return NEED_SESSION;
	}

	public String getBizCode() {
		return this.bizCode;
	}

	public String getAPI_NAME() {
		return API_NAME;
	}

	public String getClientNetType() {
		return this.clientNetType;
	}

	public long getCrc() {
		return crc;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPrivateData() {
		return this.privateData;
	}

	public long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}

	public String getUserNick() {
		return this.userNick;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setAPI_NAME(String API_NAME) {
		this.API_NAME = API_NAME;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public void setClientNetType(String clientNetType) {
		this.clientNetType = clientNetType;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * No "this." is needed because the parameter name differs from the field only in letter case.
	 */
	public void setNEED_ECODE(boolean nEED_ECODE) {
		NEED_ECODE = nEED_ECODE;
	}

	public void setNEED_SESSION(boolean nEED_SESSION) {
		NEED_SESSION = nEED_SESSION;
	}

	public void setPrivateData(String privateData) {
		this.privateData = privateData;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	/**
	 * Same case-only naming as setNEED_ECODE, so the assignment reaches the field.
	 */
	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

}
