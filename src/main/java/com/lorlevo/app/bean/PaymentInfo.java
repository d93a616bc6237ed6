/*
 * A mutable, serializable payment option made of an int logo, a name, a URL and a type string,
 * each with a matching getter and setter.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class PaymentInfo implements Serializable {

	private int logo;
	private String name;
	private String url;
	private String type;

	public int getLogo() { return logo; }
	public void setLogo(int logo) { this.logo = logo; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
