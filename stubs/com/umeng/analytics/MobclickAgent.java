/*
 * Stand-in for the analytics service's MobclickAgent: no served version of it has onError(Context).
 * It records and sends nothing; its calls only let the app's activities run.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Empty bodies, unlike the library's MobclickAgent, whose onResume and onPause record session
 * starts and ends.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
