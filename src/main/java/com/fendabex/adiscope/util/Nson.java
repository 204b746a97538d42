package com.fendabex.adiscope.util;

import android.os.Bundle;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's JSON: objects to and from their fields' JSON, bundles to JSON objects. A field that
 * hides one of its base class's is the one read and written.
 */
public class Nson {
    private final Gson gson = gson(Collections.emptySet());

    /** Gson with the SDK's adapters, leaving out the fields named (declaring class + "." + name). */
    private static Gson gson(Set<String> hidden) {
        return new GsonBuilder()
                .registerTypeAdapter(JSONObject.class, new JSONObjectAdapter())
                .registerTypeAdapter(Bundle.class, new BundleAdapter())
                .registerTypeAdapterFactory(new HiddenFieldsFactory(hidden))
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return hidden.contains(f.getDeclaringClass().getName() + "." + f.getName());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static JSONObject getJsonFromBundle(Bundle bundle) {
        return getJsonFromBundle(bundle, null);
    }

    /** The bundle's entries, then the custom entries; null values are left out. */
    public static JSONObject getJsonFromBundle(Bundle bundle, Map<String, String> customData) {
        JSONObject json = new JSONObject();
        try {
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    try {
                        if (value != null) json.put(key, JSONObject.wrap(value));
                    } catch (JSONException ignored) {
                    }
                }
            }
            if (customData != null) {
                for (Map.Entry<String, String> entry : customData.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** A class with a field that hides its base class's: its adapter leaves out the base's field. */
    private static class HiddenFieldsFactory implements TypeAdapterFactory {
        private final Set<String> hidden;

        HiddenFieldsFactory(Set<String> hidden) {
            this.hidden = hidden;
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType().getName().startsWith("java")) {
                return null;
            }
            Set<String> names = new HashSet<>();
            Set<String> more = new HashSet<>(hidden);
            for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int modifiers = f.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !names.add(f.getName())) {
                        more.add(c.getName() + "." + f.getName());
                    }
                }
            }
            return more.size() == hidden.size() ? null : gson(more).getAdapter(type);
        }
    }

    /** A bundle as a JSON object of its entries; read back, each value is kept as text. */
    private static class BundleAdapter extends TypeAdapter<Bundle> {
        @Override
        public void write(JsonWriter out, Bundle value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(getJsonFromBundle(value).toString());
            }
        }

        @Override
        public Bundle read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) {
                return null;
            }
            Bundle bundle = new Bundle();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                bundle.putString(entry.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            return bundle;
        }
    }

    /** Writes an org.json object as the JSON it holds. */
    private static class JSONObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            try {
                JsonElement element = JsonParser.parseReader(in);
                if (element.isJsonNull()) {
                    return null;
                }
                return new JSONObject(element.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }
}
