/*
 * Holds the outcome of a version check: whether it succeeded, the version, where to download it,
 * what changed and a message. All are set and read through plain accessors.
 */
package com.zy.student.adapter.entity;

/**
 * 版本检查结果
 */
public class AppResult {
	/**
	 * Defaults to false until set.
	 */
	private boolean success;
	private String version;
	private String downloadUrl;
	private String updateContent;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
