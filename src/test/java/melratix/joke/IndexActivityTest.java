package melratix.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActionBar;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void startShowsTheLayoutAndTheCategories() throws Exception {
        IndexActivity activity = Host.launch();

        assertNotNull(activity.findViewById(R.id.scroll_view));
        assertNotNull(activity.findViewById(R.id.content));
        assertNotNull(activity.findViewById(R.id.progress));
        assertNotNull(activity.findViewById(R.id.next));
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(0, bar.getSelectedNavigationIndex());
        AdapterView<?> list = Host.categoryList(activity.getWindow().getDecorView());
        assertEquals(2, list.getCount());
        assertEquals("Puns", list.getItemAtPosition(0));
        assertEquals("Knock knock", list.getItemAtPosition(1));
    }
}
