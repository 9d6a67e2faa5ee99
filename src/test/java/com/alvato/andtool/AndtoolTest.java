/*
 * Checks two andtool helpers under Robolectric: that encryption matches a fixed known output, and
 * that AdUtils.findNextAdIndex walks round the list past apps made installed through the shadow
 * PackageManager.
 */
package com.alvato.andtool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndtoolTest {
    @Test
    public void encryptGivesTheProtocolsCipherText() {
        // The pair of plaintext and key pins the exact cipher text, so any change to the cipher or
        // its encoding fails here; a null key gives an empty string.
        assertEquals("C/GMHK1IY5suU3vOxj8aU1e26LPOhnhSHZfTQQI6hskUrtLe", StringCrypt.encrypt("hello 广告", "secret"));
        assertEquals("", StringCrypt.encrypt("hello", null));
    }

    @Test
    public void findNextAdIndexSkipsInstalledAppsAndGoesRound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray ads = new JSONArray();
        for (String pack : new String[] {"com.example.a", "com.example.b", "com.example.c"}) {
            ads.put(new JSONObject().put("package_name", pack));
        }
        install(context, "com.example.b");
        // With b installed and start 1, index 1 is skipped and index 2 (c) is the first free one.
        assertEquals(2, AdUtils.findNextAdIndex(context, ads, 1));
        install(context, "com.example.c");
        // With b and c installed, indexes 1 and 2 are skipped and the walk wraps round to 0 (a).
        assertEquals(0, AdUtils.findNextAdIndex(context, ads, 1));
        install(context, "com.example.a");
        // With all three installed, nothing is free and the result is 4 % 3 = 1.
        assertEquals(1, AdUtils.findNextAdIndex(context, ads, 4));
    }

    private static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
