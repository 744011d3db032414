package com.valdenia.family.bean;

/** The server's newest version: number, lowest version still allowed, APK link and change notes. */
public class VersionInfo {
	private String versionNum;
	private String lowerVersion;
	private String downloadLink;
	private String context;

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	public String getLowerVersion() {
		return lowerVersion;
	}

	public void setLowerVersion(String lowerVersion) {
		this.lowerVersion = lowerVersion;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}
