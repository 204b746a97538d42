/*
 * Holds one purchase's data for the verify request. The constructor copies five values from an
 * IAPRequest, and setPurchaseReceipt adds the store's transaction id and receipt later.
 */
package com.brareno.purchase.onestore.model;

import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.model.PPProductType;

public class OnePurchaseVerify {
    private String payId;
    private String inappId;
    private String payload;
    private PPProductType useType;
    private String payDt;
    private String txId;
    private String receipt;

    /**
     * txId and receipt are not set here. They stay null until setPurchaseReceipt runs, and
     * requestVerify omits them while they are empty.
     */
    public OnePurchaseVerify(IAPRequest iapRequest) {
        payId = iapRequest.getPayId();
        inappId = iapRequest.getInappId();
        payload = iapRequest.getPayload();
        useType = iapRequest.getUseType();
        payDt = iapRequest.getPayDt();
    }

    /**
     * Sets both values together, and a second call replaces the earlier pair.
     */
    public void setPurchaseReceipt(String txId, String receipt) {
        this.txId = txId;
        this.receipt = receipt;
    }

    public String getPayId() {
        return payId;
    }

    public String getInappId() {
        return inappId;
    }

    public String getPayload() {
        return payload;
    }

    public PPProductType getUseType() {
        return useType;
    }

    public String getPayDt() {
        return payDt;
    }

    public String getTxId() {
        return txId;
    }

    public String getReceipt() {
        return receipt;
    }
}
