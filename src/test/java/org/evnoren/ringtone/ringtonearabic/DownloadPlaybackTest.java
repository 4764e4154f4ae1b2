/*
 * Checks tone downloads and preview playback on the list and detail screens. Downloads finish on
 * another thread, so tests wait with Phone.runUntil. Rows are fetched with Phone.row, which
 * scrolls and idles the looper for 500 ms before reading the view holder. Before each test every
 * data source decodes as a 60-second tone, and one test swaps in a provider that decodes nothing.
 */
package org.evnoren.ringtone.ringtonearabic;

import static org.evnoren.ringtone.ringtonearabic.Phone.imageOf;
import static org.evnoren.ringtone.ringtonearabic.Phone.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadPlaybackTest {

    @Before
    public void phoneDecodesEveryTone() {
        // MediaInfo takes the duration in milliseconds and the preparation delay. A provider
        // answer of null leaves ShadowMediaPlayer with no media for the source, which the
        // undecodable-tone test relies on.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void shownRowDownloadsItsToneAndTurnsPlayable() throws Exception {
        List<String> downloaded = new ArrayList<>();
        // Registered before launch so that completions broadcast while the first rows download are
        // not missed; each broadcast adds its item id to the list.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloaded.add(intent.getStringExtra(MyApplication.DOWNLOADED_ITEM_ID_KEY));
            }
        }, new IntentFilter(MyApplication.DOWNLOAD_COMPLETE_NOTIFICATION));
        RecyclerView list = Phone.launch().findViewById(R.id.recycler_view);

        assertTrue(Phone.runUntil(() -> downloaded.contains("tone01")));
        assertEquals(R.drawable.play, imageOf(row(list, 0).findViewById(R.id.playButton)));
        // A finished download is expected in cacheDir, with no copy left in tempDir.
        assertTrue(new File(MyApplication.getInstance().cacheDir, "tone01.mp3").isFile());
        assertFalse(new File(MyApplication.getInstance().tempDir, "tone01.mp3").exists());
    }

    @Test
    public void toneTheServerLacksOnlyLogs() throws Exception {
        Phone.launch();
        // A tone whose file the server lacks. Its download should log one ToneItem message ending
        // in the file name, leave the tone undownloaded and keep the dimmed play icon.
        Ringtone missing = new Ringtone("missing", "Missing", "missing.mp3");
        missing.download();

        assertTrue(Phone.runUntil(() -> ShadowLog.getLogsForTag("ToneItem").size() > 0));
        assertEquals("Failed to download file:missing.mp3", ShadowLog.getLogsForTag("ToneItem").get(0).msg);
        assertFalse(missing.isFileDownloaded());
        assertEquals(R.drawable.play_dim, missing.buttonImageDrawable);
    }

    @Test
    public void listPreviewPlaysPausesAndSwitchesRows() throws Exception {
        RecyclerView list = Phone.launch().findViewById(R.id.recycler_view);
        // Both rows must be playable before the taps; otherwise a tap would only show the wait
        // toast.
        assertTrue(Phone.runUntil(() -> imageOf(row(list, 0).findViewById(R.id.playButton)) == R.drawable.play
                && imageOf(row(list, 1).findViewById(R.id.playButton)) == R.drawable.play));

        row(list, 0).findViewById(R.id.playButton).performClick();
        assertEquals(R.drawable.pause, imageOf(row(list, 0).findViewById(R.id.playButton)));
        ProgressBar bar = row(list, 0).findViewById(R.id.playProgressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Lets time-based work on the main looper run for three seconds, after which the bar is
        // expected above 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((ProgressBar) row(list, 0).findViewById(R.id.playProgressBar)).getProgress() > 0);

        row(list, 0).findViewById(R.id.playButton).performClick();
        assertEquals(R.drawable.play, imageOf(row(list, 0).findViewById(R.id.playButton)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.playProgressBar).getVisibility());

        // Starting row 0 and then row 1 should stop row 0, so its icon returns to play and its bar
        // hides, while row 1 shows pause and a visible bar.
        row(list, 0).findViewById(R.id.playButton).performClick();
        row(list, 1).findViewById(R.id.playButton).performClick();
        assertEquals(R.drawable.play, imageOf(row(list, 0).findViewById(R.id.playButton)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.playProgressBar).getVisibility());
        assertEquals(R.drawable.pause, imageOf(row(list, 1).findViewById(R.id.playButton)));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.playProgressBar).getVisibility());
    }

    @Test
    public void tapBeforeTheDownloadOnlyAsksToWait() throws Exception {
        RecyclerView list = Phone.launch().findViewById(R.id.recycler_view);
        // The cached file is removed after launch; the tap is then expected to show only the wait
        // toast and keep the bar hidden.
        new File(MyApplication.getInstance().cacheDir, "tone01.mp3").delete();

        row(list, 0).findViewById(R.id.playButton).performClick();
        assertEquals("Downloading Please Wait...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.playProgressBar).getVisibility());
    }

    @Test
    public void detailScreenDownloadsShowsAndPlaysItsTone() throws Exception {
        Phone.launch();
        Intent intent = new Intent().putExtra(DetailActivity.ARG_ITEM_ID, "tone40");
        // Only created at first, so the name and the dimmed icon are checked before the screen
        // starts. Start, resume and visible follow, and the icon is expected to turn to play once
        // tone40 downloads.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).create();
        Activity detail = controller.get();
        View play = detail.findViewById(R.id.playButton);
        assertEquals("Maqam Rast 4", ((TextView) detail.findViewById(R.id.ringtone_name_textview)).getText().toString());
        assertEquals(R.drawable.play_dim, imageOf(play));

        controller.start().resume().visible();
        assertTrue(Phone.runUntil(() -> imageOf(play) == R.drawable.play));
        play.performClick();
        assertEquals(R.drawable.pause, imageOf(play));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.playProgressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((ProgressBar) detail.findViewById(R.id.playProgressBar)).getProgress() > 0);
        play.performClick();
        assertEquals(R.drawable.play, imageOf(play));
        assertEquals(View.GONE, detail.findViewById(R.id.playProgressBar).getVisibility());
    }

    @Test
    public void detailScreenToneThePhoneCannotDecodeIsDownloadedAgain() throws Exception {
        // With no decodable media, tapping play should leave the play icon and a hidden bar and
        // mark tone01 as not downloaded. The tone should then download again within runUntil's
        // limit.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        Phone.launch();
        Ringtone tone = MainActivity.findItemForID("tone01");
        assertTrue(Phone.runUntil(() -> tone.isFileDownloaded()));
        Activity detail = DetailActionsTest.detailOf("tone01");
        View play = detail.findViewById(R.id.playButton);

        play.performClick();
        assertEquals(R.drawable.play, imageOf(play));
        assertEquals(View.GONE, detail.findViewById(R.id.playProgressBar).getVisibility());
        assertFalse(tone.isFileDownloaded());
        assertTrue(Phone.runUntil(() -> tone.isFileDownloaded()));
    }

    @Test
    public void detailScreenOfAnUnknownIdHidesItsContent() throws Exception {
        Phone.launch();
        Intent intent = new Intent().putExtra(DetailActivity.ARG_ITEM_ID, "no-such-tone");
        // An id with no matching tone should leave contentLayout GONE.
        Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.contentLayout).getVisibility());
    }
}
