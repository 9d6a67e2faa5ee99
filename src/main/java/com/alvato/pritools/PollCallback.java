/*
 * Passes one fetch result to the loader's callback. The reply is parsed into AdManager, and a
 * non-success state becomes onError. On success the PollTask loop is stopped and each parsed ad is
 * prepared with Cpmethod.prepareAd.
 */
package com.alvato.pritools;

import java.util.List;

final class PollCallback implements LoadCallback {
    final PollTask task;

    PollCallback(PollTask pollTask) {
        this.task = pollTask;
    }

    @Override
    public final void onError(Exception e) {
        if (task.loader.callback != null) {
            task.loader.callback.onError(e);
        }
    }

    @Override
    public final void onSuccess(String result) {
        Object status = AdParser.parseAds(result);
        if (!"success".equalsIgnoreCase((String) status)) {
            onError(new Exception("state " + status));
            return;
        }

        if (task.loader.callback != null) {
            // The outer callback receives null, not the reply, so callers read the ads from
            // AdManager.
            task.loader.callback.onSuccess(null);
        }
        // Clearing running ends the PollTask loop after its current sleep, so polling stops after
        // the first successful parse.
        task.running = false;

        List ads = AdManager.getInstance().getAds();
        int adNum = ads.size();
        if (adNum == 0) return;

        for (int k = 0; k < adNum; k++) {
            Cpmethod.prepareAd((AdInfo) ads.get(k));
        }
    }
}
