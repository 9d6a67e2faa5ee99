/*
 * Holds one ad as read from the server: IDs, app name and package, target and picture URLs, click
 * event, jrate, and install state. Setters for the identity fields and install state are
 * protected, so only classes in this package, such as AdParser, fill them.
 */
package com.alvato.pritools;

public final class AdInfo {
    private String adId;
    private String appName;
    private String packageName;
    private String trackId;
    private String targetUrl;
    private String pictureUrl;
    private int clickEvent;
    /**
     * Set by AdParser from an installation check at parse time. It is a snapshot and is not
     * updated in this class.
     */
    private InstallState installState;
    /**
     * AdParser sets it to 10 when the server omits it.
     */
    private int jrate;

    /**
     * @return the jrate
     */
    public final int getJrate() {
        return jrate;
    }

    /**
     * @param jrate the jrate to set
     */
    public final void setJrate(int jrate) {
        this.jrate = jrate;
    }

    protected final void setInstallState(InstallState installState) {
        this.installState = installState;
    }

    public final InstallState getInstallState() {
        return installState;
    }

    public final void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public final int getClickEvent() {
        return clickEvent;
    }

    public final void setClickEvent(int clickEvent) {
        this.clickEvent = clickEvent;
    }

    protected final void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public final String getPictureUrl() {
        return pictureUrl;
    }

    protected final void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public final String getTrackId() {
        return trackId;
    }

    protected final void setAdId(String adId) {
        this.adId = adId;
    }

    public final String getTargetUrl() {
        return targetUrl;
    }

    protected final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getAdId() {
        return adId;
    }

    protected final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getPackageName() {
        return packageName;
    }
}
