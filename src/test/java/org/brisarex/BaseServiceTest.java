/*
 * Builds CoreService as its BaseService type and checks two things. The config answers dotted
 * paths, and the bitmap cache and its two folders are set up from that config when the service is
 * created.
 */
package org.brisarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import melratix.joke.service.CoreService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    @Test
    public void configAnswersDottedPathsAndBuildsTheBitmapCache() {
        BaseService service = Robolectric.buildService(CoreService.class).create().get();
        Config config = service.getConfig();
        // joke.category is a JSON array, so the path gives the JSONArray itself and optString(1)
        // reads its second entry.
        assertEquals("Knock knock", ((JSONArray) config.opt("joke.category")).optString(1));
        assertNull(config.opt("joke.missing"));
        // url-next holds no object, so asking for a key under it gives null rather than an error.
        assertNull(config.opt("joke.url-next.deeper"));

        assertEquals(config.opt("bitmap-cache.cache-size"), service.getBitmapCache().maxSize());
        File sdcard = Environment.getExternalStorageDirectory();
        // "" + value turns the config value into the folder name, which is resolved under external
        // storage.
        assertEquals(new File(sdcard, "" + config.opt("bitmap-cache.cache-dir")), service.getBitmapCacheDir());
        assertEquals(new File(sdcard, "" + config.opt("bitmap-cache.cache-tmp-dir")), service.getBitmapCacheTmpDir());
        // The service creates both folders on create, not on first use.
        assertTrue(service.getBitmapCacheDir().isDirectory());
        assertTrue(service.getBitmapCacheTmpDir().isDirectory());
    }
}
