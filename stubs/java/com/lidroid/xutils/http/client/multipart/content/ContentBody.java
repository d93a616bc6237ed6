// Small working replacement of xUtils 2 ContentBody: one part of a multipart/form-data body.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {

    /** The file name sent with the part, or null for a text field. */
    String getFilename();

    String getMimeType();

    long getContentLength();

    void writeTo(OutputStream out) throws IOException;
}
