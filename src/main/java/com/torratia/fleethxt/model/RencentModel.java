/*
 * Holds one entry of the recent chats list as seven String fields with plain getters and setters;
 * fields start as null and the setters store values unchecked.
 */
package com.torratia.fleethxt.model;

/**
 * 最近聊天列表的model
 */
public class RencentModel {

	private String ugid;
	private String mark;
	private String image;
	/**
	 * rencenttime is text, so ordering the list by time needs parsing or string comparison outside
	 * this class.
	 */
	private String rencenttime;
	private String chatstatu;
	private String content;
	/**
	 * rencent_isShowed is a String, not a boolean, so its value is whatever text the writer
	 * stores.
	 */
	private String rencent_isShowed;

	public String getUgid() {
		return ugid;
	}

	public void setUgid(String ugid) {
		this.ugid = ugid;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRencenttime() {
		return rencenttime;
	}

	public void setRencenttime(String rencenttime) {
		this.rencenttime = rencenttime;
	}

	public String getChatstatu() {
		return chatstatu;
	}

	public void setChatstatu(String chatstatu) {
		this.chatstatu = chatstatu;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRencent_isShowed() {
		return rencent_isShowed;
	}

	public void setRencent_isShowed(String rencent_isShowed) {
		this.rencent_isShowed = rencent_isShowed;
	}

}
