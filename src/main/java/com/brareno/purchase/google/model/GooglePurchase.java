/*
 * Extends the billing library's Purchase, built from the purchase JSON and its signature, with the
 * product type string it was queried under. It maps that string to PPProductType.
 */
package com.brareno.purchase.google.model;

import com.android.billingclient.api.Purchase;
import com.brareno.purchase.model.PPProductType;

import org.json.JSONException;

public class GooglePurchase extends Purchase {

    private final String productType;

    public GooglePurchase(String purchaseJson, String signature, String productType) throws JSONException {
        super(purchaseJson, signature);
        this.productType = productType;
    }

    public String getProductType(){
        return productType;
    }

    public PPProductType getPPProductType(){
        // Only "inapp" counts as CONSUMABLE, and any other type, null included, is treated as
        // SUBSCRIPTION.
        if("inapp".equals(productType)){
            return PPProductType.CONSUMABLE;
        }
        else{
            return PPProductType.SUBSCRIPTION;
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && hashCode() == o.hashCode();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
