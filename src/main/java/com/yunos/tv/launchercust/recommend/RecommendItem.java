/*
 * Holds one recommendation slot's data and its click handler; the action classes fill it in, and
 * it is read back when the slot is drawn or clicked. Picture choice is the main logic. Three URLs
 * stand for width-to-height ratios of 133, 150 and 75, in hundredths, and getPictureUrl returns
 * the one whose ratio matches or lies nearest, falling back to the default.
 */
package com.yunos.tv.launchercust.recommend;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;

public class RecommendItem {
    /**
     * Free-form values keyed by name, such as title. getExtras returns this same map, so callers
     * write into it directly.
     */
    private final HashMap extras = new HashMap();
    private RecommendExecutor executor;
    private String launcherCode;
    private String metaId;
    private String position;
    private String verifyCode;
    private String action;
    private String defaultPictureUrl;
    private String pictureUrl150;
    private String pictureUrl75;

    public RecommendItem() {
    }

    /**
     * Picks the URL whose ratio is closest to rate. Ties go to the earlier of 133, 150 and 75,
     * because only a strictly smaller distance replaces the best. Example: rate 177 gives
     * distances 44, 27 and 102, so pictureUrl150 is returned.
     */
    private String closestPictureUrl(final int rate) {
        int[] rates = new int[]{java.lang.Math.abs(rate - 133), java.lang.Math.abs(rate - 150), java.lang.Math.abs(rate - 75)};
        int shortest = rates[0];
        int index = 0;
        for (int i = 0; i < rates.length; i++) {
            if (shortest > rates[i]) {
                shortest = rates[i];
                index = i;
            }
        }

        if (index == 0) {
            return this.defaultPictureUrl;
        } else if (index == 1) {
            return this.pictureUrl150;
        } else if (index == 2) {
            return this.pictureUrl75;
        } else {
            return this.defaultPictureUrl;
        }
    }

    /**
     * The ratio is width*100/height with integer division, so 400x300 gives exactly 133 and
     * 1920x1080 gives 177, which goes to the nearest match. A zero height returns
     * defaultPictureUrl at once, skipping the division and the empty-value fallbacks. Otherwise an
     * empty match falls back to the default, and an empty default to an empty string.
     */
    public final String getPictureUrl(String position, final int height, final int width) {
        LauncherLog.info("Picture rate from launcher: position=" + position + " width=" + width + " height=" + height, RecommendItem.class);
        String url = "";
        if (height == 0) {
            LauncherLog.error("Height should not equal 0, return default picture!", RecommendItem.class);
            return this.defaultPictureUrl;
        }

        // Calc the rate by width and height
        int rate = width*100 / height;
        if (rate == 133) {
            url = this.defaultPictureUrl;
            LauncherLog.debug("Get Picture 1!", RecommendItem.class);
        } else if (rate == 150) {
            url = this.pictureUrl150;
            LauncherLog.debug("Get Picture 2!", RecommendItem.class);
        } else if (rate == 75) {
            url = this.pictureUrl75;
            LauncherLog.debug("Get Picture 3!", RecommendItem.class);
        } else {
            LauncherLog.debug("No comfitable one, use most closed one !");
            url = this.closestPictureUrl(rate);
        }

        // if empty, return default picture.
        if (StringUtils2.isEmpty(url)) {
            LauncherLog.error("Picture url which MATCH the size is empty, use 1st one!");
            url = this.defaultPictureUrl;
        }

        if (StringUtils2.isEmpty(url)) {
            LauncherLog.error("Picture url is empty!");
            url = "";
        }

        LauncherLog.debug("Return Picture:" + url, RecommendItem.class);
        return url;
    }

    public final HashMap getExtras() {
        return this.extras;
    }

    public final void setExecutor(final RecommendExecutor executor) {
        this.executor = executor;
    }

    public final void setLauncherCode(String code) {
        this.launcherCode = code;
    }

    /**
     * Arguments go in the order default (ratio 133), then 150, then 75.
     */
    public final void setPictureUrls(String url1, String url2, String url3) {
        this.defaultPictureUrl = url1;
        this.pictureUrl150 = url2;
        this.pictureUrl75 = url3;
    }

    public final String getLauncherCode() {
        return this.launcherCode;
    }

    public final void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public final String getMetaId() {
        return this.metaId;
    }

    public final void setAction(final String action) {
        this.action = action;
    }

    public final RecommendExecutor getExecutor() {
        return this.executor;
    }

    public final void setPosition(final String position) {
        this.position = position;
    }

    public final String getAction() {
        return this.action;
    }

    public final void setVerifyCode(final String code) {
        this.verifyCode = code;
    }

    public final String getPosition() {
        return this.position;
    }

    public final String getVerifyCode() {
        return this.verifyCode;
    }

    public final String getDefaultPictureUrl() {
        return this.defaultPictureUrl;
    }

    public final String getPictureUrl150() {
        return this.pictureUrl150;
    }

    public final String getPictureUrl75() {
        return this.pictureUrl75;
    }

    @Override
    public String toString() {
        return "Recommend [entry=" + this.extras + ", metaId=" + this.metaId + ", position=" + this.position + ", verifyCode=" + this.verifyCode + ", action=" + this.action
                + "executor=" + this.executor + "]";
    }
}
