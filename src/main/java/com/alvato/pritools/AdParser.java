/*
 * Turns the ad-list JSON into AdInfo objects stored in AdManager and returns the state string.
 * Only the state success fills the list, from the nested data.ads array. Missing fields take
 * defaults: empty strings, click event 0 and jrate 10. The install state comes from
 * Cpmethod.isInstalled on the package name.
 */
package com.alvato.pritools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdParser {
    /**
     * Returns the server's state value, such as "success", or "error" when the JSON is malformed
     * or lacks the fields it needs.
     */
    public static Object parseAds(String resultStr) {
        String status = null;
        try {
            JSONObject result = new JSONObject(resultStr);
            status = result.getString("state");
            if (status.equalsIgnoreCase("success")) {
                JSONObject data = new JSONObject(result.getString("data"));
                JSONArray ads = new JSONArray(data.getString("ads"));
                int adNum = ads.length();
                // The reset runs only after the ads array parsed, so a malformed reply keeps the
                // previous list. A failure partway through the items leaves a partial list.
                AdManager.getInstance().reset();
                for (int k = 0; k < adNum; k++) {
                    JSONObject item = ads.getJSONObject(k);
                    if (item != null) {
                        AdInfo ad = new AdInfo();
                        ad.setAdId(item.has("ad_id") ? item.getString("ad_id") : "");
                        ad.setAppName(item.has("app_name") ? item.getString("app_name") : "");
                        ad.setPackageName(item.has("package_name") ? item.getString("package_name") : "");
                        ad.setTrackId(item.has("track_id") ? item.getString("track_id") : "");
                        ad.setTargetUrl(item.has("target_url") ? item.getString("target_url") : "");
                        ad.setPictureUrl(item.has("picture_url") ? item.getString("picture_url") : "");
                        ad.setClickEvent(item.has("click_event") ? item.getInt("click_event") : 0);
                        // jrate is read as a string and parsed. A non-numeric value throws
                        // NumberFormatException, which this method's catch does not handle, so it
                        // reaches the caller.
                        ad.setJrate(item.has("jrate") ? Integer.valueOf(item.getString("jrate")) : 10);

                        if (!Cpmethod.isInstalled(ad.getPackageName())) {
                            ad.setInstallState(InstallState.noInstall);
                        } else {
                            ad.setInstallState(InstallState.Install);
                        }
                        AdManager.getInstance().addAd(ad);
                    }
                }
            }
        } catch (JSONException e) {
            status = "error";
        }
        if(status == null) {
            status = "error";
        }
        return status;
    }
}
