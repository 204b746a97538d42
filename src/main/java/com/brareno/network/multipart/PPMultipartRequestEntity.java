package com.brareno.network.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * A multipart/form-data body made of the given parts, with a boundary of its own.
 */
public class PPMultipartRequestEntity {
    private final String boundary = "----PPBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final byte[] body;

    public PPMultipartRequestEntity(Set<PPPart> parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (PPPart part : parts) {
            out.write(("--" + boundary + "\r\n" + part.getHeader()).getBytes(StandardCharsets.UTF_8));
            out.write(part.getContent());
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        if (!parts.isEmpty()) {
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body = out.toByteArray();
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public long getContentLength() {
        return body.length;
    }

    public void writeRequest(OutputStream out) throws IOException {
        out.write(body);
        out.flush();
    }
}
