/*
 * Launches the app through its launcher intent and waits until tone01 has finished downloading. It
 * then prints the activity's title and class and the stored token count, which reads as 0 if the
 * key is absent. Last, it prints one line for each row the list currently has laid out, with its
 * title, description and download state.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README): runs the app in Robolectric, its host here, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Activity activity = Phone.launch();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Phone.runUntil(() -> MainActivity.findItemForID("tone01").isFileDownloaded());
        System.out.println(activity.getTitle() + " (" + activity.getClass().getSimpleName() + "), tokens: "
                + MyApplication.getInstance().sharedPreferences.getInt(MyApplication.TOKENS_KEY, 0));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Child index and adapter position differ once the list scrolls, so each row's view is
            // mapped back to its item through getChildAdapterPosition.
            Ringtone ringtone = MainActivity.getInstance().mRecyclerViewItems.get(list.getChildAdapterPosition(row));
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitle)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.tvDescription)).getText()
                    + (ringtone.isFileDownloaded() ? "  downloaded" : "  downloading"));
        }
    }
}
