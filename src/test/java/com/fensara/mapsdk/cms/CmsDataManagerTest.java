/*
 * Checks that the maps download reads the copy stored in the app's files directory when the server
 * reports them unchanged. The test deletes the stored date to force a full download, edits the
 * stored maps.json, loads again and sees the edit. It then deletes the date once more and sees the
 * server's name come back. A second test reads the zone data that loads after the maps.
 */
package com.fensara.mapsdk.cms;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fensara.mapsdk.MapTestSupport;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The CMS maps are asked for with If-Modified-Since; a 304 reads the stored copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmsDataManagerTest extends MapTestSupport {

    /**
     * Downloads the maps and runs the main looper until onSuccess fills loaded. onFailure leaves
     * loaded empty, so a failed download shows up as waitFor's timeout. Returns POI 1003's name in
     * language 1.
     */
    static String coffeeName() {
        final ResponseData[] loaded = new ResponseData[1];
        CmsDataManager.initWithContext(RuntimeEnvironment.getApplication()).downloadMaps(40, new CmsCallback() {
            public void onSuccess(ResponseData data) {
                loaded[0] = data;
            }

            public void onFailure() {
            }
        });
        waitFor(() -> loaded[0] != null);
        for (Pois poi : loaded[0].getPois()) {
            if (poi.getId() == 1003) {
                return MapUtils.getLocalizedText(poi.getName(), 1);
            }
        }
        throw new AssertionError("no POI 1003");
    }

    @Test
    public void unchangedMapsComeFromTheStoredCopy() throws Exception {
        startSdk();
        // With no stored date the request carries no condition, so the server sends the full maps
        // and maps.json is on disk afterwards.
        MapUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().remove("Date_maps.json").commit();
        assertEquals("Harbour Coffee", coffeeName());
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps.json");
        String json = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        // Only the stored file holds the new name, so if the next load returns it, that load used
        // the stored copy.
        Files.write(stored.toPath(), json.replace("Harbour Coffee", "Stored Coffee").getBytes(StandardCharsets.UTF_8));

        assertEquals("Stored Coffee", coffeeName());

        // Deleting the date again forces a full download, which brings back the server's name.
        MapUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().remove("Date_maps.json").commit();
        assertEquals("Harbour Coffee", coffeeName());
    }

    /** The zones of the airport's areas, fetched beside the maps, are read back from the loaded data. */
    @Test
    public void zoneDataIsReadFromTheLoadedMaps() {
        startSdk();
        // The zone data can arrive after the maps, so the test waits for it on its own.
        waitFor(() -> PMPDataManager.getInstance(null).getResponseData().getAAZoneData() != null);
        // get(1) is the second area, in the zone data's own order.
        assertEquals("Restricted Area", PMPDataManager.getInstance(null).getResponseData().getAAZoneData().getAreas().get(1).getName());
    }
}
