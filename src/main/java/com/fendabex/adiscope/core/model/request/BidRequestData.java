/*
 * Builds a JSON bid request payload once, in the constructor, using OpenRTB-style field names. The
 * top-level object holds an empty waterfall_entries array and a bidder_data object whose facebook
 * entry carries the request. That request has one rewarded video impression tagged with tagId, the
 * publisher id under app, the buyer uid under user, a 1 or 0 test flag, and fixed at, tmax and
 * coppa values. getBidRequestData hands out that same object, and toString serializes it.
 */
package com.fendabex.adiscope.core.model.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidRequestData {
    static final String WATERFALL_ENTRIES = "waterfall_entries";
    static final String BIDDER_DATA = "bidder_data";
    static final String FACEBOOK = "facebook";
    static final String ID = "id";
    static final String IMP = "imp";
    static final String VIDEO = "video";
    static final String EXT = "ext";
    static final String TAG_ID = "tagid";
    static final String VIDEO_TYPE = "videotype";
    static final String PUBLISHER = "publisher";
    public static final String NAME = "name";
    static final String APP = "app";
    static final String BUNDLE = "bundle";
    static final String DEVICE = "device";
    static final String IP = "ip";
    static final String USER = "user";
    static final String BUYER_UID = "buyeruid";
    static final String PLATFORM_ID = "platformid";
    static final String COPPA = "coppa";
    static final String REGS = "regs";
    static final String TEST = "test";
    static final String AT = "at";
    static final String TMAX = "tmax";
    public static final String CLEARING_PRICE_CENTS = "clearing_price_cents";
    public static final String NOTIFICATION_DATA = "notification_data";
    public static final String AUCTION_ID = "auction_id";

     /**
      * Assigned first in the constructor, so a JSONException from a later put leaves a partly
      * filled object rather than null, and the exception is only printed.
      */
     private JSONObject bidRequestData;

    public BidRequestData(String publisherId, String tagId, String buyerUid, String requestId, boolean test) {
        try {

            bidRequestData = new JSONObject();

            JSONObject bidderData;
            JSONObject facebookRequest;
            JSONArray impressions;
            JSONObject impression;
            JSONObject app;
            JSONObject device;
            JSONObject user;
            JSONObject regs;
            JSONObject videoExt;
            JSONObject requestExt;
            JSONObject video;
            JSONObject facebookExt;
            JSONObject publisher;

            bidderData = new JSONObject();
            facebookRequest = new JSONObject();
            impressions = new JSONArray();
            impression = new JSONObject();
            app = new JSONObject();
            device = new JSONObject();
            user = new JSONObject();
            regs = new JSONObject();
            videoExt = new JSONObject();
            requestExt = new JSONObject();

            // Nested objects are attached before they are filled; later puts into app, user, regs
            // and video still appear in the final tree because org.json stores the objects
            // themselves, not copies.
            facebookRequest.put(ID, requestId);
            facebookRequest.put(IMP, impressions);
            facebookRequest.put(APP, app);
            facebookRequest.put(DEVICE, device);
            facebookRequest.put(USER, user);
            // The boolean is encoded as a number, so test=true becomes 1 and false becomes 0.
            facebookRequest.put(TEST, test ? 1 : 0);
            facebookRequest.put(AT, 1);
            facebookRequest.put(TMAX, 1500);
            facebookRequest.put(REGS, regs);
            facebookRequest.put(EXT, requestExt);

            video = new JSONObject();
            // The impression reuses requestId as its own id and is the only entry in the imp
            // array.
            impression.put(ID, requestId);
            impression.put(VIDEO, video);
            impression.put(TAG_ID, tagId);
            impressions.put(impression);


            video.put(EXT, videoExt);
            videoExt.put(VIDEO_TYPE, "rewarded");

            facebookExt = new JSONObject();

            publisher = new JSONObject();
            publisher.put(ID, publisherId);
            // The bundle is always sent as an empty string; only the publisher id varies under
            // app.
            app.put(BUNDLE, "");
            app.put(PUBLISHER, publisher);

            user.put(BUYER_UID, buyerUid);

            regs.put(COPPA, 0);

            // facebookExt gets no fields, so platformid always serializes as an empty object {}.
            requestExt.put(PLATFORM_ID, facebookExt);

            bidderData.put(FACEBOOK, facebookRequest);
            bidRequestData.put(BIDDER_DATA, bidderData);
            // waterfall_entries is always an empty array in this payload.
            bidRequestData.put(WATERFALL_ENTRIES, new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public JSONObject getBidRequestData() {
        return bidRequestData;
    }

    @Override
    public String toString() {
        return bidRequestData.toString();
    }
}
