package com.lorlevo.app.util;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/** A multipart body that takes plain text and numbers as UTF-8 text parts; null is sent as "". */
public class MyMultipartEntity extends MultipartEntity {

	public void addPart(String name, String value) {
		try {
			addPart(name, new StringBody(value == null ? "" : value, StandardCharsets.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addPart(String name, int value) {
		addPart(name, String.valueOf(value));
	}
}
