/*
 * Holds one user profile as eight String fields with plain getters and setters and no logic of its
 * own.
 */
package com.torratia.fleethxt.model;

/**
 * 好友、陌生人资料的model
 */
public class UserInfo {

	/**
	 * Every field, sex included, is free text. The setters accept any value or null unchecked, so
	 * readers must handle null for fields that were never set.
	 */
	private String mcn;
	private String nick;
	private String image;
	private String sex;
	private String local;
	private String mark;
	private String relate;
	private String sign;

	public String getMcn() {
		return mcn;
	}

	public void setMcn(String mcn) {
		this.mcn = mcn;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getRelate() {
		return relate;
	}

	public void setRelate(String relate) {
		this.relate = relate;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
