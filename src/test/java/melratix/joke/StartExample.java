/*
 * Walks the app's main screens the way a user would, printing each result instead of asserting it.
 * It reuses Host for the server, the launch and the waits, and asserts only through Host.shown's
 * wait for the progress bar.
 */
package melratix.joke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: runs the joke server from stubs/ and opens the app under Robolectric, then prints what
 * a user would see. Not part of the test command: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Process server = Host.startJokeServer();
        try {
            // No waiting is needed before reading the list: launch has already idled the main
            // looper once.
            IndexActivity activity = Host.launch();
            AdapterView<?> list = Host.categoryList(activity.getWindow().getDecorView());
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("Category: " + list.getItemAtPosition(i));
            }
            System.out.println("Joke: " + Host.shown(activity));
            activity.findViewById(R.id.next).performClick();
            System.out.println("After Next: " + Host.shown(activity));
            // Selects position 1; it prints the first joke of that category.
            activity.getActionBar().setSelectedNavigationItem(1);
            System.out.println("After choosing " + list.getItemAtPosition(1) + ": " + Host.shown(activity));

            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            // Opens About through the menu, as in IndexActivityTest, and builds the activity from
            // the intent it started.
            activity.onOptionsItemSelected(menu.findItem(R.id.menu_about));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
            System.out.println("About:\n" + ((TextView) shadowOf(about).getContentView()).getText());
        } finally {
            // Destroyed in finally, so the server process does not outlive a run that throws.
            server.destroy();
        }
    }
}
