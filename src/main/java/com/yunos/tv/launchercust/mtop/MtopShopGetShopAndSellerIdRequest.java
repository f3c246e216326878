/*
 * Holds the parameters for the "mtop.shop.getShopAndSellerId" call as a plain IMTOPDataObject
 * bean. The API name, version and ecode flag carry defaults; the shop id, seller id, user nick and
 * domain stay null until their setters run.
 */
package com.yunos.tv.launchercust.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopShopGetShopAndSellerIdRequest implements IMTOPDataObject{
	 /**
	  * API name and version have setters, so one object can be pointed at another API or version.
	  */
	 private String API_NAME  = "mtop.shop.getShopAndSellerId";
	 private String VERSION = "1.0";
	 private boolean NEED_ECODE = false;
     private String shopId =null;
     private String sellerId = null;
     private String userNick = null;
     private String domain = null;

     public String getAPI_NAME() {
			return API_NAME;
		}

	public String getDomain() {
		return domain;
	}

	public String getSellerId() {
		return sellerId;
	}

	public String getShopId() {
		return shopId;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getVERSION() {
		return VERSION;
	}

	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	public void setAPI_NAME(String apiName) {
		API_NAME = apiName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}


	public void setNEED_ECODE(boolean needEcode) {
		NEED_ECODE = needEcode;
	}


	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}


	public void setShopId(String shopId) {
		this.shopId = shopId;
	}


	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}


	public void setVERSION(String version) {
		VERSION = version;
	}

}
