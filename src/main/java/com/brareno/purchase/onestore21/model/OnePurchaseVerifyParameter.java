package com.brareno.purchase.onestore21.model;

import com.gaa.sdk.iap.PurchaseData;

/**
 * One ONE store purchase as /onestore/v3/verify checks it: the app's package name and the
 * purchase's fields.
 */
public class OnePurchaseVerifyParameter {

	private final String packageName;

	private final PurchaseData purchaseData;

	public OnePurchaseVerifyParameter(String packageName, PurchaseData purchaseData) {
		this.packageName = packageName;
		this.purchaseData = purchaseData;
	}

	public String getOrderId() {
		return purchaseData.getOrderId();
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProductId() {
		return purchaseData.getProductId();
	}

	public long getPurchaseTime() {
		return purchaseData.getPurchaseTime();
	}

	public String getPurchaseId() {
		return purchaseData.getPurchaseId();
	}

	public String getPurchaseToken() {
		return purchaseData.getPurchaseToken();
	}

	public String getDeveloperPayload() {
		return purchaseData.getDeveloperPayload();
	}

	public int getQuantity() {
		return purchaseData.getQuantity();
	}
}
