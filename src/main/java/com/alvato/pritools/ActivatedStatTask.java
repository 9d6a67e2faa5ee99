package com.alvato.pritools;

import com.alvato.andtool.Bota;
import com.alvato.andtool.HttpUtil;

final class ActivatedStatTask implements Runnable {
    private final String adId;
    private final String trackId;

    ActivatedStatTask(String adId2, String trackId2) {
        this.adId = adId2;
        this.trackId = trackId2;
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
