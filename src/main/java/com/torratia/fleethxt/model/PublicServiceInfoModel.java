/*
 * Plain holder for six String details of one public service. Each field has a getter and setter
 * that store and return the value unchanged. Nothing checks format or presence, so unset fields
 * read as null and callers must handle that.
 */
package com.torratia.fleethxt.model;

public class PublicServiceInfoModel {

	// 公众服务id
	private String psid;
	// 公众服务名称
	private String psmk;
	// 公众服务头像
	private String psimg;
	// 公众服务所在地
	private String local;
	// 公众服务介绍
	private String funintroduce;
	// 相关关键词
	private String relate;

	public String getPsid() {
		return psid;
	}

	public void setPsid(String psid) {
		this.psid = psid;
	}

	public String getPsmk() {
		return psmk;
	}

	public void setPsmk(String psmk) {
		this.psmk = psmk;
	}

	public String getPsimg() {
		return psimg;
	}

	public void setPsimg(String psimg) {
		this.psimg = psimg;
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
