/*
 * LRU cache of decoded bitmaps, with sizes counted in bytes; on a miss LruCache calls create,
 * which first tries a soft-reference map of bitmaps made earlier and otherwise asks the key to
 * produce one. Keys come in three kinds: a file path, a resource id, or a URL that is downloaded
 * into a temporary directory and copied into a cache directory before being decoded as a file.
 * Keys compare by a string built from kind, source and maximum size, so two keys made separately
 * for the same source and bounds share one entry.
 */
package org.brisarex.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.brisarex.Debug;
import org.brisarex.util.FormatterUtil;

/**
 * 位图缓存，缓存位图
 * 
 */
public class BitmapCache extends LruCache<BitmapCache.BitmapCacheKey, Bitmap> {
	private static final boolean DEBUG = Debug.DEBUG;
	private static final String TAG = BitmapCache.class.getSimpleName();
	/**
	 * Holds each bitmap that create returns, even after LruCache evicts it, so an evicted key can
	 * get its bitmap back without decoding while the garbage collector has not reclaimed it.
	 */
	private final ConcurrentHashMap<BitmapCacheKey, Reference<Bitmap>> mMemoryCache = new ConcurrentHashMap<BitmapCacheKey, Reference<Bitmap>>();

	public BitmapCache() {
		// 5 * 1024 * 1024 = 5,242,880 bytes, measured by sizeOf.
		super(5 * 1024 * 1024);
	}

	public BitmapCache(int cacheSize) {
		super(cacheSize);
	}

	@Override
	protected void entryRemoved(boolean evicted, BitmapCacheKey key, Bitmap oldValue, Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
	}

	@Override
	protected Bitmap create(BitmapCacheKey key) {
		Bitmap b = null;

		Reference<Bitmap> reference = mMemoryCache.get(key);
		if (reference != null) {
			b = reference.get();
			if (b != null) {
				return b;
			} else {
				// The referent was reclaimed, so the stale entry is dropped and the bitmap is made
				// again below.
				mMemoryCache.remove(key);
			}
		}

		b = key.create();
		if (b != null) {
			mMemoryCache.put(key, new SoftReference<Bitmap>(b));
		}

		return b;
	}

	@Override
	protected int sizeOf(BitmapCacheKey key, Bitmap value) {
		// Bytes of pixel data; for example, a 100 by 100 ARGB_8888 bitmap counts as 40,000.
		return value.getByteCount();
	}

	public void clear() {
		mMemoryCache.clear();
		evictAll();
	}

	public static final class BitmapCacheKey {
		private static final int TYPE_PATHNAME = 0;
		private static final int TYPE_RES_ID = 1;
		private static final int TYPE_URI = 2;
		private static final int CONNECTION_TIMEOUT = 60 * 1000;
		/**
		 * 60,000 ms to connect and 1,800,000 ms (30 minutes) to read.
		 */
		private static final int READ_TIMEOUT = 30 * 60 * 1000;
		private int mType;
		private String mPathName;
		private Resources mRes;
		private int mId;
		private String mUri;
		private File mDir;
		private File mTmpDir;
		private int mMaxWidth;
		private int mMaxHeight;
		/**
		 * Sole basis of equals and hashCode; it leaves out the Resources object and the
		 * directories, so keys differing only in those are equal.
		 */
		private Object mEquals;

		public static BitmapCacheKey newInstance(String pathName, int maxWidth, int maxHeight) {
			BitmapCacheKey instance = new BitmapCacheKey();
			instance.mType = TYPE_PATHNAME;
			instance.mPathName = pathName;
			instance.mMaxWidth = maxWidth;
			instance.mMaxHeight = maxHeight;
			// For example "0_/sdcard/a.jpg_200_100".
			instance.mEquals = instance.mType + "_" + instance.mPathName + "_" + instance.mMaxWidth + "_" + instance.mMaxHeight;
			return instance;
		}

		public static BitmapCacheKey newInstance(Resources res, int id, int maxWidth, int maxHeight) {
			BitmapCacheKey instance = new BitmapCacheKey();
			instance.mType = TYPE_RES_ID;
			instance.mRes = res;
			instance.mId = id;
			instance.mMaxWidth = maxWidth;
			instance.mMaxHeight = maxHeight;
			instance.mEquals = instance.mType + "_" + instance.mId + "_" + instance.mMaxWidth + "_" + instance.mMaxHeight;
			return instance;
		}

