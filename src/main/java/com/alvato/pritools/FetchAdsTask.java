/*
 * Fetches the interstitial ad list and copies display settings into MycpManager. It saves the raw
 * ad array and caches images for the next three ads to show. The previously shown index comes from
 * preferences, and the next eligible ads are picked with AdUtils.findNextAdIndex. The first image
 * downloads at once and the other two follow after one and two seconds. The raw reply goes to
 * onSuccess even when it is null, the state is not success, or its JSON is malformed; other
 * exceptions go to onError.
 */
package com.alvato.pritools;

import com.alvato.andtool.AdUtils;
import com.alvato.andtool.Bota;
import com.alvato.andtool.HttpUtil;
import com.alvato.andtool.PrefStore;
import com.alvato.andtool.QConnect;
import com.alvato.viewtool.MycpManager;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FetchAdsTask implements Runnable {
    final InterstitialLoader loader;
    private final LoadCallback callback;

    FetchAdsTask(InterstitialLoader loader, LoadCallback loadCallback) {
        this.loader = loader;
        this.callback = loadCallback;
    }

    @Override
    public final void run() {
        try {
            String reqUrl = Bota.getBaseParams() + "&from=intercut&";
            String resultStr = HttpUtil.request("http://ads.example/api/intercut/intercut/get?", reqUrl);
            if (resultStr != null) {
                try {
                    JSONObject result = new JSONObject(resultStr);
                    String status = result.getString("state");
                    if (status.equalsIgnoreCase("success")) {
                        JSONObject data = new JSONObject(result.getString("data"));
                        JSONArray ads = new JSONArray(data.getString("ads"));

                        // totalcount and inttime are required. A missing field throws
                        // JSONException and skips the rest of the branch. A non-numeric value
                        // throws NumberFormatException, which reaches the outer catch and onError.
                        int totalCount = Integer.valueOf(result
                                .getString("totalcount"));
                        MycpManager.setTotalCount(totalCount);
                        int intTime = Integer.valueOf(result
                                .getString("inttime"));
                        MycpManager.setIntTime(intTime);
                        // no_pop is also required. An empty value or the literal "null" means no
                        // list; otherwise each entry's pack is appended to MycpManager's list
                        // without clearing earlier entries.
                        String noPopPack = result.getString("no_pop");
                        if (noPopPack != null && noPopPack.length() > 0
                                && !noPopPack.equalsIgnoreCase("null")) {
                            JSONArray noPop = new JSONArray(noPopPack);
                            for (int m = 0; noPop.length() > m; m++) {
                                String pack = ((JSONObject) noPop.get(m))
                                        .getString("pack");
                                MycpManager.getNoPopPackages().add(pack);
                            }
                        }
                        // Optional settings default to jump type 1, scroll count 3 and pop type 2.
                        int jumptype = result.has("jumptype") ? result
                                .getInt("jumptype") : 1;
                        MycpManager.setJumpType(jumptype);
                        int scrollnum = result.has("scrollnum") ? result
                                .getInt("scrollnum") : 3;
                        MycpManager.setScrollNum(scrollnum);
                        int poptype = result.has("poptype") ? result
                                .getInt("poptype") : 2;
                        MycpManager.setPopType(poptype);
                        PrefStore adsPrefs = new PrefStore(QConnect.ctx,
                                "qupoptuarray");
                        // The whole raw array is saved under previousarr before any index is
                        // chosen.
                        adsPrefs.putString("previousarr", ads.toString());
                        PrefStore popPrefs = new PrefStore(
                                QConnect.ctx, "qupoptu");
                        int previous = popPrefs.getInt("previous");
                        // The first pick searches from the stored previous index. A result at or
                        // past the end wraps once, so 7 with 5 ads becomes 2.
                        int currentindex = AdUtils.findNextAdIndex(QConnect.ctx, ads,
                                previous);
                        if (currentindex >= ads.length()) {
                            currentindex -= ads.length();
                        }
                        // The second and third picks search from just after the previous pick and
                        // are not wrapped here. An out-of-range index makes ads.get throw
                        // JSONException, which ends the branch before any image is cached.
                        int currentindex2 = AdUtils.findNextAdIndex(QConnect.ctx, ads,
                                currentindex + 1);
                        int currentindex3 = AdUtils.findNextAdIndex(QConnect.ctx, ads,
                                currentindex2 + 1);
                        String cacheurlfirst = ((JSONObject) ads
                                .get(currentindex2)).getString("picture_url");
                        String cacheurlsec = ((JSONObject) ads
                                .get(currentindex3)).getString("picture_url");
                        String firstAdImageUrl = ((JSONObject) ads
                                .get(currentindex)).getString("picture_url");
                        // Runs synchronously on this thread. The returned Bitmap is dropped, so
                        // the call only fills the file cache.
                        InterstitialLoader.downloadBitmap(firstAdImageUrl);

                        // Two separate timers stagger the next two images by one and two seconds.
                        // Each Timer runs its own background thread.
                        Timer tAd = new Timer();
                        tAd.schedule(new PreloadFirstTask(this, cacheurlfirst), 1000L);
                        Timer tAd2 = new Timer();
                        tAd2.schedule(new PreloadSecondTask(this, cacheurlsec), 2000L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when resultStr is null or the state was not success, so the callback must
            // handle both cases.
            if (callback != null) {
                callback.onSuccess(resultStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

}
