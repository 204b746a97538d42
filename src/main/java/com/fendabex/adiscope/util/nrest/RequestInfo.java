package com.fendabex.adiscope.util.nrest;

import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request as NRest builds it from a service method and its arguments. */
public class RequestInfo {
    private final Map<String, String> header = new HashMap<>();
    private final List<Part> multipartPartsList = new ArrayList<>();
    private String body;
    private String method;
    private String path;
    private boolean multipart;
    private String boundary;
    private Type responseType;

    public Map<String, String> getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public String getBoundary() {
        return boundary;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public Type getResponseType() {
        return responseType;
    }

    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    public void addMultipartPart(String name, Object value, String filename, String contentType) {
        multipartPartsList.add(new Part(name, value, filename, contentType));
    }

    public List<Part> getMultipartPartsList() {
        return multipartPartsList;
    }

    /** One part of a multipart request. */
    public static class Part {
        private final String name;
        private final Object value;
        private final String filename;
        private final String contentType;

        Part(String name, Object value, String filename, String contentType) {
            this.name = name;
            this.value = value;
            this.filename = filename;
            this.contentType = contentType;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public String getFilename() {
            return filename;
        }

        public String getContentType() {
            return contentType;
        }

        public boolean hasFilename() {
            return !TextUtils.isEmpty(filename);
        }

        public boolean hasContentType() {
            return !TextUtils.isEmpty(contentType);
        }
    }
}
