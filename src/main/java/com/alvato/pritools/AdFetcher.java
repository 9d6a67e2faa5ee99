package com.alvato.pritools;

public final class AdFetcher {
    /** loads the ads; AdManager is marked loaded when they arrive */
    public final void fetch() {
        // The ads arrive later. Callers such as the example poll AdManager.isLoaded.
        new InterstitialLoader().load(new SetFlagCallback(this));
    }
}
