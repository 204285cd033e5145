/*
 * Carries one friend chat record as twelve String fields, each with a plain getter and setter and
 * no other logic. The setters store whatever they are given, null included. The class defines no
 * constructor, equals or hashCode, so every field starts out null and two records with the same id
 * are still different objects.
 */
package com.torratia.fleethxt.model;

/**
 * 好友聊天记录的model
 */
public class FriendChatModel {

	private String id;
	private String fromid;
	private String toid;
	/**
	 * time is held as text like every other field, so parsing, ordering or comparing records by
	 * time happens outside this class.
	 */
	private String time;
	private String body;
	private String chatstatu;
	private String playtime;
	private String sendyn;
	private String image;
	private String isshowtime;
	/**
	 * extension1 and extension2 are spare slots; nothing here gives them a meaning or format.
	 */
	private String extension1;
	private String extension2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getChatstatu() {
		return chatstatu;
	}

	public void setChatstatu(String chatstatu) {
		this.chatstatu = chatstatu;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getSendyn() {
		return sendyn;
	}

	public void setSendyn(String sendyn) {
		this.sendyn = sendyn;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIsshowtime() {
		return isshowtime;
	}

	public void setIsshowtime(String isshowtime) {
		this.isshowtime = isshowtime;
	}

	public String getExtension1() {
		return extension1;
	}

	public void setExtension1(String extension1) {
		this.extension1 = extension1;
	}

	public String getExtension2() {
		return extension2;
	}

	public void setExtension2(String extension2) {
		this.extension2 = extension2;
	}

}
