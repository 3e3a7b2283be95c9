/*
 * A serializable description of an engine package: type, an int version code, a display version
 * name, size, a download address, a local path and a checksum string. Each setter stores its value
 * unchecked.
 */
package com.melrelix.livesdk.modules.locker.model;

import java.io.Serializable;

/**
 * A locker engine apk: its version, download url and local path.
 */
public class LockerEngine implements Serializable {

	private int type;
	/**
	 * Kept apart from versionName; nothing here keeps the two consistent.
	 */
	private int version;
	private String versionName;
	private long size;
	private String localPath;
	private String downUrl;
	/**
	 * Stored as given. This class never computes it or compares it with the file at localPath.
	 */
	private String md5;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
