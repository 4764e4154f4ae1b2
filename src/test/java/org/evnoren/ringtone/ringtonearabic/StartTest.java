/*
 * Launches the app once and checks its first state: MainActivity on top, 5 stored tokens, a tones
 * cache directory and a temp directory on disk, and tone01 in the first row. It also checks that
 * the list has 55 items and that the view type changes between positions 49 and 50.
 */
package org.evnoren.ringtone.ringtonearabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsWithFreeTokensDirsAndTheRingtoneList() throws Exception {
        Activity activity = Phone.launch();
        MyApplication app = MyApplication.getInstance();

        assertTrue(activity instanceof MainActivity);
        assertEquals(5, app.sharedPreferences.getInt(MyApplication.TOKENS_KEY, 0));
        assertEquals("tones", app.cacheDir.getName());
        assertTrue(app.cacheDir.isDirectory());
        assertTrue(app.tempDir.isDirectory());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Position 0 is laid out by the launch itself, so it is read directly; positions 49 and 50
        // need Phone.row to scroll them into view first.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Oud 1", ((TextView) first.itemView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("tone01.mp3", ((TextView) first.itemView.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals(55, list.getAdapter().getItemCount());
        // the view type that picks recycler_view_item_restricted
        assertEquals(1, list.getChildViewHolder(Phone.row(list, 50)).getItemViewType());
        assertEquals(0, list.getChildViewHolder(Phone.row(list, 49)).getItemViewType());
    }
}
