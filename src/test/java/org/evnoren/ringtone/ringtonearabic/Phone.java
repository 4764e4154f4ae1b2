package org.evnoren.ringtone.ringtonearabic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests and the start command do as the phone would: start the app's activities, let it run. */
class Phone {
    /** What the app asks for before it hands a tone to contacts or other apps. */
    static final String[] CONTACTS_AND_STORAGE = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The user grants them, as in the phone's permission prompt. */
    static void grantContactsAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS_AND_STORAGE);
    }

    /** Starts the activity that the manifest names for the intent, as the phone does: in touch mode, so no row takes focus. */
    static Activity start(Intent intent) throws Exception {
        new Instrumentation().setInTouchMode(true);
        // resolveActivity gives null for an intent the manifest does not declare, and this line
        // then throws.
        String activity = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        // setup runs create, start, postCreate, resume and visible, as a phone does before the
        // user sees the screen.
        return Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    static Activity launch() throws Exception {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Runs the main looper until the condition holds (downloads answer from another thread). */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. The sleep lets the download thread
        // work, and idle runs what it posted to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition's last value is returned, and callers assert on it.
        return condition.getAsBoolean();
    }

    /** The row shown at a position of the list, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling does not lay out rows by itself. The idle lets layout run, or the lookup below
        // returns null and throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, such as a toast or a MediaStore change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int imageOf(View button) {
        // The drawable resource the image was created from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }
}
