/*
 * Getters only, and every field is a string, so comparing versionNum with lowerVersion needs
 * parsing by the caller.
 */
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

	public String getLowerVersion() {
		return lowerVersion;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public String getContext() {
		return context;
	}
}
