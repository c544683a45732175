/*
 * Checks that AutoCancelImageView sizes one side from the other by a ratio. The ratio and mode are
 * set through XML attributes in one test and through setters in the other, with the view measured
 * under exact specs.
 */
package org.brisarex.widget;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.melratix.R;

@RunWith(RobolectricTestRunner.class)
public class AutoCancelImageViewTest {

    /**
     * Both specs are EXACTLY, so any side that differs from the spec was changed by the view's
     * ratio.
     */
    private static String measure(AutoCancelImageView view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void theHeightFollowsTheWidthFromXmlAttributes() {
        AutoCancelImageView view = new AutoCancelImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ratiosMode, "withWidth")
                        .addAttribute(R.attr.ratios, "0.5").build());
        // withWidth with ratio 0.5: 200 × 0.5 = 100, and the 500 asked for the height is
        // overridden.
        assertEquals("200x100", measure(view, 200, 500));
    }

    @Test
    public void theWidthFollowsTheHeightFromSetters() {
        AutoCancelImageView view = new AutoCancelImageView(RuntimeEnvironment.getApplication());
        view.setRatiosMode(AutoCancelImageView.RatiosMode.WITH_HEIGHT);
        view.setRatios(2);
        // WITH_HEIGHT with ratio 2: 500 × 2 = 1000, more than the exact width of 200 that was
        // asked.
        assertEquals("1000x500", measure(view, 200, 500));
    }
}
