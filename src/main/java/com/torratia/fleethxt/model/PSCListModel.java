/*
 * Plain mutable holder for one list entry with five String fields. Each setter stores its argument
 * unchanged and each getter returns it, with no checks or defaults, so an unset field reads as
 * null.
 */
package com.torratia.fleethxt.model;

/**
 * 关注列表mk和图片的model
 *
 */
public class PSCListModel {
	private String psid;
	//创建一个成员变量用来记录姓名  
    private String mk;
    //创建一个姓名拼音
    private String sortLetters;
	//组装一个联系人图像链接
    private String img;
    /**
     * Read and written only through getPsctype and setPsctype; nothing here limits which values it
     * may hold.
     */
    private String psctype;

    public String getPsid() {
        return psid;
    }

	public void setPsid(String psid) {
		this.psid = psid;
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

	public String getPsctype() {
		return psctype;
	}

	public void setPsctype(String psctype) {
		this.psctype = psctype;
	}

}
