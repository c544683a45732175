/*
 * Reads a whole asset into a String, copying it in 8 KB chunks into an in-memory buffer. After an
 * I/O error the bytes read so far are kept and returned. Both streams are closed quietly.
 */
package org.brisarex.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AssetUtil {
    private static final boolean DEBUG = false;
    private static final String TAG = "AssetUtil";

    public static String readAll(Context context, String name) {
        InputStream input = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream(8 * 1024);

        AssetManager assets = context.getAssets();
        try {
            input = assets.open(name);
            byte[] buffer = new byte[8 * 1024];
            int length = 0;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // return whatever has been read so far
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be decoded here,
        // using the platform default charset.
        return output.toString();
    }

}
