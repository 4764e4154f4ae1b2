/*
 * Shows one ringtone, looked up by the ID in the launching intent, plays it, and lets the user
 * make it the default ringtone, notification or alarm sound, a contact's ringtone, or share it.
 * onCreate resolves the item through MainActivity.findItemForID and starts a download if the file
 * is missing. It then listens for a local download-complete broadcast to refresh the player views.
 * Each action button checks that the file is ready, then checks permissions with a request code,
 * and onRequestPermissionsResult maps that code back to the same action. Playback state lives on
 * the Ringtone item and updatePlayerView copies it to the views, while a Handler-posted Runnable
 * polls the single MediaPlayer every 100 ms until playback stops.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * An activity showing a single ringtone with playback and actions to
 * set it as ringtone, notification, alarm, contact ringtone or to share it.
 */
public class DetailActivity extends AppCompatActivity {
    /**
     * Intent extra key carrying the ID of the ringtone to show.
     */
    public static final String ARG_ITEM_ID = "item_id";

    enum RingtoneType {
        RINGTONE,
        NOTIFICATION,
        ALARM
    }

    /**
     * String keys for the three dialog-confirmed actions. Being compile-time String constants lets
     * performActionWithDialog use them as switch case labels.
     */
    class MyActions {
        public static final String standard = "standard";
        public static final String notification = "notification";
        public static final String alarm = "alarm";
    }



    /**
     * 400 identifies the contact picker result in onActivityResult. 401 to 405 are handed to the
     * permission helpers and come back in onRequestPermissionsResult, so the blocked action can be
     * retried. All six must stay distinct.
     */
    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 400;
    private static final int SpecialContactButton_RequestCODE = 401;
    private static final int AllContactButton_RequestCODE = 402;
    private static final int AlarmButton_RequestCODE = 403;
    private static final int MessageButton_RequestCODE = 404;
    private static final int ShareButton_RequestCODE = 405;

    /**
     * The ringtone shown on this screen.
     */
    private Ringtone mItem;


    /**
     * Alarm stream volume saved just before it is raised to maximum, and written back by
     * releaseMediaPlayer.
     */
    private int originalVolume = 4; //store rings on 4 by default;
    /**
     * Chooses between the two playback paths in CreateMediaPlayerForItem. It starts false and is
     * only read in this class, so playback normally goes through MediaPlayer.create.
     */
    private Boolean shouldUseMaxVolume = false;

    private ImageButton playButton = null;
    private ProgressBar progressBar =  null;

    /**
     * Duration and position in milliseconds from the latest poll, shared by
     * updateProgressOfProgressBar and UpdateTime.
     */
    private int maxTime;
    private int curTime;

