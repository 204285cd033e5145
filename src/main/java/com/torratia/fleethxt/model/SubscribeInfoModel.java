/*
 * Plain holder for six String details of one subscription account, each kept and returned
 * unchanged by its accessor pair. The layout mirrors PublicServiceInfoModel with sc-prefixed names
 * where that class uses ps-prefixed ones, and unset fields read as null.
 */
package com.torratia.fleethxt.model;

public class SubscribeInfoModel {
	// 订阅号id
	private String scid;
	// 订阅号名称
	private String scmk;
	// 订阅号头像
	private String scimg;
	// 订阅号所在地
	private String local;
	// 订阅号介绍
	private String funintroduce;
	// 相关关键词
	private String relate;

	public String getScid() {
		return scid;
	}

	public void setScid(String scid) {
		this.scid = scid;
	}

	public String getScmk() {
		return scmk;
	}

	public void setScmk(String scmk) {
		this.scmk = scmk;
	}

	public String getScimg() {
		return scimg;
	}

	public void setScimg(String scimg) {
		this.scimg = scimg;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getFunintroduce() {
		return funintroduce;
	}

	public void setFunintroduce(String funintroduce) {
		this.funintroduce = funintroduce;
	}

	public String getRelate() {
		return relate;
	}

	public void setRelate(String relate) {
		this.relate = relate;
	}

}
