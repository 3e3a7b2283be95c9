/*
 * Holds an app's status code and float download progress as mutable fields with plain accessors.
 * Both start at 0, and no range is enforced.
 */
package com.melrelix.livesdk.modules.app;

/**
 * An app's state in the SDK: status 0 not downloaded, 1 downloading, 3 downloaded (to install),
 * 4 installed; progress is the download's percentage.
 */
public class LiveAppInfo {

	private int status;
	private float progress;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
