/*
 * Mutable holder for one purchase request, where in-app ID, pay ID, payload, product type and pay
 * date each have a getter and a setter.
 */
package com.brareno.purchase.api.model;

import com.brareno.purchase.model.PPProductType;

public class IAPRequest {
    private String inappId;
    private String payId;
    private String payload;
    private PPProductType useType;
    private String payDt;
    /**
     * paymentUrl and alpayAccessToken have getters only, so nothing in this class sets them and
     * they stay null unless assigned another way.
     */
    private String paymentUrl;
	private String alpayAccessToken;

    public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}


	public String getInappId() {
		return inappId;
	}

	public void setInappId(String inappId) {
		this.inappId = inappId;
	}

	public String getPayload() {
        return payload;
    }

	public String getAlpayAccessToken() {
		return alpayAccessToken;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPayload(String payload) {
        this.payload = payload;
    }

    public PPProductType getUseType() {
        return useType;
    }

    public void setUseType(PPProductType useType) {
        this.useType = useType;
    }

    public String getPayDt() {
        return payDt;
    }

    public void setPayDt(String payDt) {
        this.payDt = payDt;
    }
}
