// Stand-in for the ONE store IAP SDK v16 (com.skplanet.dodo), which Maven Central does not serve.
package com.skplanet.dodo.helper;

import com.google.gson.Gson;
import com.skplanet.dodo.pdu.Response;

public class ConverterFactory {

    public interface Converter {
        Response fromJson(String json);
    }

    public static Converter getConverter() {
        return json -> new Gson().fromJson(json, Response.class);
    }
}
