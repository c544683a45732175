/*
 * Maps a URI string to a single file name by handing it to Android's Uri.encode, with no state
 * kept between calls.
 */
package org.brisarex.util;

import android.net.Uri;

public class FormatterUtil {
    private static final boolean DEBUG = false;
    private static final String TAG = "FormatterUtil";

    /**
     * Percent-encodes every character but letters, digits and "_-!.~'()*", so a URI becomes one
     * plain file name ("http://a/b.png" gives "http%3A%2F%2Fa%2Fb.png") and two URIs never share one.
     */
    public static String formatAsFilename(String uri) {
        return Uri.encode(uri);
    }

}
