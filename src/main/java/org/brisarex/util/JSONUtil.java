/*
 * Wraps one JSONObject that parse builds once and nothing replaces, and answers dotted paths by
 * walking it one key at a time. Bad input and missing keys both end in null rather than an
 * exception.
 */
package org.brisarex.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a parsed JSON object and looks values up by a dotted path such as "joke.category".
 */
public class JSONUtil {
    private static final boolean DEBUG = false;
    private static final String TAG = "JSONUtil";

    private JSONObject mRoot;

    private JSONUtil(JSONObject root) {
        mRoot = root;
    }

    /**
     * Text that is not a JSON object gives an empty one, in which every path is missing.
     */
    public static JSONUtil parse(String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            root = new JSONObject();
        }
        return new JSONUtil(root);
    }

    /**
     * "bitmap-cache.cache-size" is key cache-size of object bitmap-cache. A path that isn't there
     * gives null.
     */
    public Object opt(String path) {
        Object value = mRoot;
        // split takes a regex, so the dot is escaped: "joke.category" yields the keys joke and
        // then category, looked up in that order.
        for (String name : path.split("\\.")) {
            // A missing key (null) or a non-object value such as the string at joke.url-next ends
            // the walk with null. Arrays are not walked either, so "joke.category.1" gives null.
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(name);
        }
        return value;
    }

}
