/*
 * Base for the joke screens: it names CoreService as its service type and passes joke-update
 * broadcasts on to subclasses. On create it registers a local receiver for ACTION_JOKE_UPDATE. The
 * receiver posts each broadcast's joke text to a main-looper Handler, which calls onJokeUpdate on
 * the UI thread. onDestroy unregisters the receiver. It also opens AboutActivity when the base
 * asks to show the about screen.
 */
package melratix.joke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import org.brisarex.BaseActivity;

import melratix.joke.service.CoreService;

public class CoreActivity extends BaseActivity<CoreService> {
    private LocalBroadcastManager mLocalBroadcastManager;

    private JokeUpdateBroadcastReceiver mJokeUpdateBroadcastReceiver;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Concatenating with "" turns a missing extra into the text "null" instead of passing
            // null on.
            final String joke = "" + msg.obj;
            onJokeUpdate(joke);
        }

    };

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        super.onAfterOnCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mJokeUpdateBroadcastReceiver = new JokeUpdateBroadcastReceiver();
        IntentFilter filter = new IntentFilter(CoreService.ACTION_JOKE_UPDATE);
        mLocalBroadcastManager.registerReceiver(mJokeUpdateBroadcastReceiver, filter);
    }

    @Override
    protected void onShowAbout() {
        super.onShowAbout();
        Intent intent = new Intent(this, AboutActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing AboutActivity in the task and removes
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Empty hook for subclasses; it is reached only through mHandler, so it runs on the main
     * thread.
     */
    protected void onJokeUpdate(String joke) {

    }

    @Override
    protected Class<CoreService> getServiceClass() {
        return CoreService.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAfterOnCreate, so the manager stops holding this
        // activity's receiver.
        mLocalBroadcastManager.unregisterReceiver(mJokeUpdateBroadcastReceiver);
    }

    private class JokeUpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String joke = intent.getStringExtra(CoreService.EXTRA_JOKE_CONTENT);
            // The what value 0 is never checked; only obj carries data.
            mHandler.obtainMessage(0, joke).sendToTarget();
        }
    }

}
