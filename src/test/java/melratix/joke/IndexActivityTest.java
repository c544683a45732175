package melratix.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import melratix.joke.service.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    /**
     * Set only by tests that start the joke server; null otherwise, which the cleanup below allows
     * for.
     */
    private Process mServer;

    @After
    public void stopServer() throws Exception {
        // waitFor makes sure the process has ended before the next test starts its own server or
        // binds port 8765 itself.
        if (mServer != null) {
            mServer.destroy();
            mServer.waitFor();
        }
    }

    /**
     * Reads the file relative to the working directory, one joke a line, matching what the server
     * rotates through.
     */
    private static List<String> jokes(String category) throws Exception {
        return Files.readAllLines(Paths.get("stubs/jokes", category + ".txt"));
    }

    @Test
    public void startShowsTheFirstCategorysJokeAndNextTheFollowingOneAtTheTop() throws Exception {
        mServer = Host.startJokeServer();
        IndexActivity activity = Host.launch();

        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(0, bar.getSelectedNavigationIndex());
        AdapterView<?> list = Host.categoryList(activity.getWindow().getDecorView());
        // Two categories, in the order the list shows them; position 1 is the one the other tests
        // select.
        assertEquals(2, list.getCount());
        assertEquals("Puns", list.getItemAtPosition(0));
        assertEquals("Knock knock", list.getItemAtPosition(1));
        assertEquals(jokes("Puns").get(0), Host.shown(activity));

        ScrollView scrollView = activity.findViewById(R.id.scroll_view);
        TextView content = activity.findViewById(R.id.content);
        // Three hundred lines make the content taller than the scroll view. Otherwise scrollTo,
        // which cannot scroll past the content, would leave the scroll position at 0, and the
        // reset checked below would prove nothing.
        content.setText("line\n".repeat(300));
        // Runs pending main-thread work so the new text is laid out before the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        scrollView.scrollTo(0, 500);
        activity.findViewById(R.id.next).performClick();
        // The progress bar shows as soon as Next is clicked, before the fetch returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(jokes("Puns").get(1), Host.shown(activity));
        // The previous scroll to 500 has been undone, so a new joke starts at the top.
        assertEquals(0, scrollView.getScrollY());
    }

    @Test
    public void choosingACategoryShowsItsJokeAndChoosingItAgainFetchesNothing() throws Exception {
        mServer = Host.startJokeServer();
        IndexActivity activity = Host.launch();
        Host.shown(activity);

        activity.getActionBar().setSelectedNavigationItem(1);
        assertEquals(jokes("Knock knock").get(0), Host.shown(activity));
        assertEquals(1, activity.getService().getJokeCategoryIndex());

        // Selecting the current position again must start no fetch, so the progress bar stays
        // hidden; the second argument is the item id.
        activity.onNavigationItemSelected(1, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void menuAboutOpensAboutActivityWithAboutHtmlAndNoMenu() throws Exception {
        // No joke server is started, since only the menu and the About screen are checked.
        IndexActivity activity = Host.launch();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // true means the activity handled the item itself.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_about)));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        String html = new String(about.getAssets().open("about.html").readAllBytes(), StandardCharsets.UTF_8);
        // AboutActivity's content view is a TextView holding about.html rendered by Html.fromHtml.
        assertEquals(Html.fromHtml(html).toString(), ((TextView) shadowOf(about).getContentView()).getText().toString());
        Menu aboutMenu = new RoboMenu(about);
        about.onCreateOptionsMenu(aboutMenu);
        // AboutActivity adds no items to its options menu.
        assertEquals(0, aboutMenu.size());
    }

    @Test
    public void noServerShowsEmptyTextWithAnErrorAndAPageWithoutOrderedMarkersShowsWhole() throws Exception {
        // Nothing listens on the port, so the fetch fails: the content is empty and the joke_error
        // toast is shown.
        IndexActivity activity = Host.launch();
        assertEquals("", Host.shown(activity));
        assertEquals(activity.getString(R.string.joke_error), ShadowToast.getTextOfLatestToast());

        // The page puts the class marker before the color marker, the reverse of the joke server's
        // pages, so the expected result is the whole page rendered.
        String page = "<p>Intro</p><font class=\"source\">a</font><font color=\"red\">b</font>";
        // Listens on 8765 on loopback, the port JokeServer takes by default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            activity.findViewById(R.id.next).performClick();
            assertEquals(Html.fromHtml(page).toString().trim(), Host.shown(activity));
            // Still one toast: the successful fetch adds none to the earlier error toast.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // A delay of 0 frees the port at once for the tests that follow.
            server.stop(0);
        }
    }

    @Test
    public void aJokeArrivingBeforeTheServiceConnectsLeavesTheStartToFetchOne() throws Exception {
        mServer = Host.startJokeServer();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, CoreService.class);
        // bindService for CoreService is recorded but not connected. This leaves the connection
        // for the test to complete by hand after the broadcast.
        shadowOf(app).declareComponentUnbindable(name);
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Sent synchronously, before any service is connected.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(CoreService.ACTION_JOKE_UPDATE)
                .putExtra(CoreService.EXTRA_JOKE_CONTENT, "An earlier joke"));
        shadowOf(Looper.getMainLooper()).idle();

        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // Completes the recorded connection with a freshly created service's binder. What shows is
        // then the first Puns joke from a real fetch, not "An earlier joke" from the broadcast.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(name, service.onBind(new Intent()));
        assertEquals(jokes("Puns").get(0), Host.shown(activity));
    }
}
