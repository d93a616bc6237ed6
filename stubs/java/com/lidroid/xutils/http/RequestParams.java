// Small working replacement of xUtils 2 RequestParams: a multipart body, or body fields and files
// (sent as multipart/form-data on POST, as the query string on GET).
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private MultipartEntity bodyEntity;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public RequestParams() {
    }

    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
    }

    /** The body to POST: the entity set, else one built from the parameters; null when there is none. */
    public MultipartEntity getEntity() {
        if (bodyEntity != null || names.isEmpty()) {
            return bodyEntity;
        }
        MultipartEntity entity = new MultipartEntity();
        try {
            for (int i = 0; i < names.size(); i++) {
                Object v = values.get(i);
                entity.addPart(names.get(i), v instanceof File ? new FileBody((File) v) : new StringBody((String) v));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return entity;
    }

    /** The url with the text parameters appended as a query string (for GET). */
    String appendQuery(String url) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (int i = 0; i < names.size(); i++) {
                if (values.get(i) instanceof String) {
                    sb.append(sep).append(URLEncoder.encode(names.get(i), "UTF-8"))
                            .append('=').append(URLEncoder.encode((String) values.get(i), "UTF-8"));
                    sep = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
