/*
 * Plain holder filled by getShareApps: the name selects the share message and the package gives
 * the icon and the share target.
 */
package com.jalvobex.fashion.model;

/**
 * An installed app that can share an item: its display name and package.
 */
public class ShareApp {
	private String	appName;
	private String	packageName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
