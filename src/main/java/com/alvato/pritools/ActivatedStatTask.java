/*
 * Reports an app activation for an ad by sending the shared base parameters plus the ad and track
 * IDs. AdDownloader runs it on a new thread after launching the installed app, and the response is
 * ignored.
 */
package com.alvato.pritools;

import com.alvato.andtool.Bota;
import com.alvato.andtool.HttpUtil;

final class ActivatedStatTask implements Runnable {
    private final String adId;
    private final String trackId;

    ActivatedStatTask(String adId, String trackId) {
        this.adId = adId;
        this.trackId = trackId;
    }

    @Override
    public final void run() {
        String reqUrl = Bota.getBaseParams()
                + "&ad_id=" + adId
                + "&track_id=" + trackId
                + "&from=intercut&";
        HttpUtil.request("http://ads.example/api/intercut/stat/actived?", reqUrl);
    }
}
