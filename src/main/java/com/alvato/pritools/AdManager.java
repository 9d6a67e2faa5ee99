/*
 * Process-wide singleton that holds the ads from the latest parse and a flag marking that a load
 * finished. AdParser resets and refills the list, and SetFlagCallback sets the flag.
 */
package com.alvato.pritools;

import java.util.ArrayList;
import java.util.List;

public final class AdManager {
    private static AdManager instance = null;
    /**
     * getAds returns this same list, so callers see later resets and additions made by AdParser.
     */
    private ArrayList ads = new ArrayList();
    private Boolean loaded = false;

    private AdManager() {
        loaded = false;
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    protected final void addAd(AdInfo ad) {
        ads.add(ad);
    }

    protected final void setLoaded(Boolean loaded) {
        this.loaded = loaded;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    protected final void reset() {
        ads.clear();
        loaded = false;
    }

    public final List getAds() {
        return ads;
    }
}
