/*
 * Serializable holder for one product post: id, number, message, name, four image names, date
 * added, a flag named 18ban, click count, favorite flag and content. Every field is a String with
 * a plain getter and setter, so numbers and flags arrive as text and are never converted here.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * No constructor is declared, so Java supplies the public no-argument one and every field starts
 * as null.
 */
public class PostInfo implements Serializable {
	
	private String product_id;
	private String product_no;
	private String product_msg;
	private String product_name;
	private String product_image_name;
	/**
	 * The image name fields carry the suffixes 0, 2 and 3 beside the unsuffixed one; each is
	 * independent, and none is derived from another.
	 */
	private String product_image_name0;
	private String product_image_name2;
	private String product_image_name3;
	private String product_date_added;
	private String product_18ban;
	/**
	 * Held as text, so comparing or sorting by clicks needs a parse by the caller; plain string
	 * order puts "10" before "9".
	 */
	private String product_click;
	/**
	 * A String rather than a boolean; the getter follows the bean pattern as getIsFavorite, and no
	 * value is interpreted here.
	 */
	private String isFavorite;
	private String product_content;
	

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_no() {
		return product_no;
	}

	public void setProduct_no(String product_no) {
		this.product_no = product_no;
	}

	public String getProduct_msg() {
		return product_msg;
	}

	public void setProduct_msg(String product_msg) {
		this.product_msg = product_msg;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_image_name() {
		return product_image_name;
	}

	public void setProduct_image_name(String product_image_name) {
		this.product_image_name = product_image_name;
	}

	public String getProduct_image_name0() {
		return product_image_name0;
	}

	public void setProduct_image_name0(String product_image_name0) {
		this.product_image_name0 = product_image_name0;
	}

	public String getProduct_image_name2() {
		return product_image_name2;
	}

	public void setProduct_image_name2(String product_image_name2) {
		this.product_image_name2 = product_image_name2;
	}

	public String getProduct_image_name3() {
		return product_image_name3;
	}

	public void setProduct_image_name3(String product_image_name3) {
		this.product_image_name3 = product_image_name3;
	}

	public String getProduct_date_added() {
		return product_date_added;
	}

	public void setProduct_date_added(String product_date_added) {
		this.product_date_added = product_date_added;
	}

	public String getProduct_18ban() {
		return product_18ban;
	}

	public void setProduct_18ban(String product_18ban) {
		this.product_18ban = product_18ban;
	}

	public String getProduct_click() {
		return product_click;
	}

	public void setProduct_click(String product_click) {
		this.product_click = product_click;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getProduct_content() {
		return product_content;
	}

	public void setProduct_content(String product_content) {
		this.product_content = product_content;
	}
	
	
}
