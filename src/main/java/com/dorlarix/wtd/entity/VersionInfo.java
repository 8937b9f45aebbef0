package com.dorlarix.wtd.entity;

/** The checkAppVersion reply's version record: its code, its name and where the file is. */
public class VersionInfo {

	private int version_code;
	private String version_name;
	private String download_url;

	public int getVersion_code() {
		return version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public String getDownload_url() {
		return download_url;
	}

}
