/*
 * Downloads a joke page for a chosen category and hands a trimmed piece of its HTML to local
 * broadcast receivers. onCreate loads the category names, per-category codes and a URL template
 * from the config. Callers pick a category with setJokeCategoryIndex, then call nextJoke, which
 * fills the template with that category's code and starts a JokeNextTask on a shared static pool.
 * The task fetches and trims the page off the main thread, then on the main thread shows an error
 * toast if the fetch failed and broadcasts ACTION_JOKE_UPDATE with the result.
 */
package melratix.joke.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import melratix.joke.R;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.brisarex.BaseService;
import org.brisarex.Config;
import org.json.JSONArray;

public class CoreService extends BaseService {

    public static final String ACTION_JOKE_UPDATE = "melratix.joke.ACTION_JOKE_UPDATE";
    public static final String EXTRA_JOKE_CONTENT = "melratix.joke.EXTRA_JOKE_CONTENT";

    private static final String TAG = "CoreService";

    //region ThreadPool
    private static final int CORE_POOL_SIZE = 10;
    /**
     * With core and maximum both 10 and an unbounded queue, the pool never grows past 10 threads;
     * extra tasks wait in the queue, and the keep-alive only affects threads above the core size.
     */
    private static final int MAXIMUM_POOL_SIZE = 10;
    private static final int KEEP_ALIVE = 1;

    /**
     * One counter lives in this single static factory, so thread numbers rise from 1 across the
     * whole pool.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageLoaderTask #" + mCount.getAndIncrement());
        }
    };

    // LIFO queue: the most recently submitted task is run first
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(Runnable e) {
                    return super.offerLast(e);
                }

                @Override
                public boolean offer(Runnable e, long timeout, TimeUnit unit) throws InterruptedException {
                    return super.offerLast(e, timeout, unit);
                }

                @Override
                public Runnable take() throws InterruptedException {
                    return super.takeLast();
                }

                @Override
                public Runnable poll() {
                    return super.pollLast();
                }

                @Override
                public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
                    return super.pollLast(timeout, unit);
                }
            };

    /**
     * Static, so every instance of the service shares the same threads and queue.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    //endregion

    private LocalBroadcastManager mLocalBroadcastManager;

    private String[] mJokeCategories;
    private String[] mJokeCategoriesUnicode;
    private String mJokeUrlNext;
    private int mJokeCategoryIndex;

    @Override
    public void onCreate() {
        super.onCreate();

        Config config = getConfig();
        // The config must hold a JSON array under this key: a missing key makes opt return null
        // and length() throw, and another value type fails the cast.
        JSONArray categories = (JSONArray) config.opt("joke.category");
        int categoryCount = categories.length();
        mJokeCategories = new String[categoryCount];
        for (int i = 0; i < categoryCount; i++)
            mJokeCategories[i] = categories.optString(i, "");

        // Entry i holds the code for category i, which nextJoke substitutes into the URL template.
        JSONArray unicode = (JSONArray) config.opt("joke.category-unicode");
        categoryCount = categories.length();
        mJokeCategoriesUnicode = new String[categoryCount];
        for (int i = 0; i < categoryCount; i++) {
            mJokeCategoriesUnicode[i] = unicode.optString(i, "");
        }

        // Concatenating with "" turns a missing value into the string "null" rather than a null
        // reference.
        mJokeUrlNext = "" + config.opt("joke.url-next");

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public int getJokeCategoryIndex() {
        return mJokeCategoryIndex;
    }

    /**
     * No range check here; nextJoke indexes the code array with this value, so an out-of-range
     * index throws there.
     */
    public void setJokeCategoryIndex(int value) {
        mJokeCategoryIndex = value;
    }

    public String[] getJokeCategories() {
        return mJokeCategories;
    }

    public void nextJoke() {
        try {
            // String.format replaces the template's placeholder with the category code, e.g. a
            // template ending "cat=%s" with code "abc" ends "cat=abc". The index defaults to 0
            // until set.
            URL url = new URL(String.format(mJokeUrlNext, mJokeCategoriesUnicode[mJokeCategoryIndex]));
            new JokeNextTask().executeOnExecutor(THREAD_POOL_EXECUTOR, url);
        } catch (MalformedURLException e) {
        }
    }

    private class JokeNextTask extends AsyncTask<URL, Void, String> {
        /**
         * Written on the worker thread and read in onPostExecute on the main thread; AsyncTask
         * orders the two so the read sees the write.
         */
        private boolean mFailed;

        @Override
        protected String doInBackground(URL... params) {
            String content = "";
            URL url = params[0];

            try {
                String html = IOUtils.toString(url, Charsets.UTF_8);
                content = html;
                // The content runs from the first "<font color=" up to the last "<font class=",
                // not including it. If either marker is missing or out of order, the whole page is
                // kept. On an IOException the content stays "" and onPostExecute reports the error.
                int begin = html.indexOf("<font color=");
                int end = html.lastIndexOf("<font class=");

                if (begin != -1 && end != -1 && end > begin)
                    content = html.substring(begin, end);

            } catch (IOException e) {
                mFailed = true;
            }

            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The broadcast below still runs after the toast, so receivers get an empty string
            // when the fetch failed.
            if (mFailed)
                Toast.makeText(CoreService.this, R.string.joke_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ACTION_JOKE_UPDATE);
            intent.putExtra(EXTRA_JOKE_CONTENT, result);
            // Synchronous delivery: registered receivers run before this call returns, here on the
            // main thread.
            mLocalBroadcastManager.sendBroadcastSync(intent);
        }
    }

}