		public static BitmapCacheKey newInstance(String uri, File dir, File tmpDir, int maxWidth, int maxHeight) {
			BitmapCacheKey instance = new BitmapCacheKey();
			instance.mType = TYPE_URI;
			instance.mUri = uri;
			instance.mDir = dir;
			instance.mTmpDir = tmpDir;
			instance.mMaxWidth = maxWidth;
			instance.mMaxHeight = maxHeight;
			instance.mEquals = instance.mType + "_" + instance.mUri + "_" + instance.mMaxWidth + "_" + instance.mMaxHeight;
			return instance;
		}

		private BitmapCacheKey() {
		}

		/**
		 * For a URI key this changes mType and mPathName to point at the downloaded file, but
		 * mEquals is left alone, so the key's hash does not change while it sits in the cache.
		 */
		private Bitmap create() {
			Bitmap r = null;
			switch (mType) {
			case TYPE_RES_ID:
				BitmapFactory.Options options = new BitmapFactory.Options();

				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(mRes, mId, options);
				// -1 marks a resource that could not be decoded.
				if (options.outWidth == -1 || options.outHeight == -1) {
					break;
				}

				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;
				// Halves until both sides are under the bounds; e.g. 1000x600 with bounds 400x400
				// gives 500x300 at sample size 2, then 250x150 at 4, so decoding uses 4. A side
				// equal to its bound still halves, and both bounds must be above zero for the loop
				// to end.
				while (mMaxWidth <= options.outWidth || mMaxHeight <= options.outHeight) {
					options.inSampleSize *= 2;
					options.outWidth /= 2;
					options.outHeight /= 2;
				}

				r = BitmapFactory.decodeResource(mRes, mId, options);
				break;
			case TYPE_PATHNAME:
				options = new BitmapFactory.Options();

				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mPathName, options);
				if (options.outWidth == -1 || options.outHeight == -1) {
					break;
				}

				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;
				while (mMaxWidth <= options.outWidth || mMaxHeight <= options.outHeight) {
					options.inSampleSize *= 2;
					options.outWidth /= 2;
					options.outHeight /= 2;
				}

				r = BitmapFactory.decodeFile(mPathName, options);
				break;
			case TYPE_URI:
				// The cached file's name is derived from the URI, so the same URI finds the same
				// file in the cache directory.
				String pathName = FormatterUtil.formatAsFilename(mUri);
				File dstFile = new File(mDir, pathName);
				mPathName = dstFile.getAbsolutePath();
				if (dstFile.exists()) {
					mType = TYPE_PATHNAME;
					// Already on disk, so it is decoded as a path key with the same bounds.
					r = create();
					break;
				}

				URL url;
				File tmpFile;
				try {
					url = new URL(mUri);
					tmpFile = new File(mTmpDir, pathName);
					// Downloading into the temporary directory and copying afterwards means the
					// destination file appears only once the whole download has finished.
					FileUtils.copyURLToFile(url, tmpFile, CONNECTION_TIMEOUT, READ_TIMEOUT);
					FileUtils.copyFile(tmpFile, dstFile);
					mType = TYPE_PATHNAME;
					r = create();
					break;
				} catch (IOException e) {
					// A failed download or copy leaves no partial file to be decoded later.
					FileUtils.deleteQuietly(new File(mTmpDir, pathName));
					FileUtils.deleteQuietly(dstFile);
				}
				// On failure r stays null, so the LruCache get returns null.
				break;
			default:
				// Only reachable if mType holds a value the factory methods do not set.
				throw new IllegalArgumentException("未知的类型 mType = " + mType);
			}
			return r;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((mEquals == null) ? 0 : mEquals.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result;
			if (this == obj) {
				result = true;
			} else if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				BitmapCacheKey other = (BitmapCacheKey) obj;
				if (mEquals == null) {
					if (other.mEquals != null) {
						result = false;
					} else {
						result = true;
					}
				} else if (!mEquals.equals(other.mEquals)) {
					result = false;
				} else {
					result = true;
				}
			}
			return result;
		}
	}
}
