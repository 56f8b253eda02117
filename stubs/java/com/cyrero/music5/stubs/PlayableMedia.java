/*
 * Stands in for the device's audio decoders, for MediaStoreProvider (the media store's stand-in):
 * Robolectric's MediaPlayer plays only the sources it has been told about, so each audio file the
 * store serves is told to ShadowMediaPlayer under its path and its content://media URI, with its
 * length. The app does not see Robolectric at compile time, hence the look-up by name; outside
 * Robolectric there is no ShadowMediaPlayer and nothing is done.
 */
package com.cyrero.music5.stubs;

import android.net.Uri;

import java.lang.reflect.Method;

final class PlayableMedia {

    private PlayableMedia() {
    }

    static void announce(String path, Uri uri, long durationMs) {
        ClassLoader loader = PlayableMedia.class.getClassLoader();
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadows.ShadowMediaPlayer", true, loader);
            Class<?> source = Class.forName("org.robolectric.shadows.util.DataSource", true, loader);
            Class<?> info = Class.forName("org.robolectric.shadows.ShadowMediaPlayer$MediaInfo", true, loader);
            // No preparation delay: prepareAsync reports prepared on the player's next turn.
            Object mediaInfo = info.getConstructor(int.class, int.class).newInstance((int) durationMs, 0);
            Method toDataSource = source.getMethod("toDataSource", String.class);
            Method add = shadow.getMethod("addMediaInfo", source, info);
            add.invoke(null, toDataSource.invoke(null, path), mediaInfo);
            add.invoke(null, toDataSource.invoke(null, uri.toString()), mediaInfo);
        } catch (ReflectiveOperationException e) {
            // not under Robolectric: a real player decodes the file itself
        }
    }
}
