/*
 * Timer task that caches one ad image through AdUtils.cacheImage. FetchAdsTask schedules it one
 * second after the fetch, for the second chosen ad's picture.
 */
package com.alvato.pritools;

import com.alvato.andtool.AdUtils;
import com.alvato.andtool.QConnect;

import java.util.TimerTask;

final class PreloadFirstTask extends TimerTask {
    private final String imageUrl;
    final FetchAdsTask fetchTask;

    PreloadFirstTask(FetchAdsTask fetchAdsTask, String cacheurlfirst) {
        this.fetchTask = fetchAdsTask;
        this.imageUrl = cacheurlfirst;
    }

    @Override
    public final void run() {
        AdUtils.cacheImage(QConnect.ctx, imageUrl);
    }
}