    private MediaPlayer mediaPlayer;
    /**
     * Created during construction on the main thread, so UpdateTime runs on the UI thread and may
     * touch the progress bar directly.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The item is always taken from the launching intent.
        mItem = MainActivity.findItemForID(getIntent().getStringExtra(ARG_ITEM_ID));

        setTitle(getString(R.string.app_name));

        playButton = findViewById(R.id.playButton);
        progressBar = findViewById(R.id.playProgressBar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButtonClicked(v);
            }
        });

        if (mItem != null) {
            // The download completes later; its completion arrives as the broadcast handled by
            // mMessageReceiver, which refreshes the views.
            if (!mItem.isFileDownloaded()) {
                mItem.download();
            }

            TextView view = findViewById(R.id.ringtone_name_textview);
            view.setText(mItem.getName());
            // The item object comes from MainActivity and is shared, so its status is reset before
            // the views are drawn from it.
            mItem.resetStatus();
            updatePlayerView();

            //show the contentLayout view only when an item was found
            View contentLayout = findViewById(R.id.contentLayout);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            View contentLayout = findViewById(R.id.contentLayout);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
        }



        // Buttons get listeners only when an item exists, because every handler dereferences
        // mItem.
        if (mItem != null) {
            setupButtonActions();
        }

        AdView adView = findViewById(R.id.admobMRView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);

        // Registered on the application's LocalBroadcastManager. onDestroy must unregister from
        // that same instance, or the receiver outlives the activity.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter(MyApplication.DOWNLOAD_COMPLETE_NOTIFICATION));

    }

    @Override
    public void onDestroy(){
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        // Releasing here stops playback and, when max volume was used, puts the alarm volume back
        // before the activity goes.
        releaseMediaPlayer();
        super.onDestroy();
    }

    /**
     * Matches the downloaded item with ==, so it relies on findItemForID returning the same shared
     * object for the same ID that onCreate received.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String itemIDForFile = intent.getStringExtra(MyApplication.DOWNLOADED_ITEM_ID_KEY);
            Ringtone ringtone = MainActivity.findItemForID(itemIDForFile);
            if (ringtone == mItem) {
                updatePlayerView();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // CLEAR_TOP with SINGLE_TOP brings an existing parent instance to the front instead of
            // stacking a new one.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Each handler first checks that getFile() is non-null and shows a download-in-progress toast
     * otherwise. Only then does it check permissions or ask for confirmation.
     */
    private void setupButtonActions() {


        final Button standardButton = findViewById(R.id.standardButton);
        standardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.getFile() == null) {
                    Toast.makeText(DetailActivity.this, R.string.download_in_progress, Toast.LENGTH_SHORT).show();
                }
                else {
                    performActionWithDialog(MyActions.standard);
                }


            }
        });

        final Button contactButton = findViewById(R.id.contactButton);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.getFile() == null) {
                    Toast.makeText(DetailActivity.this, R.string.download_in_progress, Toast.LENGTH_SHORT).show();
                }
                else {

                    // The check receives code 401. If permissions are granted later,
                    // onRequestPermissionsResult opens the contact chooser itself.
                    if (!MyApplication.getInstance().hasAllRequiredPermissions(DetailActivity.this, SpecialContactButton_RequestCODE)) {
                        Toast.makeText(MyApplication.getInstance(), R.string.permission_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ShowContactChooser();
                }

            }
        });

        final Button notificationButton = findViewById(R.id.notificationButton);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.getFile() == null) {
                    Toast.makeText(DetailActivity.this, R.string.download_in_progress, Toast.LENGTH_SHORT).show();
                }
                else {
                    performActionWithDialog(MyActions.notification);
                }


            }
        });
        final Button alarmButton = findViewById(R.id.alarmButton);
        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.getFile() == null) {
                    Toast.makeText(DetailActivity.this, R.string.download_in_progress, Toast.LENGTH_SHORT).show();
                }
                else {
                    performActionWithDialog(MyActions.alarm);
                }


            }
        });
        final Button shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.getFile() == null) {
                    Toast.makeText(DetailActivity.this, R.string.download_in_progress, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Sharing needs only external storage access. Code 405 lets
                    // onRequestPermissionsResult call PerformShare after a grant.
                    if (!MyApplication.getInstance().hasExternalStoragePermission(DetailActivity.this, ShareButton_RequestCODE)) {
                        Toast.makeText(MyApplication.getInstance(), R.string.permission_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PerformShare();
                }



            }
        });



    }

    /**
     * Sends the item's media URI as EXTRA_STREAM in an ACTION_SEND intent wrapped in a chooser.
     * Any exception, including one from getFileMediaUri, becomes a long toast with the exception
     * message appended.
     */
    private void PerformShare(){
        try
        {
            Uri uri = mItem.getFileMediaUri();
            // Launch sharing dialog for the audio file
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/mp3");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        }
        catch (Exception e)
        {
            Toast.makeText(DetailActivity.this, getString(R.string.share_failed) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void ShowContactChooser(){
        // The picked contact URI returns to onActivityResult under CONTACT_CHOOSER_ACTIVITY_CODE.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(i, CONTACT_CHOOSER_ACTIVITY_CODE);
    }

    /**
     * Maps the action to its permission request code, checks permissions, then asks the user to
     * confirm. An unknown action returns before any check. The settings permission is checked
     * without a request code, so a denial there has no retry path. For alarm, code 403 is used; if
     * permissions are missing a toast shows, and a later grant for 403 calls this method again
     * with alarm.
     */
    public void performActionWithDialog(String action) {
        int request_code = 0;
        switch (action) {
            case MyActions.standard:
                request_code = AllContactButton_RequestCODE;
                break;
            case MyActions.alarm:
                request_code = AlarmButton_RequestCODE;
                break;
            case MyActions.notification:
                request_code = MessageButton_RequestCODE;
                break;
            default:
                return;

        }
        if (!MyApplication.getInstance().hasSettingsPermission(this)){
            Toast.makeText(MyApplication.getInstance(), R.string.permission_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MyApplication.getInstance().hasAllRequiredPermissions(DetailActivity.this, request_code)) {
            Toast.makeText(MyApplication.getInstance(), R.string.permission_error, Toast.LENGTH_SHORT).show();
            return;
        }


        String title = "";
        String message = "";
        switch(action) {
            case MyActions.standard:
                title = getString(R.string.standard_dialog_title);
                message = getString(R.string.standard_dialog_description);
                break;
            case MyActions.alarm:
                title = getString(R.string.alarm_dialog_title);
                message = getString(R.string.alarm_dialog_description);
                break;
            case MyActions.notification:
                title = getString(R.string.notification_dialog_title);
                message = getString(R.string.notification_dialog_description);
                break;
            default:
                return;

        }
        // The confirm listener switches on the captured action once more to apply the matching
        // setter. The negative button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch(action) {
                            case MyActions.standard:
                                setAsStandardRingtone();
                                break;
                            case MyActions.alarm:
                                setAsAlarmRingtone();
                                break;
                            case MyActions.notification:
                                setAsNotificationRingtone();
                                break;

                        }
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }})
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }


    /**
     * Writes the system default ringtone through RingtoneManager.setActualDefaultRingtoneUri,
     * which needs the write-settings permission checked in performActionWithDialog. Failures
     * become a toast carrying the exception message.
     */
    public void setAsStandardRingtone()
    {
        try
        {
            Uri uri = mItem.getFileMediaUri();
            // Set the setting to the given URI
            RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(DetailActivity.this, R.string.standard_ringtone_set_ok, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Toast.makeText(DetailActivity.this, getString(R.string.standard_ringtone_setting_failed) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as setAsStandardRingtone, but for the TYPE_NOTIFICATION default.
     */
    public void setAsNotificationRingtone()
    {
        try
        {
            Uri uri = mItem.getFileMediaUri();
            // Set the setting to the given URI
            RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION, uri);
            Toast.makeText(DetailActivity.this, R.string.notification_ringtone_set_ok, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Toast.makeText(DetailActivity.this, getString(R.string.notification_ringtone_setting_failed) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as setAsStandardRingtone, but for the TYPE_ALARM default.
     */
    public void setAsAlarmRingtone()
    {
        try
        {
            Uri uri = mItem.getFileMediaUri();
            // Set the setting to the given URI
            RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_ALARM, uri);
            Toast.makeText(DetailActivity.this, R.string.alarm_ringtone_set_ok, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Toast.makeText(DetailActivity.this, getString(R.string.alarm_ringtone_setting_failed) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Copies the item's visibility and icon fields to the views. Callers update those fields
     * first, then call this.
     */
    private void updatePlayerView() {
        progressBar.setVisibility(mItem.progressBarVisibility);
        playButton.setImageResource(mItem.buttonImageDrawable);
    }

    /**
     * Does nothing until the file is downloaded. With no player, one is created and started. A
     * playing player is paused, and a paused one restarts from the beginning. The views are then
     * redrawn, and polling starts only if a player exists.
     */
    private void playButtonClicked(View v){
        if (!mItem.isFileDownloaded()) {
            return;
        }
        if (mediaPlayer == null) {
            CreateMediaPlayerForItem(mItem);
        }
        else {
            if (mediaPlayer.isPlaying()) {
                // Pausing also resets progress to 0, and the next tap seeks to 0, so this acts as
                // a stop.
                pauseMediaplayerForItem(mItem);
            }
            else {
                restartMediaplayerForItem(mItem);
            }
        }
        updatePlayerView();
        // The player can still be null here when CreateMediaPlayerForItem failed and asked for a
        // redownload.
        if (mediaPlayer != null) {
            updateProgressOfProgressBar();
        }
    }



    private void pauseMediaplayerForItem(Ringtone item){
        mediaPlayer.pause();
        item.progress = 0;
        item.progressBarVisibility = View.GONE;
        item.buttonImageDrawable = R.drawable.play;
    }

    private void restartMediaplayerForItem(Ringtone item){
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        item.progress = 0;
        item.progressBarVisibility = View.VISIBLE;
        item.buttonImageDrawable = R.drawable.pause;
    }

    private void CreateMediaPlayerForItem(Ringtone item){
        // Any earlier player is released first, so at most one player exists and a raised alarm
        // volume is restored.
        releaseMediaPlayer();

        String fileName = item.getFilename();
        File cacheDir = MyApplication.getInstance().cacheDir;
        // The path is cacheDir plus the filename, parsed below as a Uri from a plain path with no
        // scheme.
        File file = new File(cacheDir + "/" + fileName);


        if (!shouldUseMaxVolume) {
            mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.parse(file.toString()));
        }
        else {
            // play on the alarm stream at its maximum volume, remembering the previous volume
            AudioManager audioManager = (AudioManager)MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

            // The current alarm volume is saved before it is raised, so releaseMediaPlayer can
            // restore it.
            int maxSystemVolumeSettingForType = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM,
                    maxSystemVolumeSettingForType,
                    0);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            try
            {
                mediaPlayer.setDataSource(MyApplication.getInstance(), Uri.parse(file.toString()));
                mediaPlayer.prepare();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Releasing sets mediaPlayer to null and restores the volume, so control falls
                // into the redownload branch below.
                releaseMediaPlayer();
            }

        }

        // check null pointer, if downloaded one has gone wrong
        if (mediaPlayer == null) {
            // The item's status fields are left unchanged, so the button keeps its previous icon.
            item.redownload();
            return;
        }
        mediaPlayer.seekTo(0);
        mediaPlayer.start();

        item.progress = 0;
        item.progressBarVisibility = View.VISIBLE;
        item.buttonImageDrawable = R.drawable.pause;
    }
    /**
     * Safe to call repeatedly because of the null check. The volume is restored only when a player
     * existed and max volume mode is on.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (shouldUseMaxVolume) {
                AudioManager audioManager = (AudioManager)MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(
                        AudioManager.STREAM_ALARM,
                        originalVolume,
                        0);
            }
        }
    }
    // Updates the progress bar while playing, rescheduling itself on the handler
    Runnable UpdateTime = new Runnable() {

        @Override
        public void run() {

            // Polling stops once the player is gone or no longer playing, which includes natural
            // completion and pause. The item status is then reset and the views redrawn. For
            // example, with position 1500 and duration 6000 on a bar of max 100, progress is 0.25
            // times 100, which is 25.
            if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                maxTime = mediaPlayer.getDuration();
                curTime = mediaPlayer.getCurrentPosition();
                int progress = (int) (((float)curTime /maxTime) * progressBar.getMax());
                progressBar.setProgress(progress);
                handler.postDelayed(this, 100); // Looping after 0.1 second delay
            }
            else {
                mItem.resetStatus();
                updatePlayerView();
            }
        }

    };

    /**
     * Fixes the bar maximum at 100, shows the current fraction at once, then starts the UpdateTime
     * loop.
     */
    public void updateProgressOfProgressBar() {
        progressBar.setMax(100);
        maxTime = mediaPlayer.getDuration();
        curTime = mediaPlayer.getCurrentPosition();
        int progress = (int) (((float)curTime /maxTime) * progressBar.getMax());
        progressBar.setProgress(progress);
        handler.post(UpdateTime);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a successful contact pick is handled. A cancelled picker or any other request code
        // is ignored.
        if (reqCode == CONTACT_CHOOSER_ACTIVITY_CODE && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            setAsSelectedContactRingtone(contactData);

        }

    }

    /**
     * Queries the picked contact URI for its ID and display name from the first row, then builds a
     * Contacts URI for that ID. It writes the item's media URI string to CUSTOM_RINGTONE there.
     * Any exception, such as an empty cursor or a failed update, is shown as a toast.
     */
    public void setAsSelectedContactRingtone(Uri contactData){

        Cursor contacts = null;
        try
        {
            String lookupKey = contactData.getLastPathSegment();
            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER };
            contacts = getContentResolver().query(contactData, projection, null, null, null);
            contacts.moveToFirst();
            String contactId =contacts.getString(contacts.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String contactName =contacts.getString(contacts.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            Uri updateUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            contacts.close();

            // the new ringtone URI
            Uri newRingtoneUri = mItem.getFileMediaUri();

            ContentValues values = new ContentValues();
            // The last path segment of the picked URI is stored under RAW_CONTACT_ID alongside the
            // ringtone value.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, lookupKey);
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newRingtoneUri.toString());

            // where clause to select for the contact ID
            String where = ContactsContract.Contacts._ID + "=" + contactId;

            // update the database
            getContentResolver().update(updateUri, values, where, null);

            Toast.makeText(DetailActivity.this, getString(R.string.ringtone_assigned_to_contact) +contactName,Toast.LENGTH_SHORT).show();

        }
        catch (Exception e)
        {
            // The cursor is closed here because an exception before the earlier close skips it.
            if (contacts != null) {
                contacts.close();
            }
            Toast.makeText(DetailActivity.this, e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    // deal with the permissions
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code replays the action that asked for permission, and only when every
        // requested permission was granted.
        switch (requestCode) {
            case SpecialContactButton_RequestCODE: {
                if (arePermissionsGranted(grantResults)) {
                    ShowContactChooser();
                }
                break;
            }

            case AlarmButton_RequestCODE: {
                if (arePermissionsGranted(grantResults)) {
                    performActionWithDialog(MyActions.alarm);
                }
                break;
            }

            case AllContactButton_RequestCODE: {
                if (arePermissionsGranted(grantResults)) {
                    performActionWithDialog(MyActions.standard);
                }
                break;
            }

            case MessageButton_RequestCODE: {
                if (arePermissionsGranted(grantResults)) {
                    performActionWithDialog(MyActions.notification);
                }
                break;
            }

            case ShareButton_RequestCODE: {
                if (arePermissionsGranted(grantResults)) {
                    PerformShare();
                }
                break;
            }
        }
    }

    /**
     * Returns true only for one to four results that are all PERMISSION_GRANTED. An empty array,
     * as from a cancelled request, or more than four results gives false. For example, {GRANTED,
     * DENIED} matches no branch and returns false.
     */
    private boolean arePermissionsGranted(@NonNull int[] grantResults) {
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return true;
        }else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                return true;
        }else if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                return true;
        }else if (grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                return true;
        }
        return false;
    }
}
