/*
 * Payment failure exception that always passes error code 400 to PPException and carries the
 * store, result code, product type, one or several in-app ids, a payment limit with the remaining
 * amount, and a wrong-member value. Each constructor fills a different subset of these and leaves
 * the rest null. getErrorValue adds every non-null field to the superclass's JSON, so the error
 * report holds only what was supplied. The copy constructor keeps all fields and replaces only the
 * message.
 */
package com.brareno.purchase.exception;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.model.PPStore;

import java.io.Serializable;
import java.util.List;

public class PPPurchaseException extends PPException implements Serializable {

    /**
     * Passed to the superclass by all six constructors.
     */
    private final static int PP_ERROR_CODE_PAYMENT = 400;

    private final PPStore mStore;
    private final String mResultCode;
    private final PPProductType mProductType;
    private final String mInAppId;
    private final List<String> mInAppIds;
    private final Long mPayLimit;
    private final Long mPayRemainingAmount;
    private final String mWrongMember;




    /**
     * Leaves the in-app id null, so inapp_id is absent from the JSON; the other id-taking
     * constructors write the marker "empty" instead.
     */
    public PPPurchaseException(PPStore store, String resultCode) {
        super(PP_ERROR_CODE_PAYMENT);
        mStore = store;
        mResultCode = resultCode;
        mProductType = null;
        mInAppId = null;
        mInAppIds = null;
        mPayLimit = null;
        mPayRemainingAmount = null;
        mWrongMember = null;
    }

    public PPPurchaseException(PPStore store, String resultCode, PPProductType productType, String inAppId, String message) {
        super(PP_ERROR_CODE_PAYMENT, message);
        mStore = store;
        mResultCode = resultCode;
        mProductType = productType;
        // A null id is stored as "empty" but the list stays null, so the JSON gets inapp_id
        // "empty" and no inapp_ids; a real id becomes a one-element list.
        mInAppId = (inAppId == null ? "empty" : inAppId);
        mInAppIds = inAppId ==  null ? null : List.of(inAppId);
        mPayLimit = null;
        mPayRemainingAmount = null;
        mWrongMember = null;
    }

    public PPPurchaseException(PPStore store, String resultCode, PPProductType productType, List<String> inAppIds, String message) {
        super(PP_ERROR_CODE_PAYMENT, message);
        mStore = store;
        mResultCode = resultCode;
        mProductType = productType;
        // The first id is the single-id value. A null or empty list gives "empty", and an empty
        // list is still kept, which produces "inapp_ids": [].
        mInAppId = inAppIds == null || inAppIds.isEmpty() ? "empty" : inAppIds.get(0);
        mInAppIds = inAppIds;
        mPayLimit = null;
        mPayRemainingAmount = null;
        mWrongMember = null;
    }

    /**
     * Same as the single-id form, with the wrong-member value added to the report.
     */
    public PPPurchaseException(PPStore store, String resultCode, PPProductType productType, String inAppId, String message, String wrongMember) {
        super(PP_ERROR_CODE_PAYMENT, message);
        mStore = store;
        mResultCode = resultCode;
        mProductType = productType;
        mInAppId = (inAppId == null ? "empty" : inAppId);
        mInAppIds = inAppId ==  null ? null : List.of(inAppId);
        mPayLimit = null;
        mPayRemainingAmount = null;
        mWrongMember = wrongMember;
    }

    /**
     * Same as the single-id form, with the payment limit and remaining amount added to the report.
     */
    public PPPurchaseException(PPStore store, String resultCode, PPProductType productType, String inAppId, String message, Long payLimit, Long payRemainingAmount) {
        super(PP_ERROR_CODE_PAYMENT, message);
        mStore = store;
        mResultCode = resultCode;
        mProductType = productType;
        mInAppId = (inAppId == null ? "empty" : inAppId);
        mInAppIds = inAppId ==  null ? null : List.of(inAppId);
        mPayLimit = payLimit;
        mPayRemainingAmount = payRemainingAmount;
        mWrongMember = null;
    }

    /**
     * The id list reference is shared with the source exception rather than copied.
     */
    public PPPurchaseException(PPPurchaseException other, String message) {
        super(PP_ERROR_CODE_PAYMENT, message);
        mStore = other.mStore;
        mResultCode = other.mResultCode;
        mProductType = other.mProductType;
        mInAppId = other.mInAppId;
        mInAppIds = other.mInAppIds;
        mPayLimit = other.mPayLimit;
        mPayRemainingAmount = other.mPayRemainingAmount;
        mWrongMember = other.mWrongMember;
    }

    @Override
    public JsonObject getErrorValue() {
        JsonObject error = super.getErrorValue();
        // Always added; Gson stores a null result code as JSON null.
        error.addProperty("result_code", mResultCode);
        if (mStore != null) {
            // The store is written by its name() value.
            error.addProperty("store", mStore.name());
        }
        if (mProductType != null) {
            error.addProperty("product_type", mProductType.getName());
        }
        if (mInAppId != null) {
            error.addProperty("inapp_id", mInAppId);
        }

        if (mInAppIds != null) {
            JsonArray inapp_ids = new JsonArray();

            for (String inapp_id : mInAppIds) {
                inapp_ids.add(inapp_id);
            }
            error.add("inapp_ids",inapp_ids);
        }

        if (mPayLimit != null) {
            error.addProperty("pay_limit", mPayLimit);
        }

        if (mPayRemainingAmount != null) {
            error.addProperty("pay_remaining_amount", mPayRemainingAmount);
        }

        if (mWrongMember != null) {
            error.addProperty("wrong_member", mWrongMember);
        }

        return error;
    }

    public PPStore getStore() {
        return mStore;
    }

    public PPProductType getProductType() {
        return mProductType;
    }

    /**
     * Returns "empty", not null, when an id-taking constructor got no id; only the two-argument
     * constructor leaves it null.
     */
    public String getInAppId() {
        return mInAppId;
    }

    public List<String> getInAppIds() {
        return mInAppIds;
    }

    public String getResultCode() {
        return mResultCode;
    }
}
