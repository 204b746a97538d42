package com.brareno.base.model;

/**
 * A chosen file's name and size in bytes.
 */
public class FileInfo {

    private final String filename;

    private final long size;

    public FileInfo(String filename, long size) {
        this.filename = filename;
        this.size = size;
    }

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }
}
