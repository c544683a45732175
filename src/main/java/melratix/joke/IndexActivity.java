/*
 * Main joke screen. Once the service is connected, it builds the layout, fills the action bar's
 * list navigation with the service's joke categories, and asks for a joke. Each request shows the
 * progress bar. The joke comes back later through onJokeUpdate, which hides the bar, scrolls to
 * the top and renders the joke as HTML. Pressing Next, or choosing a different category, asks the
 * service for another joke.
 */
package melratix.joke;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class IndexActivity extends CoreActivity implements View.OnClickListener, ActionBar.OnNavigationListener {
    private static final String TAG = "IndexActivity";

    private Button mNext;
    private ProgressBar mProgressBar;
    private ScrollView mScrollView;
    private TextView mContent;

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        super.onAfterOnCreate(savedInstanceState);
    }

    /**
     * Views are created only once the service is connected; onJokeUpdate ignores a joke that arrives
     * before, as this fetches one anyway.
     */
    @Override
    protected void onServiceConnected(Bundle savedInstanceState) {
        super.onServiceConnected(savedInstanceState);
        setContentView(R.layout.activity_index);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mContent = (TextView) findViewById(R.id.content);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mNext = (Button) findViewById(R.id.next);
        mNext.setOnClickListener(this);
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        String[] categories = getService().getJokeCategories();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_activated_1, categories);
        bar.setListNavigationCallbacks(adapter, this);
        // If selecting the stored index calls onNavigationItemSelected, the positions match and no
        // request is made, so the nextJoke below is the only one.
        bar.setSelectedNavigationItem(getService().getJokeCategoryIndex());
        nextJoke();
    }

    private void nextJoke() {
        // The spinner stays visible until onJokeUpdate hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        getService().nextJoke();
    }

    @Override
    public void onClick(View v) {
        if (v == mNext) {
            nextJoke();
        }
    }

    @Override
    protected void onJokeUpdate(String joke) {
        super.onJokeUpdate(joke);
        if (mContent == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        // Resets the scroll so a long earlier joke doesn't leave the new one shown part-way down.
        mScrollView.scrollTo(0, 0);
        mContent.setText(Html.fromHtml(joke));
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        int categoryIndex = getService().getJokeCategoryIndex();
        // Example: the stored index is 2. Choosing 2 again requests nothing; choosing 0 stores 0
        // and then fetches a joke from that category.
        if (categoryIndex != position) {
            getService().setJokeCategoryIndex(position);
            nextJoke();
        }
        // Returning true marks the navigation event as handled.
        return true;
    }

}
