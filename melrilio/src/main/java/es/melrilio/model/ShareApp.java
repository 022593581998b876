/*
 * Plain holder that pairs an app's label with its package name; both stay null until the caller
 * sets them.
 */
package es.melrilio.model;

/**
 * An installed app offered in the share dialog.
 */
public class ShareApp {

    private String appName;
    private String packageName;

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
