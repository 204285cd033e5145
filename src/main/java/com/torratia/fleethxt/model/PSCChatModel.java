/*
 * Carries one subscription or service account chat record as an id and thirteen numbered String
 * slots, with a plain getter and setter per field and nothing else. The class fixes no meaning for
 * any slot, so the code that fills a record and the code that reads it must agree on which number
 * holds what. Moving a value to another slot changes what every reader sees.
 */
package com.torratia.fleethxt.model;

/**
 * 订阅号、服务号聊天记录的model
 */
public class PSCChatModel {

	/**
	 * id is the only named field; with no equals or hashCode, records that share an id are still
	 * distinct objects, and any duplicate check has to compare ids explicitly.
	 */
	private String id;
	/**
	 * Every slot starts as null and the setters store the argument as given, so readers must allow
	 * for a slot that was never set.
	 */
	private String extension1;
	private String extension2;
	private String extension3;
	private String extension4;
	private String extension5;
	private String extension6;
	private String extension7;
	private String extension8;
	private String extension9;
	private String extension10;
	private String extension11;
	private String extension12;
	private String extension13;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getExtension7() {
		return extension7;
	}

	public void setExtension7(String extension7) {
		this.extension7 = extension7;
	}

	public String getExtension8() {
		return extension8;
	}

	public void setExtension8(String extension8) {
		this.extension8 = extension8;
	}

	public String getExtension9() {
		return extension9;
	}

	public void setExtension9(String extension9) {
		this.extension9 = extension9;
	}

	public String getExtension10() {
		return extension10;
	}

	public void setExtension10(String extension10) {
		this.extension10 = extension10;
	}

	public String getExtension11() {
		return extension11;
	}

	public void setExtension11(String extension11) {
		this.extension11 = extension11;
	}

	public String getExtension12() {
		return extension12;
	}

	public void setExtension12(String extension12) {
		this.extension12 = extension12;
	}

	public String getExtension13() {
		return extension13;
	}

	public void setExtension13(String extension13) {
		this.extension13 = extension13;
	}

}
