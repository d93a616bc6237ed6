// Small working replacement of xUtils 2 MultipartEntity: builds a multipart/form-data request body.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unlike xUtils 2's MultipartEntity, which is an Apache HttpEntity, this class implements no
 * entity interface, so a caller must set the headers from getContentType and getContentLength
 * itself and then call writeTo.
 */
public class MultipartEntity {

    private final String boundary = "----xu" + UUID.randomUUID().toString().replace("-", "");
    private final List<String> names = new ArrayList<String>();
    private final List<ContentBody> bodies = new ArrayList<ContentBody>();

    public MultipartEntity() {
    }

    public void addPart(String name, ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public long getContentLength() {
        long length = end().length;
        for (int i = 0; i < bodies.size(); i++) {
            length += head(i).length + bodies.get(i).getContentLength() + 2;
        }
        return length;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < bodies.size(); i++) {
            out.write(head(i));
            bodies.get(i).writeTo(out);
            out.write(CRLF);
        }
        out.write(end());
        out.flush();
    }

    private static final byte[] CRLF = {'\r', '\n'};

    private byte[] head(int i) {
        ContentBody body = bodies.get(i);
        StringBuilder sb = new StringBuilder("--").append(boundary)
                .append("\r\nContent-Disposition: form-data; name=\"").append(quote(names.get(i))).append('"');
        if (body.getFilename() != null) {
            sb.append("; filename=\"").append(quote(body.getFilename())).append('"');
        }
        sb.append("\r\nContent-Type: ").append(body.getMimeType()).append("\r\n\r\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] end() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        return String.valueOf(s).replace("\"", "%22").replace("\r", " ").replace("\n", " ");
    }
}
