package com.fendabex.adiscope.util.nrest;

import android.text.TextUtils;

/** A file sent as a multipart part: its bytes, name and type. */
public class RequestFile {
    private final byte[] data;
    private final String filename;
    private final String contentType;

    private RequestFile(byte[] data, String filename, String contentType) {
        this.data = data;
        this.filename = filename;
        this.contentType = contentType;
    }

    public static RequestFile from(byte[] data, String filename, String contentType) {
        return new RequestFile(data, filename, contentType);
    }

    public byte[] getData() {
        return data;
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
