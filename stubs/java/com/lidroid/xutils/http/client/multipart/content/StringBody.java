// Small working replacement of xUtils 2 StringBody: a text form field (UTF-8 unless told otherwise).
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringBody implements ContentBody {

    private final String text;
    private final Charset charset;
    private final byte[] bytes;

    public StringBody(String text) throws UnsupportedEncodingException {
        this(text, StandardCharsets.UTF_8);
    }

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        // A null text becomes an empty field here, while the library's StringBody rejects null
        // with IllegalArgumentException.
        this.text = text == null ? "" : text;
        this.charset = charset == null ? StandardCharsets.UTF_8 : charset;
        this.bytes = this.text.getBytes(this.charset);
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getMimeType() {
        return "text/plain; charset=" + charset.name();
    }

    @Override
    public long getContentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
