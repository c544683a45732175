/*
 * Shows the bundled about.html asset as styled text in one TextView that fills the screen; the
 * options-menu hook returns true without adding any items.
 */
package melratix.joke;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.widget.TextView;

import org.brisarex.util.AssetUtil;

public class AboutActivity extends CoreActivity {

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        super.onAfterOnCreate(savedInstanceState);
        TextView about = new TextView(this);
        // readAll returns an empty string when the asset can't be opened, so the screen is then
        // blank.
        String data = AssetUtil.readAll(this, "about.html");
        about.setText(Html.fromHtml(data));
        setContentView(about);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
