/*
 * Turns a JSON object string into a flat map of its top-level keys.
 */
package com.brareno.base.util;

import android.text.TextUtils;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPJsonUtil {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPJsonUtil.class);

    private PPJsonUtil() {

    }

    /**
     * Never returns null: a null or empty string, or text that is not a JSON object, gives an
     * empty map, and the parse error is only logged. Values stay as org.json produced them, so
     * nested objects remain JSONObject or JSONArray and JSON null becomes JSONObject.NULL.
     */
    public static Map<String, Object> convertJSONString(String extra) {
        Map<String, Object> result = new HashMap<>();
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);

                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    result.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {
                logger.e(e);
            }
        }

        return result;
    }
}
