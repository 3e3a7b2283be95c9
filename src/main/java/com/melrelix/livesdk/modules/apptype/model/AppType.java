/*
 * A serializable value pairing an app's package name with an int code and two classification
 * strings. It is either built empty and filled by setters, or filled in one call by the
 * four-argument constructor.
 */
package com.melrelix.livesdk.modules.apptype.model;

import java.io.Serializable;

/**
 * An app's type on the server: code and two levels of classification.
 */
public class AppType implements Serializable {

	private String packageName;
	private int code;
	private String classification1;
	private String classification2;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getClassification1() {
		return classification1;
	}

	public void setClassification1(String classification1) {
		this.classification1 = classification1;
	}

	public String getClassification2() {
		return classification2;
	}

	public void setClassification2(String classification2) {
		this.classification2 = classification2;
	}

	public AppType() {
	}

	/**
	 * Copies the arguments straight into the fields with no null or range checks, so a null
	 * package name is kept as null.
	 */
	public AppType(String packageName, int code, String classification1, String classification2) {
		this.packageName = packageName;
		this.code = code;
		this.classification1 = classification1;
		this.classification2 = classification2;
	}
}
