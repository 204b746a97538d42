/*
 * Copies the payment, purchase and item ids and the product type out of the store SDK's
 * OwnedProductVo or PurchaseVo into one model. This lets owned items and new purchases be handled
 * the same way, for example when their purchase ids are sent for verification.
 */
package com.brareno.purchase.galaxystore.model;

import com.brareno.purchase.model.PPProductType;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

/**
 * Temp purchase item model class
 */
public class GalaxyItem {
    String paymentId;
    String purchaseId;
    String itemId;
    PPProductType productType;

    public GalaxyItem(OwnedProductVo ownedItemVo) {
        this.paymentId = ownedItemVo.getPaymentId();
        this.purchaseId = ownedItemVo.getPurchaseId();
        this.itemId = ownedItemVo.getItemId();
        // A type of exactly "item" maps to CONSUMABLE, and any other value, including null, maps
        // to SUBSCRIPTION.
        this.productType = "item".equals(ownedItemVo.getType()) ? PPProductType.CONSUMABLE : PPProductType.SUBSCRIPTION;
    }

    public GalaxyItem(PurchaseVo purchase) {
        this.paymentId = purchase.getPaymentId();
        this.purchaseId = purchase.getPurchaseId();
        this.itemId = purchase.getItemId();
        this.productType = "item".equals(purchase.getType()) ? PPProductType.CONSUMABLE : PPProductType.SUBSCRIPTION;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public PPProductType getProductType() {
        return productType;
    }
}
