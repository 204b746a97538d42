/*
 * Serializable purchase record returned by the verify and inventory calls, carrying order, product
 * and pay IDs, payloads, one token per store, a time value and status flags. The fields are
 * package-private with no setters apart from product type, so they are set only by deserialization
 * or same-package code.
 */
package com.brareno.purchase.api.model;

import com.brareno.purchase.model.PPProductType;

import java.io.Serializable;

public class IAPResult implements Serializable {
	String orderId;
	String productId;
	String inappId;
	String payId;
	/**
	 * Kept as the raw string from the server rather than the enum.
	 */
	String productType;
	String developerPayload;
	String userPayload;
	String purchaseToken;
	String googlePurchaseToken;
	String alpayPurchaseToken;
	String galaxyPurchaseId;
	String oneStorePurchaseToken;
	/**
	 * Primitive numbers and flags stay 0 and false when the payload lacks them.
	 */
	long time;
	long wrongMember;
	boolean result;
	boolean isEffected;
	boolean isCanceled;
	boolean error;

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getInappId() {
		return inappId;
	}

	public String getPayId() {
		return payId;
	}

    /**
     * Only subs maps to SUBSCRIPTION; inapp, any other string and null all read as CONSUMABLE.
     */
    public PPProductType getProductType() {
        return "subs".equals(productType) ? PPProductType.SUBSCRIPTION : PPProductType.CONSUMABLE;
    }

	/**
	 * Any type other than SUBSCRIPTION is written as inapp and so reads back as CONSUMABLE, while
	 * SUBSCRIPTION round-trips through subs.
	 */
	public void setProductType(PPProductType productType) {
		this.productType = productType == PPProductType.SUBSCRIPTION ? "subs" : "inapp";
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getUserPayload() {
		return userPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}

	public String getAlpayPurchaseToken() {
		return alpayPurchaseToken;
	}

	public String getGalaxyPurchaseId() {
		return galaxyPurchaseId;
	}

	public String getOneStorePurchaseToken() {
		return oneStorePurchaseToken;
	}

	public long getTime() {
		return time;
	}

	public long getWrongMember() {
		return wrongMember;
	}

	public boolean getResult() {
		return result;
	}

	public boolean getIsEffected() {
		return isEffected;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * Lists only part of the fields; inappId, the store tokens other than purchaseToken and
	 * googlePurchaseToken, wrongMember and error are left out.
	 */
	@Override
	public String toString() {
		return "GoogleIAPResult{" +
				"orderId='" + orderId + '\'' +
				", productId='" + productId + '\'' +
				", productType='" + productType + '\'' +
				", payId='" + payId + '\'' +
				", developerPayload='" + developerPayload + '\'' +
				", userPayload='" + userPayload + '\'' +
				", purchaseToken='" + purchaseToken + '\'' +
				", googlePurchaseToken='" + googlePurchaseToken + '\'' +
				", time=" + time +
				", result=" + result +
				", isEffected=" + isEffected +
				", isCanceled=" + isCanceled +
				'}';
	}
}
