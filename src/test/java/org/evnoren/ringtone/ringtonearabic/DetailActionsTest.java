/*
 * Drives the detail screen's buttons as a user would and checks the system effect of each: the
 * default ringtone, notification and alarm sounds, a contact's custom ringtone, the share chooser
 * and the up button. Every test first launches the list and waits for tone01 to download, and the
 * rule gives each test an empty MediaStore table. Permission tests either grant the contacts and
 * storage set up front or replay the app's own request with every result granted. Dialogs are
 * confirmed through Phone.confirm, which idles the main looper afterwards.
 */
package org.evnoren.ringtone.ringtonearabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActionsTest {
    @Rule
    public final PhoneMediaStore.Installed mediaStore = new PhoneMediaStore.Installed();

    private Ringtone ringtone;

    @Before
    public void launchTheList() throws Exception {
        Phone.launch();
        ringtone = MainActivity.findItemForID("tone01");
        // runUntil polls for at most 200 rounds of 25 ms, about five seconds, so a stalled
        // download fails here rather than inside a test.
        assertTrue(Phone.runUntil(() -> ringtone.isFileDownloaded()));
    }

    /**
     * Resolved through the manifest and carried through create, start and resume by Phone.start;
     * DownloadPlaybackTest uses it too.
     */
    static Activity detailOf(String id) throws Exception {
        return Phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(DetailActivity.ARG_ITEM_ID, id));
    }

    @Test
    public void buttonsSetThePhoneRingtoneNotificationAndAlarmSound() throws Exception {
        Phone.grantContactsAndStorage();
        Activity detail = detailOf("tone01");
        // Each row pairs a button with the RingtoneManager type it should set and the toast it
        // should show. For example, the second row clicks notificationButton and confirms, then
        // expects TYPE_NOTIFICATION to point at the tone's media URI and
        // notification_ringtone_set_ok to be the latest toast.
        int[][] cases = {{R.id.standardButton, RingtoneManager.TYPE_RINGTONE, R.string.standard_ringtone_set_ok},
                {R.id.notificationButton, RingtoneManager.TYPE_NOTIFICATION, R.string.notification_ringtone_set_ok},
                {R.id.alarmButton, RingtoneManager.TYPE_ALARM, R.string.alarm_ringtone_set_ok}};
        for (int[] action : cases) {
            detail.findViewById(action[0]).performClick();
            Phone.confirm();
            assertEquals(ringtone.getFileMediaUri(), RingtoneManager.getActualDefaultRingtoneUri(detail, action[1]));
            assertEquals(detail.getString(action[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void missingPermissionIsAskedForAndTheDialogFollowsTheGrant() throws Exception {
        Activity detail = detailOf("tone01");
        detail.findViewById(R.id.notificationButton).performClick();
        // Without granted permissions the tap is expected to show permission_error and no dialog
        // at all.
        assertEquals(detail.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Phone.grantContactsAndStorage();
        // Granting in the shadow application alone does not call the activity back. So the last
        // request is answered by hand, with the same request code and PERMISSION_GRANTED for every
        // asked permission, after which the confirm dialog is expected.
        String[] asked = shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode, asked, granted);
        Phone.confirm();
        assertEquals(ringtone.getFileMediaUri(),
                RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void tapBeforeTheDownloadSaysItIsInProgress() throws Exception {
        Phone.grantContactsAndStorage();
        // Built only through create() and never resumed, unlike detailOf; tone40 is not the tone
        // the setup waited for, so the tap is expected to meet it before its download has
        // finished.
        Activity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra(DetailActivity.ARG_ITEM_ID, "tone40")).create().get();
        detail.findViewById(R.id.standardButton).performClick();
        assertEquals(detail.getString(R.string.download_in_progress), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactButtonGivesThePickedContactTheRingtone() throws Exception {
        Phone.grantContactsAndStorage();
        // Contact id 7: the shadow resolver answers queries on exactly this URI with the one-row
        // cursor. That row's display name must end the toast, and this URI must receive the
        // update.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER));
        row.setResults(new Object[][]{{"7", "Amira", 1}});
        ShadowContentResolver contacts = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        contacts.setCursor(contact, row);
        Activity detail = detailOf("tone01");

        detail.findViewById(R.id.contactButton).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());

        // Feeding the contact URI back as the pick result should make the first recorded update
        // write the tone's media URI string into CUSTOM_RINGTONE.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = contacts.getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(ringtone.getFileMediaUri().toString(),
                update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(detail.getString(R.string.ringtone_assigned_to_contact) + "Amira", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonOffersTheToneToOtherApps() throws Exception {
        Phone.grantContactsAndStorage();
        Activity detail = detailOf("tone01");
        detail.findViewById(R.id.shareButton).performClick();

        // The share goes through a chooser, so the ACTION_SEND intent, with type audio/mp3 and the
        // media URI as EXTRA_STREAM, is read out of its EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(ringtone.getFileMediaUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Robolectric's activity manager does not carry out navigateUpTo: this DetailActivity records where it goes. */
    public static class UpRecordingDetailActivity extends DetailActivity {
        /**
         * The last intent passed to navigateUpTo; it stays null until the activity navigates up.
         */
        Intent upIntent;

        @Override
        public boolean navigateUpTo(Intent upIntent) {
            // Records the intent instead of navigating; returning true reports the navigation as
            // done.
            this.upIntent = upIntent;
            return true;
        }
    }

    @Test
    public void upGoesBackToTheList() throws Exception {
        // the recording activity stands where the manifest has DetailActivity, with its parent
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The DetailActivity entry, with its declared parent, is renamed to the subclass and
        // registered, so the parent lookup for the subclass works as it would for DetailActivity.
        ActivityInfo manifestEntry = packageManager.getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), DetailActivity.class), 0);
        manifestEntry.name = UpRecordingDetailActivity.class.getName();
        shadowOf(packageManager).addOrUpdateActivity(manifestEntry);
        UpRecordingDetailActivity detail = Robolectric.buildActivity(UpRecordingDetailActivity.class,
                new Intent().putExtra(DetailActivity.ARG_ITEM_ID, "tone01")).setup().get();
        // The home button should produce an up intent for MainActivity that carries
        // FLAG_ACTIVITY_CLEAR_TOP.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), detail.upIntent.getComponent().getClassName());
        assertTrue((detail.upIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
