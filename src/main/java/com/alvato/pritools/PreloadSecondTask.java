/*
 * Timer task that caches one ad image through AdUtils.cacheImage. FetchAdsTask schedules it two
 * seconds after the fetch, for the third chosen ad's picture.
 */
package com.alvato.pritools;

import com.alvato.andtool.AdUtils;
import com.alvato.andtool.QConnect;

import java.util.TimerTask;

final class PreloadSecondTask extends TimerTask {
    private final String imageUrl;
    final FetchAdsTask fetchTask;

    PreloadSecondTask(FetchAdsTask fetchAdsTask, String cacheurlsec) {
        this.fetchTask = fetchAdsTask;
        this.imageUrl = cacheurlsec;
    }

    @Override
    public final void run() {
        AdUtils.cacheImage(QConnect.ctx, imageUrl);
    }
}
