/*
 * Read-only Serializable question-and-answer pair, filled only by reflection-based parsing.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class FAQInfo implements Serializable {

	private String content;
	private String title;

	public String getContent() { return content; }
	public String getTitle() { return title; }
}
