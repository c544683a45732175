/*
 * Reads config.json from the app's assets once, at construction, and answers lookups through the
 * parsed JSONUtil, with keys such as bitmap-cache.cache-size.
 */
package org.brisarex;

import android.content.Context;

import org.brisarex.util.AssetUtil;
import org.brisarex.util.JSONUtil;

public class Config {
	private static final boolean DEBUG = Debug.DEBUG;
	private static final String TAG = Config.class.getSimpleName();
	private static final String FILENAME = "config.json";
	private JSONUtil mJSONUtil;

	public Config(Context context) {
		String config = AssetUtil.readAll(context, FILENAME);
		mJSONUtil = JSONUtil.parse(config);
	}

	public Object opt(String path) {
		return mJSONUtil.opt(path);
	}
}
