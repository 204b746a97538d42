/*
 * Lazily builds one shared Gson that writes nulls, maps field names to snake_case, leaves HTML
 * characters unescaped, skips inner classes and skips fields marked JsonExclude. Dates round-trip
 * as epoch-millisecond numbers. JsonObjectWrapper is read by wrapping the raw JSON object, or
 * holds null when the element is not an object. getInstance builds the manager on first use and
 * hands out only its Gson.
 */
package com.brareno.base.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.brareno.auth.request.api.model.JsonObjectWrapper;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;

public final class PPGsonManager {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPGsonManager.class);

    private static PPGsonManager instance;
    private final Gson gson;

    private PPGsonManager() {
        // LOWER_CASE_WITH_UNDERSCORES maps a field userName to the key user_name. The exclusion
        // strategy gets null, so it skips no class and acts only on the JsonExclude annotation.
        GsonBuilder gsonBuilder = new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .disableHtmlEscaping()
                .disableInnerClassSerialization()
                .setExclusionStrategies(new JsonExclusionStrategy(null));

        // A Date is read from a JSON number of epoch milliseconds, so 0 gives the epoch start; an
        // element that is not a primitive throws during parsing.
        gsonBuilder.registerTypeAdapter(
                Date.class,
                (JsonDeserializer<Date>) (json, typeOfT, context) ->
                        new Date(json.getAsJsonPrimitive().getAsLong()));

        gsonBuilder.registerTypeAdapter(
                Date.class,
                (JsonSerializer<Date>) (src, typeOfSrc, context) ->
                        new JsonPrimitive(src.getTime()));

        gsonBuilder.registerTypeAdapter(
                JsonObjectWrapper.class,
                (JsonDeserializer<JsonObjectWrapper>) (json, typeOfT, context) -> {
                    JsonObjectWrapper result = new JsonObjectWrapper();
                    try {
                        // getAsJsonObject throws when the element is an array or a primitive. The
                        // catch turns that into a wrapper holding null, so the rest of the
                        // document still parses.
                        result.setJsonObject(json.getAsJsonObject());
                    } catch (Exception e) {
                        result.setJsonObject(null);
                    }
                    return result;
                }
        );

        gson = gsonBuilder.create();
    }

    /**
     * Returns the Gson itself, not the manager; the manager is created on the first call.
     */
    public static Gson getInstance() {
        if (instance == null) {
            logger.d("Gson will be created.");
            synchronized (PPGsonManager.class) {
                instance = new PPGsonManager();
            }
        }
        return instance.gson;
    }

    /**
     * Runtime retention is needed so that shouldSkipField can read the annotation through
     * reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonExclude {
    }

    public static class JsonExclusionStrategy implements ExclusionStrategy {

        private final Class<?> typeToSkip;

        public JsonExclusionStrategy(Class<?> typeToSkip) {
            this.typeToSkip = typeToSkip;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            // Skips one class by identity only, so subclasses of typeToSkip are still serialized.
            return (aClass == typeToSkip);
        }

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return fieldAttributes.getAnnotation(JsonExclude.class) != null;
        }
    }

}
