/*
 * Holds the details of one in-app purchase for a member: product type, in-app id, the two
 * transaction ids, user payload, receipt and a timestamp, all fixed at construction. Only the hash
 * and private key can change afterwards, through their setters, and they stay null until set.
 */
package com.brareno.purchase.onestore.model;

import com.brareno.purchase.model.ProductType;

public class OnePurchase {
	/**
	 * Unlike the other fields this is not final, so it is null until setHash is called.
	 */
	private String hash;
	private final ProductType productType;
	private final String inappId;
	private final String tid;
	private final String userPayload;
	private final String txid;
	private final String receipt;
	private final long currentTime;
	private final long memberId;
	
	private String privateKey;
	
	public OnePurchase(ProductType productType, String inappId, String tid, String userPayload, String txid, String receipt, long currentTime, long memberId) {
		this.productType = productType;
		this.inappId = inappId;
		this.tid = tid;
		this.userPayload = userPayload;
		this.txid = txid;
		this.receipt = receipt;
		this.currentTime = currentTime;
		this.memberId = memberId;
	}

	public ProductType getProductType() {
        return productType;
    }

	public String getInappId() {
        return inappId;
    }

	public String getTid() {
        return tid;
    }

	public String getUserPayload() {
        return userPayload;
    }

	public String getTxid() {
        return txid;
    }

	public String getReceipt() {
        return receipt;
    }

	public long getCurrentTime() {
        return currentTime;
    }

	public long getMemberId() {
        return memberId;
    }
	
	public void setPrivateKey(String priKey) {
	    this.privateKey = priKey;
	}
	
	public void setHash(String hash) {
	    this.hash = hash;
	}
	
	public String getHash() {
	    return hash;
	}
}
