package org.brisarex.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.brisarex.cache.BitmapCache.BitmapCacheKey;
import org.brisarex.widget.AutoCancelImageView;

/**
 * Loads one bitmap for an AutoCancelImageView through BitmapCache on a shared pool of ten threads.
 * The constructor marks the view with this task's key, and execute posts a message to a shared
 * HandlerThread whose handler then calls executeOnExecutor. Both doInBackground and onPostExecute
 * check the view's mark against the key, so if the view has since been given another key, the load
 * is skipped or its result dropped. The work queue hands out the most recently added task first.
 */
public class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {
	private static final int CORE_POOL_SIZE = 10;
	private static final int MAXIMUM_POOL_SIZE = 10;
	private static final int KEEP_ALIVE = 1;
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ImageLoaderTask #" + mCount.getAndIncrement());
		}
	};
	/**
	 * offer adds at the tail and take and poll remove from the tail, so the queue runs last-in,
	 * first-out: the newest queued load starts before older ones.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingDeque<Runnable>() {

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
	 * Core and maximum sizes are both 10 and the queue has no bound, so at most ten loads run at
	 * once and the rest wait in the queue.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue,
			sThreadFactory);
	private static final HandlerThread HANDLER_THREAD = new HandlerThread("ImageLoaderTask#HandlerThread");
	static {
		// Started when the class loads, so its looper exists before any task's handler is built on
		// it.
		HANDLER_THREAD.start();
	}
	private final Handler mHandler = new Handler(HANDLER_THREAD.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	};

	private BitmapCacheKey mBitmapCacheKey;
	private AutoCancelImageView mImageView;
	private BitmapCache mBitmapCache;

	public ImageLoaderTask(BitmapCacheKey bitmapCacheKey, AutoCancelImageView imageView, BitmapCache bitmapCache) {
		mBitmapCacheKey = bitmapCacheKey;
		mImageView = imageView;
		mBitmapCache = bitmapCache;
		// Set before execute; a later task made for the same view replaces the mark, which lets
		// this task see that it is stale.
		mImageView.setMark(mBitmapCacheKey);
	}

	/**
	 * With no arguments this overload is chosen over AsyncTask's varargs execute, so the task
	 * always starts through the handler thread.
	 */
	public final void execute() {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap result;

		// Avoids a cache lookup, which may decode or download, for a view that now wants another
		// image.
		if (mImageView.isMarkChanged(mBitmapCacheKey)) {
			result = null;
		} else {
			result = mBitmapCache.get(mBitmapCacheKey);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The bitmap is applied only when isMarkChanged is false and the result is non-null.
		if (mImageView.isMarkChanged(mBitmapCacheKey)) {
			return;
		} else if (result == null) {
			return;
		} else {
			mImageView.setImageBitmap(result);
		}
	}

}
