package com.lorlevo.app.bean;

import java.io.Serializable;

/** One picture of a member's profile; private pictures are shown only to members she authorised. */
public class ImageInfo implements Serializable {

	private String imageUrl;
	private boolean isPrivate;

	public ImageInfo(String imageUrl, boolean isPrivate) {
		this.imageUrl = imageUrl;
		this.isPrivate = isPrivate;
	}

	public String getImageUrl() { return imageUrl; }
	public boolean isPrivate() { return isPrivate; }
}
