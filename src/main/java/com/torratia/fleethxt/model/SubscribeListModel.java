/*
 * Holds four String fields for one list row through plain accessors with no checks. It mirrors
 * PublicServiceListModel except that scid takes the place of psid, and unset fields read as null.
 */
package com.torratia.fleethxt.model;

/**
 * 关注列表mk和图片的model
 * 
 * 
 */
public class SubscribeListModel {
	private String scid;
	// 创建一个成员变量用来记录姓名
	private String mk;
	// 创建一个姓名拼音
	private String sortLetters;
	// 组装一个联系人图像链接
	private String img;

	public String getScid() {
		return scid;
	}

	public void setScid(String scid) {
		this.scid = scid;
	}

	public String getMk() {
		return mk;
	}

	public void setMk(String mk) {
		this.mk = mk;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
