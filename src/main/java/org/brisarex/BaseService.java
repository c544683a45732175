/*
 * Sets up the state that activities reach through the binder: a Config read from assets, a
 * BitmapCache sized from that config, and two directories on external storage named by config
 * paths. onBind returns a binder whose getService hands back this same instance, and onDestroy
 * empties the bitmap cache.
 */
package org.brisarex;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.brisarex.cache.BitmapCache;

public abstract class BaseService extends Service {
	protected static final boolean DEBUG = Debug.DEBUG;
	private static final String TAG = BaseService.class.getSimpleName();
	private BaseServiceBinder mBinder;
	private Config mConfig;
	private BitmapCache mBitmapCache;
	private File mBitmapCacheDir;
	private File mBitmapCacheTmpDir;

	public class BaseServiceBinder extends Binder {
		public BaseService getService() {
			return BaseService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化配置
		mConfig = new Config(this);

		mBinder = new BaseServiceBinder();

		// 初始化位图缓存
		int cacheSize = Integer.valueOf(mConfig.opt("bitmap-cache.cache-size") + "");
		mBitmapCache = new BitmapCache(cacheSize);

		File sdcard = Environment.getExternalStorageDirectory();

		String cacheDir = mConfig.opt("bitmap-cache.cache-dir") + "";
		mBitmapCacheDir = new File(sdcard, cacheDir);
		try {
			// An IOException here is ignored, so the getter still returns this File even when the
			// directory could not be made.
			FileUtils.forceMkdir(mBitmapCacheDir);
		} catch (IOException e) {
		}

		String cacheTmpDir = mConfig.opt("bitmap-cache.cache-tmp-dir") + "";
		mBitmapCacheTmpDir = new File(sdcard, cacheTmpDir);
		try {
			FileUtils.forceMkdir(mBitmapCacheTmpDir);
		} catch (IOException e) {
		}
	}

	public Config getConfig() {
		return mConfig;
	}

	public BitmapCache getBitmapCache() {
		return mBitmapCache;
	}

	public File getBitmapCacheDir() {
		return mBitmapCacheDir;
	}

	public File getBitmapCacheTmpDir() {
		return mBitmapCacheTmpDir;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties both the LRU entries and the soft-reference map.
		mBitmapCache.clear();
	}
}
