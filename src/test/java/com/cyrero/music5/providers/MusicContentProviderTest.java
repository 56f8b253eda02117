package com.cyrero.music5.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The play-state provider, as the service writes the state and other apps read it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicContentProviderTest {

    private static int readState(ContentResolver resolver) {
        Cursor c = resolver.query(MusicContentProvider.VipCallItem.CONTENT_URI,
                new String[]{MusicContentProvider.VipCallItem.PLAYING_STATE}, "_id = ?", new String[]{"1"}, null);
        int state = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return state;
    }

    @Test
    public void thePlayStateRowIsWrittenReadChangedAndRemoved() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put(MusicContentProvider.VipCallItem.PLAYING_STATE, 1);
        Uri row = resolver.insert(MusicContentProvider.VipCallItem.CONTENT_URI, values);
        assertEquals(MusicContentProvider.VipCallItem.CONTENT_URI + "/1", String.valueOf(row));
        assertEquals(1, readState(resolver));

        values.put(MusicContentProvider.VipCallItem.PLAYING_STATE, 0);
        assertEquals(1, resolver.update(MusicContentProvider.VipCallItem.CONTENT_URI, values, "_id = ?", new String[]{"1"}));
        assertEquals(0, readState(resolver));

        assertEquals(1, resolver.delete(MusicContentProvider.VipCallItem.CONTENT_URI, null, null));
        assertEquals(-1, readState(resolver));
    }
}
