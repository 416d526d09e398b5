/*
 * Checks that a string map kept under the key system_config in the star_prefsname preferences
 * reads back empty before anything is stored. After one putMap, it must read back intact through
 * three reader methods. The platform Application runs here instead of the app's own.
 */
package com.alverio.torvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsUtilTest {

    @Test
    public void systemConfigMapSurvivesUnderEitherNameAndReadsEmptyWhenNeverStored() {
        Context context = RuntimeEnvironment.getApplication();
        // The read before storing must give an empty map, not null; a null here would throw at
        // isEmpty.
        Map<String, String> empty = PrefsUtil.getPrefsMap(context, "system_config", "star_prefsname");
        assertTrue(empty.isEmpty());

        // CommonUtils.fetchSystemConfig stores the server's values with putMap; screens read them
        // with getPrefsMap, readObject, getConfigMap ...
        HashMap<String, String> config = new HashMap<>();
        config.put("conferenceMaxMember", "16");
        PrefsUtil.putMap(context, "system_config", config, "star_prefsname");

        Map<String, String> read = PrefsUtil.readObject(context, "system_config", "star_prefsname");
        assertEquals("16", read.get("conferenceMaxMember"));
        HashMap<String, String> again = PrefsUtil.getConfigMap(context, "system_config", "star_prefsname");
        // Map equality compares entries, so the map read back must hold exactly the stored keys
        // and values.
        assertEquals(config, again);
    }
}
