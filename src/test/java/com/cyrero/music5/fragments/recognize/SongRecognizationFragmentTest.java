/*
 * Builds the bytes a microphone would hear and feeds them to the recorder through Robolectric's
 * ShadowAudioRecord. It then opens the search input, taps its recognize icon, and waits on the
 * next screen until the status reads the found string with one result row. The buffer holds
 * RECORD_SECONDS seconds of zeros with the catalogue's s11 samples copied in one second from the
 * start, so the recognizer hears silence, the song, then silence.
 */
package com.cyrero.music5.fragments.recognize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.component.FragmentContainerActivityV2;
import com.cyrero.music5.fragments.search.OnlineSearchInputFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * Song recognition from the search input: a song played to the microphone is recognized.
 */
@RunWith(RobolectricTestRunner.class)
public class SongRecognizationFragmentTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void aSongPlayedToTheMicrophoneIsRecognized() throws Exception {
        // The microphone hears a second of silence, the catalogue's song s11, then silence.
        final byte[] heard = new byte[SongRecognizationFragment.SAMPLE_RATE * 2 * SongRecognizationFragment.RECORD_SECONDS];
        try (InputStream wav = new URL(servers.catalogue.getBaseUrl() + "audio/s11.wav").openStream()) {
            byte[] song = wav.readAllBytes();
            // Skips the 44-byte canonical WAV header and writes the samples after one second of
            // silence; the song must fit in the remaining RECORD_SECONDS minus one seconds, or
            // arraycopy throws.
            System.arraycopy(song, 44, heard, SongRecognizationFragment.SAMPLE_RATE * 2, song.length - 44);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Serves the next unread bytes; once the buffer is used up n is 0 and the whole
                // request becomes zeros.
                int n = Math.min(size, heard.length - position);
                System.arraycopy(heard, position, data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (byte) 0);
                position += n;
                // Reports the full size every time, so reads past the buffer keep delivering
                // silence rather than ending the recording.
                return size;
            }
        });

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineSearchInputFragment.launch(home);
        Activity search = OnlineServers.startNext(home, FragmentContainerActivityV2.class).get();
        search.findViewById(R.id.iv_song_recognize).performClick();
        // The recognize icon starts another FragmentContainerActivityV2, which holds the
        // recognition screen read below.
        final Activity screen = OnlineServers.startNext(search, FragmentContainerActivityV2.class).get();
        final TextView status = (TextView) screen.findViewById(R.id.tv_recognize_status);
        // Recognition finishes asynchronously, so the test polls until the status text equals the
        // found string.
        OnlineServers.await("the answer", () -> screen.getString(R.string.recognize_found).equals(status.getText().toString()));
        ListView songs = (ListView) screen.findViewById(R.id.lv_recognize_result);
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Blue Hour — The Paper Kites Club", songs.getAdapter().getItem(0));
    }
}
