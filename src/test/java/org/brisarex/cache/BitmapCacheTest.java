/*
 * Checks BitmapCache's two tiers: bitmaps held in memory, and, for URIs, files written to a cache
 * folder. Decoded images are halved until they fit the key's maxima. The tests build real PNGs in
 * a temporary folder and read them back through the cache. ImageLoaderTask is run on AsyncTask,
 * with the main looper idled until it finishes, so its result reaches the view.
 */
package org.brisarex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.brisarex.cache.BitmapCache.BitmapCacheKey;
import org.brisarex.util.FormatterUtil;
import org.brisarex.widget.AutoCancelImageView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics make Bitmap encode and decode for real, so the PNGs written here have the sizes
 * asked for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {
    /**
     * The rule gives each test an empty folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File png(String name, int width, int height) throws Exception {
        File file = mFolder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap is enough: only its width and height are checked.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Comparing one "WxH" string shows both sizes in a failure message.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void aFileAndAResourceAreHalvedUntilUnderBothMaxima() throws Exception {
        BitmapCache cache = new BitmapCache();
        File file = png("big.png", 1000, 800);
        // 1000x800 halves to 500x400, still over 300, then to 250x200, which fits both maxima.
        assertSize(250, 200, cache.get(BitmapCacheKey.newInstance(file.getPath(), 300, 300)));
        // ic_launcher is 48x48.
        assertSize(24, 24, cache.get(BitmapCacheKey.newInstance(RuntimeEnvironment.getApplication().getResources(),
                melratix.joke.R.drawable.ic_launcher, 40, 40)));
    }

    @Test
    public void aUriIsDownloadedThroughTheTmpFolderAndReadFromItsFileAfterwards() throws Exception {
        File source = png("remote.png", 100, 80);
        // A file: URL acts as the remote source, so no network is needed.
        String uri = source.toURI().toURL().toString();
        File dir = mFolder.newFolder("cache");
        File tmpDir = mFolder.newFolder("tmp");
        BitmapCache cache = new BitmapCache();

        // 100x80 halves once to 50x40, under 60 on both sides.
        assertSize(50, 40, cache.get(BitmapCacheKey.newInstance(uri, dir, tmpDir, 60, 60)));
        String name = FormatterUtil.formatAsFilename(uri);
        assertTrue(new File(dir, name).isFile());
        // Both folders hold a file named by the encoded URI after the download.
        assertTrue(new File(tmpDir, name).isFile());

        source.delete();
        cache.clear();
        // With the source deleted and memory cleared, this bitmap can only come from the file kept
        // in the cache folder.
        assertSize(50, 40, cache.get(BitmapCacheKey.newInstance(uri, dir, tmpDir, 60, 60)));
    }

    @Test
    public void aMissingSourceGivesNullAndClearEmptiesBothTiers() throws Exception {
        BitmapCache cache = new BitmapCache();
        File missing = new File(mFolder.getRoot(), "missing.png");
        assertNull(cache.get(BitmapCacheKey.newInstance(missing.getPath(), 300, 300)));
        // A URI that cannot be read also gives null rather than an exception.
        assertNull(cache.get(BitmapCacheKey.newInstance(missing.toURI().toString(), mFolder.newFolder("cache"),
                mFolder.newFolder("tmp"), 300, 300)));

        File file = png("small.png", 10, 10);
        BitmapCacheKey key = BitmapCacheKey.newInstance(file.getPath(), 300, 300);
        Bitmap bitmap = cache.get(key);
        file.delete();
        // The second get is served from memory, so the same instance comes back although the file
        // is gone.
        assertSame(bitmap, cache.get(key));
        cache.clear();
        assertEquals(0, cache.size());
        // clear empties memory, and with the file deleted nothing can reload it.
        assertNull(cache.get(key));
    }

    private static void run(ImageLoaderTask task) throws InterruptedException {
        task.execute();
        // Polls for up to ten seconds, idling the main looper so onPostExecute runs.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void imageLoaderTaskSetsTheBitmapUnlessTheMarkChanged() throws Exception {
        BitmapCache cache = new BitmapCache();
        BitmapCacheKey key = BitmapCacheKey.newInstance(png("image.png", 100, 80).getPath(), 300, 300);
        AutoCancelImageView view = new AutoCancelImageView(RuntimeEnvironment.getApplication());

        ImageLoaderTask stale = new ImageLoaderTask(key, view, cache);
        // The mark changes after the task is created. The task finds the view no longer matches
        // it, and leaves the view empty.
        view.setMark("a newer load");
        run(stale);
        assertNull(view.getDrawable());

        run(new ImageLoaderTask(key, view, cache));
        // The view shows the very bitmap the cache holds, since the second get hits memory.
        assertSame(cache.get(key), ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
