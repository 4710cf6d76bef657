/*
 * Stateless helpers: one asks the connectivity service whether the active network offers internet
 * access, the other drains an input stream into a UTF-8 string and then closes the stream.
 */
package com.cyrazo.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Input/output helpers: network state and reading streams.
 */
public class CoziIOUtils {

    private CoziIOUtils() {
    }

    /**
     * Returns whether the device has a network connection that reaches the internet.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as offline.
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. A null stream gives null.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        // The bytes are gathered first and decoded once, so a multi-byte character split across
        // two 4096-byte reads still decodes whole; the stream is closed even when a read throws.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }
}
