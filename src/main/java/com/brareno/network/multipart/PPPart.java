package com.brareno.network.multipart;

/**
 * One part of a multipart/form-data body: a form field, or a file when it has a file name.
 */
public class PPPart {
    private final String name;
    private final String fileName;
    private final String contentType;
    private final byte[] content;

    public PPPart(String name, String fileName, String contentType, byte[] content) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.content = content;
    }

    /** The part's headers, each line ending in CRLF, followed by the blank line. */
    String getHeader() {
        StringBuilder header = new StringBuilder("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            header.append("; filename=\"").append(fileName).append('"');
        }
        header.append("\r\n");
        if (contentType != null) {
            header.append("Content-Type: ").append(contentType).append("\r\n");
        }
        return header.append("\r\n").toString();
    }

    byte[] getContent() {
        return content;
    }
}
