/*
 * Plain holder for three String values of one media record. Each setter stores its argument as
 * given and each getter returns it, so unset fields read as null.
 */
package com.torratia.fleethxt.model;

public class PhotoAlbumDetailModel {

	private String theCurrent;
	// 媒体记录名
	private String pdname;
	// 媒体记录时间
	private String pdtime;

	public String getTheCurrent() {
		return theCurrent;
	}

	public void setTheCurrent(String theCurrent) {
		this.theCurrent = theCurrent;
	}

	public String getPdname() {
		return pdname;
	}

	public void setPdname(String pdname) {
		this.pdname = pdname;
	}

	public String getPdtime() {
		return pdtime;
	}

	public void setPdtime(String pdtime) {
		this.pdtime = pdtime;
	}

}
