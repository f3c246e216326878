/*
 * Typed response for the shop-and-seller-id call; getData is overridden to return the specific
 * data type.
 */
package com.yunos.tv.launchercust.mtop;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopShopGetShopAndSellerIdResponse extends BaseOutDo{
	private MtopShopGetShopAndSellerIdResponseData data;

	@Override
	public MtopShopGetShopAndSellerIdResponseData getData() {
		return data;
	}

	public void setData(MtopShopGetShopAndSellerIdResponseData data) {
		this.data = data;
	}
}
