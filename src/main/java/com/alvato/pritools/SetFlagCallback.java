/*
 * Load callback that marks AdManager as loaded on success and ignores errors. The AdFetcher it
 * holds is not read in this class.
 */
package com.alvato.pritools;

final class SetFlagCallback implements LoadCallback {
    final AdFetcher fetcher;

    SetFlagCallback(AdFetcher adFetcher) {
        this.fetcher = adFetcher;
    }

    @Override
    public final void onError(Exception e) {
    }

    @Override
    public final void onSuccess(String result) {
        AdManager.getInstance().setLoaded(true);
    }
}
