/*
 * Polls for ads on the executor until running is cleared. Each pass submits a FetchAdsTask while
 * the network is available, then sleeps 15 s after a submit or 2 s when offline. PollCallback
 * clears running after the first successful parse.
 */
package com.alvato.pritools;

final class PollTask implements Runnable {
    final InterstitialLoader loader;
    boolean running;
    boolean waiting;

    PollTask(InterstitialLoader interstitialLoader) {
        this.loader = interstitialLoader;
        this.running = true;
        this.waiting = false;
    }

    @Override
    public final void run() {
        while (running) {
            if (NetManager.isNetworkAvailable()) {
                PollCallback pollCallback = new PollCallback(this);
                // A shut-down executor skips the submit but still sets waiting, so the loop keeps
                // sleeping 15 s without fetching.
                if (!Cpmethod.getExecutor().isShutdown()) {
                    Cpmethod.getExecutor().execute(new FetchAdsTask(loader, pollCallback));
                }
                waiting = true;
            }
            try {
                if (waiting) {
                    Thread.sleep(15 * 1000);
                    waiting = false;
                } else {
                    Thread.sleep(2 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
