/*
 * Holds one purchase to be sent for verification. The payment fields are copied from an IAPRequest
 * at construction, and the store's transaction id and receipt are attached later through
 * setPurchaseReceipt. The API class reads them through the getters and leaves out tx_id and
 * receipt while they are empty.
 */
package com.brareno.purchase.onestore16.model;

import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.model.PPProductType;

public class OnePurchaseVerify {

    // IAPRequest
    private String payId;
    private String inappId;
    private String payload;
    private PPProductType useType;
    private String payDt;
    private String txId;
    private String receipt;

    public OnePurchaseVerify(IAPRequest request) {
        this.payId = request.getPayId();
        this.inappId = request.getInappId();
        this.payload = request.getPayload();
        this.useType = request.getUseType();
        this.payDt = request.getPayDt();
    }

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
