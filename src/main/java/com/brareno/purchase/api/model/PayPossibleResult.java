/*
 * Result of the /pay/possible check, giving the product type, a YN flag and a product URL for the
 * alternative payment path; toJson serializes it again through the shared PPGsonManager instance.
 */
package com.brareno.purchase.api.model;

import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.YN;
import com.brareno.purchase.model.PPProductType;

public class PayPossibleResult {
    PPProductType productType;
	YN alpayYn;
	String alpayProductUrl;

    public PPProductType getProductType() {
		return productType;
	}

	public YN getAlpayYn() {
		return alpayYn;
	}

	public String getAlpayProductUrl() {
		return alpayProductUrl;
	}

	@Override
	public String toString() {
		return "PayPossibleResult{" +
				"productType=" + productType +
				", alpayYn=" + alpayYn +
				", alpayProductUrl='" + alpayProductUrl + '\'' +
				'}';
	}

	public String toJson() {
		return PPGsonManager.getInstance().toJson(this);
	}
}
