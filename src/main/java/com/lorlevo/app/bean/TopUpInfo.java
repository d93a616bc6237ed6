/*
 * Holds one top-up option: id, title, name, memo, howtopay, radio and talk seconds, chat points,
 * money and vip_time, each through a plain getter and setter.
 */
package com.lorlevo.app.bean;

public class TopUpInfo  extends BaseBean{
	
	private String ID;
	private int radio_second;
	private String title;
	private int talk_second;
	private String howtopay;
	private int chat_point;
	private String memo;
	private String name;
	/**
	 * Defaults to 0.0 until set.
	 */
	private float money;
	private int vip_time;
	
	public TopUpInfo() {
	}
	public String getID() {
		return ID;
	}
	/**
	 * The parameter iD differs from the field ID only in case, so the assignment needs no this.
	 */
	public void setID(String iD) {
		ID = iD;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public int getChat_point() {
		return chat_point;
	}
	public void setChat_point(int chat_point) {
		this.chat_point = chat_point;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public float getMoney() {
		return money;
	}
	/**
	 * An int overload of setMoney; the value widens to float, which is exact only up to 16777216,
	 * so 16777217 is stored as 16777216.
	 */
	public void setMoney(int money) {
		this.money = money;
	}
	public int getTalk_second() {
		return talk_second;
	}
	public void setTalk_second(int talk_second) {
		this.talk_second = talk_second;
	}
	public int getRadio_second() {
		return radio_second;
	}
	public void setRadio_second(int radio_second) {
		this.radio_second = radio_second;
	}
	public String getHowtopay() {
		return howtopay;
	}
	public void setHowtopay(String howtopay) {
		this.howtopay = howtopay;
	}
	public int getVip_time() {
		return vip_time;
	}
	public void setVip_time(int vip_time) {
		this.vip_time = vip_time;
	}

}
