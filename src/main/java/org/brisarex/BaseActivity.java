/*
 * Gives each screen a bound service of type T: onCreate registers crash capture, runs the subclass
 * hooks around super.onCreate, then starts and binds the service class that getServiceClass
 * returns. When the binding connects, mService is filled from the binder and onServiceConnected
 * gets the same saved bundle that onCreate received. The options menu routes the about item to
 * onShowAbout, MobclickAgent is told of each resume and pause, and onDestroy unbinds the
 * connection made in onCreate.
 */
package org.brisarex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

import common.melratix.R;

public abstract class BaseActivity<T extends BaseService> extends Activity {
	protected static final boolean DEBUG = Debug.DEBUG;
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Null until the connection callback runs, and null again after a disconnect, so subclasses
	 * should use it from onServiceConnected onward.
	 */
	protected T mService;
	/**
	 * Kept because the connection callbacks arrive after onCreate has returned, yet the hooks
	 * still receive the bundle onCreate was given.
	 */
	private Bundle mSavedInstanceState;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			BaseActivity.this.mService = null;
			BaseActivity.this.onServiceDisconnected(mSavedInstanceState);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a BaseServiceBinder, which BaseService.onBind returns; the cast
			// to T is unchecked, so it relies on getServiceClass naming a T.
			BaseActivity.this.mService = (T) ((BaseService.BaseServiceBinder) service).getService();
			BaseActivity.this.onServiceConnected(mSavedInstanceState);
		}
	};

	/**
	 * Final, so subclasses put their setup in onBeforeOnCreate and onAfterOnCreate rather than
	 * overriding this.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		// 注册 crash 错误捕获
		MobclickAgent.onError(this);

		mSavedInstanceState = savedInstanceState;
		onBeforeOnCreate(mSavedInstanceState);
		super.onCreate(mSavedInstanceState);
		onAfterOnCreate(mSavedInstanceState);
		Intent intent = new Intent(this, getServiceClass());
		// Starting the service as well as binding keeps it running after the unbind in onDestroy,
		// until it is stopped.
		startService(intent);
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
	}

	public T getService() {
		return mService;
	}

	protected void onBeforeOnCreate(Bundle savedInstanceState) {
	}

	protected void onAfterOnCreate(Bundle savedInstanceState) {
	}

	protected void onServiceDisconnected(Bundle savedInstanceState) {
	}

	protected void onServiceConnected(Bundle savedInstanceState) {
	}

	protected abstract Class<T> getServiceClass();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = new MenuInflater(this);
		// R.menu.options supplies R.id.menu_about, which onOptionsItemSelected routes to onShowAbout.
		inflater.inflate(R.menu.options, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();

		if (id == R.id.menu_about) {
			onShowAbout();
			result = true;
		} else {
			// Items other than the about item fall through to the framework's handling.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void onShowAbout() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService in onCreate.
		unbindService(mServiceConnection);
	}
}
