/*
 * Plain holder for six string fields, each with a getter and a setter and no logic; every field is
 * null until it is set.
 */
package com.torratia.fleethxt.model;

/**
 * 手机通讯录联系人的model
 */
public class AddressBookModel {

	/**
	 * What each numbered field holds is decided by the code that fills it; nothing here checks or
	 * converts the values.
	 */
	private String extension1;
	private String extension2;
	private String extension3;
	private String extension4;
	private String extension5;
	private String extension6;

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

	public String getExtension3() {
		return extension3;
	}

	public void setExtension3(String extension3) {
		this.extension3 = extension3;
	}

	public String getExtension4() {
		return extension4;
	}

	public void setExtension4(String extension4) {
		this.extension4 = extension4;
	}

	public String getExtension5() {
		return extension5;
	}

	public void setExtension5(String extension5) {
		this.extension5 = extension5;
	}

	public String getExtension6() {
		return extension6;
	}

	public void setExtension6(String extension6) {
		this.extension6 = extension6;
	}

}
