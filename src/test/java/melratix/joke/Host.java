/*
 * Shared helpers for the Robolectric tests and the start example. startJokeServer runs the joke
 * server as a separate JVM, and launch wires a CoreService instance to IndexActivity before
 * building it. await, shown and categoryList then read what the activity displays. Work from other
 * threads reaches the views only once the main looper is idled on the test thread, which is why
 * await idles between checks. The caller owns the returned Process and must destroy it.
 */
package melratix.joke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import melratix.joke.service.CoreService;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for tests and the start example: Robolectric creates no bound service by
 * itself, so CoreService is created and its binder handed to bindService, as Android would.
 */
final class Host {

    /** Starts stubs/JokeServer.java on config.json's port and waits for the line it prints once it listens. */
    static Process startJokeServer() throws Exception {
        // Runs stubs/JokeServer.java as a single source file with the JVM that runs the tests,
        // resolved against the working directory. Because stderr is merged into stdout, a failure
        // to start also produces a line, so the wait below cannot hang on a silent error stream.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/JokeServer.java")
                .redirectErrorStream(true).start();
        // Blocks until the first output line. The server prints that line only after
        // server.start(), so requests made after this returns find it listening. If the process
        // dies first, readLine gives null and the method still returns.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return server;
    }

    static IndexActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The service must exist before the activity is built, so that the binder registered below
        // is in place when the activity binds during setup.
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        Intent intent = new Intent(app, CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CoreService.class), service.onBind(intent));
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Runs the callbacks that setup posted to the main looper, such as the service connection,
        // before the caller looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep, so one that already holds returns at once.
        // Otherwise 500 rounds of 20 ms give the ten seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling after each sleep delivers the results that background threads posted to the
            // main thread; without it the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a condition that turned true on the last round still counts; after
        // the timeout this gives false.
        return condition.getAsBoolean();
    }

    /** The content's text once the progress bar hides. */
    static String shown(IndexActivity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progress);
        // Fails the test if the progress bar is still showing after the ten seconds.
        Assert.assertTrue(await(() -> progress.getVisibility() == View.GONE));
        return ((TextView) activity.findViewById(R.id.content)).getText().toString().trim();
    }

    /** The action bar's category list, found in the window's views. */
    static AdapterView<?> categoryList(View view) {
        // Depth-first search, taking children in index order: the first AdapterView met is
        // returned, and a tree without one gives null.
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = categoryList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
