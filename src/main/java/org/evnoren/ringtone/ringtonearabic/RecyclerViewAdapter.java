/*
 * Lists ringtones in a RecyclerView, using a normal or restricted row layout per item according to
 * a boolean stored in shared preferences under the item's ID, and lets the user preview each tone
 * through one shared MediaPlayer. A play-button click goes through buttonClicked, which creates,
 * pauses or restarts the player and sets display fields on the clicked and previously clicked
 * Ringtone. It then asks for those rows to be rebound, and binding copies the fields into the
 * views. For the playing row, binding starts the UpdateTime loop that moves its progress bar every
 * 100 ms. Unlocking a restricted row spends one token kept in preferences. A local broadcast sent
 * by Ringtone.download makes the finished item's row rebind.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for rows whose ID reads as unlocked in preferences.
     */
    private static final int ITEM_VIEW_TYPE = 0;
    /**
     * View type for rows whose ID has false stored in preferences; these get the restricted layout
     * and cost a token to open.
     */
    private static final int ITEM_VIEW_TYPE_RESTRICTED = 1;
    private final List<Ringtone> mRecyclerViewItems;
    private final MainActivity mainActivity;
    /**
     * Holds the per-item unlock flags keyed by item ID and the token count under
     * MyApplication.TOKENS_KEY.
     */
    private final SharedPreferences sharedPreferences = MyApplication.getInstance().sharedPreferences;
    /**
     * The only player for all rows; it is null when nothing is loaded. CreateMediaPlayerForItem
     * assigns it and releaseMediaPlayer sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Static, so it outlives a single adapter instance; the item that last got playback, used to
     * tell a repeat click (pause or restart) from a click on another row.
     */
    private static Ringtone prevToneItemClicked;
    /**
     * Alarm-stream volume captured before raising it to maximum and restored by
     * releaseMediaPlayer; 3 is used until the first capture.
     */
    private int originalVolume = 3;
    private Boolean shouldUseMaxVolume = false;
    /**
     * Progress bar of the row currently playing, set during binding; UpdateTime and
     * updateProgressOfCurrentProgressBar write to it.
     */
    private ProgressBar currProgressBar = null;
    private Handler handler = new Handler();

    private int curTime;
    private int maxTime;
    /**
     * Polls the player while it plays and scales position over duration to the bar's maximum, e.g.
     * 1500 ms of 6000 ms with a max of 100 gives 25. Once playback stops, by ending or by a pause,
     * it resets the last clicked item, rebinds its row and does not repost, which ends the loop.
     */
    Runnable UpdateTime = new Runnable() {
        public void run() {
            // If MediaPlayer is not playing, reset all fields and return.
            if (mediaPlayer == null || ! mediaPlayer.isPlaying()) {
                prevToneItemClicked.resetStatus();
                notifyItemChanged(prevToneItemClicked.positionInList);
                return;
            }
            maxTime = mediaPlayer.getDuration();
            curTime = mediaPlayer.getCurrentPosition();
            // The float cast avoids integer division, which would give 0 until the very end of
            // playback.
            int progressValue = (int)(((float)curTime/ maxTime)*currProgressBar.getMax());
            currProgressBar.setProgress(progressValue);
            // The loop continues only through this repost.
            handler.postDelayed(this, 100);
        }
    };

    // constructor for recycler view adapter class
    public RecyclerViewAdapter(MainActivity ma, List<Ringtone> items) {
        mainActivity = ma;
        mRecyclerViewItems = items;

        // Receives the download-complete broadcasts sent by Ringtone.download; the registration is
        // removed again in onDetachedFromRecyclerView.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter(MyApplication.DOWNLOAD_COMPLETE_NOTIFICATION));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        String itemID = mRecyclerViewItems.get(position).getId();

        // A missing key defaults to true, so an item counts as unlocked unless false has been
        // stored for its ID.
        Boolean isItemUnlocked = sharedPreferences.getBoolean(itemID, true);
        if (isItemUnlocked) {
            return ITEM_VIEW_TYPE;
        } else {
            return ITEM_VIEW_TYPE_RESTRICTED;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        View itemView;
        // Any type other than ITEM_VIEW_TYPE gets the restricted layout.
        if (viewType != ITEM_VIEW_TYPE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_restricted, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item, parent, false);
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int positionInList) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // get the data model for position
        final Ringtone item = mRecyclerViewItems.get(positionInList);

        // Records the row index on the model so later clicks and download broadcasts can rebind by
        // position.
        item.positionInList = positionInList;
        // Binding triggers the download for missing files; download returns early if the file is
        // cached, and its completion broadcast rebinds this row.
        if (! item.isFileDownloaded()) {
            item.download();
        }
        itemHolder.title.setText(item.getName()); // set the text to the textview inside the CardView xml
        itemHolder.description.setText(item.getFilename());  // set the text to the textview inside the CardView xml
        // Only the playing item has a visible bar. Its bar becomes currProgressBar, and any
        // pending UpdateTime post is removed before a new one so only one loop runs. Every other
        // row is reset to idle, which also switches its icon from dim to play once its file
        // exists.
        if (item.progressBarVisibility==View.VISIBLE) {
            currProgressBar =  itemHolder.progressBar; //progress bar should be unique for each cardviews, so need a global variable to transfer the value to the listener
            handler.removeCallbacks(UpdateTime);
            handler.post(UpdateTime);
        } else {
            item.resetStatus();
        }
        itemHolder.progressBar.setVisibility(item.progressBarVisibility);
        itemHolder.playButton.setTag(item);
        itemHolder.playButton.setImageResource(item.buttonImageDrawable);
        itemHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClicked(view);
            }
        });

        // Captured by the click listeners below, so they act on the type as it was at this bind.
        final int itemViewType = getItemViewType(positionInList);

        // In picker mode the row shows a select button that returns the tone's media URI to the
        // calling activity; otherwise tapping the row opens DetailActivity.
        if (MainActivity.amICalledFromExternalApps) {
            itemHolder.selectRingToneButton.setVisibility(View.VISIBLE);
            itemHolder.selectRingToneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!item.isFileDownloaded()) {
                        Toast.makeText(MyApplication.getInstance(), " Downloading...\n Please Select Another",Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // A token is spent here, before the permission check, so a permission failure
                    // afterwards still leaves the item unlocked.
                    if (itemViewType == ITEM_VIEW_TYPE_RESTRICTED) {
                        if (!releaseRestrictedItemWithID(item.getId())) {
                            return;
                        }
                    }

                    if(!MyApplication.getInstance().hasAllRequiredPermissions(MainActivity.getInstance(), MyApplication.defaultPermissionCode)){
                        Toast.makeText(MyApplication.getInstance(), "Permissions Error...\n Please grant all required permissions",Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // getFileMediaUri copies the cached file to external storage and registers it
                    // with MediaStore; it returns null on failure, and that null is then put into
                    // the result.
                    Uri uri = item.getFileMediaUri();
                    Intent intent = new Intent();
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
                    MainActivity.activityCalledFromExternalApps.setResult(Activity.RESULT_OK, intent);
                    // The picker flag is cleared before finishing, so later binds show normal
                    // rows.
                    MainActivity.amICalledFromExternalApps = false;
                    MainActivity.activityCalledFromExternalApps.finish();

                }
            });
        } else {
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemViewType == ITEM_VIEW_TYPE_RESTRICTED) {
                        if (!releaseRestrictedItemWithID(item.getId())) {
                            return;
                        }
                    }


                    Intent intent = new Intent(MainActivity.getInstance(), DetailActivity.class);
                    intent.putExtra(DetailActivity.ARG_ITEM_ID, item.getId());
                    MainActivity.getInstance().startActivity(intent);
                }
            });
        }

    }

    /**
     * Reads the token count, defaulting to MyApplication.freeTokens. With none left it shows the
     * rewarded-video prompt on API 23 and above and returns false. Otherwise it stores one token
     * fewer, stores true under the ID (the value getItemViewType treats as unlocked), refreshes
     * the token display and returns true; e.g. 2 tokens leave 1 stored.
     */
    private boolean releaseRestrictedItemWithID(String id) {
        int tokens = sharedPreferences.getInt(MyApplication.TOKENS_KEY, MyApplication.freeTokens);
        if (tokens <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mainActivity.showRewardedVideoPrompt();
            }
            return false;
        }

        tokens--;
        sharedPreferences.edit().putInt(MyApplication.TOKENS_KEY, tokens).apply();
        sharedPreferences.edit().putBoolean(id, true).apply();

        mainActivity.refreshTokens();
        return true;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String itemID = intent.getStringExtra(MyApplication.DOWNLOADED_ITEM_ID_KEY);
            // Looks the item up through MainActivity; an unknown ID gives null and is ignored. The
            // rebind uses the positionInList recorded at the last bind.
            Ringtone downloadedItem = MainActivity.findItemForID(itemID);

            if (downloadedItem != null) {
                updateItemAtPosition(downloadedItem.positionInList);
            }
        }
    };
    /**
     * Cases: with no player, a player is created for the clicked item. For the same item it pauses
     * if playing, otherwise restarts from the start. For a different item it pauses the old one if
     * playing, then creates a new player, which releases the old one. Afterwards the affected rows
     * are rebound and progress tracking starts.
     */
    private void buttonClicked(View v) {
        // The tag was set to the row's Ringtone in onBindViewHolder.
        Ringtone tag = (Ringtone) (v.getTag()); // here we are getting tag of the button and getting the object from it

        if (!tag.isFileDownloaded()) {
            Toast.makeText(MyApplication.getInstance(), "Downloading Please Wait...", Toast.LENGTH_SHORT).show();
            return;
        }

        // On the first click ever, the clicked item becomes the previous one, so the click is
        // handled as a repeat on the same item.
        if (prevToneItemClicked == null) {
            prevToneItemClicked = tag;
        }
        Boolean isPrevAndCurrentSame = tag.equals(prevToneItemClicked); //checking if the recent button is previous button
        if (mediaPlayer == null) { //if mediaplyer is null means nothing is being played in the device
            CreateMediaPlayerForItem(tag);
        } else {
            if (isPrevAndCurrentSame) { // if previous and current are same, we need pause and resume
                if (mediaPlayer.isPlaying()) { // if mediaplyer is already playing then we needt to make it pause
                    pauseMediaplayerForItem(tag);
                } else { // if mediaplayer is not playing then we need to restart it
                    restartMediaplayerForItem(tag);
                }
            } else { // means we need to create a new media obj for the clicked button and need to pause the previous one
                // first we need to pause the previous one and save the state
                if (mediaPlayer.isPlaying() && prevToneItemClicked != null) { //need to check prevbutton is not null else might cause nullpointer
                    pauseMediaplayerForItem(prevToneItemClicked);
                }
                CreateMediaPlayerForItem(tag); // now need to create a new mediaplayer
            }
        }




        if (prevToneItemClicked == null) {
            prevToneItemClicked = tag;
            isPrevAndCurrentSame = true;
        }

        if (isPrevAndCurrentSame) {
            // we dont really need to update previous item but we are already doing the job so don't need to do anything inside the else
            updateItemAtPosition(tag.positionInList);

        }
        else {
            // The old item is shown idle and rebound, the new one is rebound with its playing
            // state, and then the new one becomes the previous item.
            prevToneItemClicked.resetStatus();
            updateItemAtPosition(prevToneItemClicked.positionInList);
            updateItemAtPosition(tag.positionInList);
            prevToneItemClicked = tag;
        }
        // The player is null when creation failed and a redownload was started instead.
        if (mediaPlayer != null) {
            updateProgressOfCurrentProgressBar();
        }

    }

    public void updateItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    /**
     * The player keeps its position, but the item's display goes to idle with a zero progress
     * value.
     */
    private void pauseMediaplayerForItem(Ringtone ringtone) {
        mediaPlayer.pause();
        ringtone.progress = 0;
        ringtone.progressBarVisibility = View.GONE;
        ringtone.buttonImageDrawable = R.drawable.play;
    }
    /**
     * Always restarts from 0, so a paused tone plays again from the beginning rather than from
     * where it paused.
     */
    private void restartMediaplayerForItem(Ringtone ringtone) {
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        ringtone.progress = 0;
        ringtone.progressBarVisibility = View.VISIBLE;
        ringtone.buttonImageDrawable = R.drawable.pause;
    }
    /**
     * Releases any previous player first. The normal path uses MediaPlayer.create, which yields
     * null on failure. The max-volume path saves the alarm volume, raises it to maximum and
     * prepares a player on the alarm stream, releasing it on any exception. A null player is taken
     * as a bad cached file and triggers a redownload.
     */
    private void CreateMediaPlayerForItem(Ringtone ringtone) {
        releaseMediaPlayer();
        File file = ringtone.getFile();


        if (!this.shouldUseMaxVolume) {
            mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.parse(file.toString())); // now we declare a new media obj

        } else {
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,maxVolume,0);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);



            try {
                mediaPlayer.setDataSource(MyApplication.getInstance(), Uri.parse(file.toString()));
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                releaseMediaPlayer();
            }
        }

        // check null pointer, if downloaded one has gone wrong
        if (mediaPlayer == null) {
            ringtone.redownload();
            return;
        }
        mediaPlayer.seekTo(0); // then using seekto we make sure the song starts from the beginning of the add thast its selecting
        mediaPlayer.start();
        ringtone.progress = 0;
        ringtone.progressBarVisibility = View.VISIBLE;
        ringtone.buttonImageDrawable = R.drawable.pause;
    }

    /**
     * In max-volume mode this restores the saved alarm volume; releasing and nulling the player
     * makes buttonClicked create a new one next time.
     */
    public void releaseMediaPlayer() {
        if (this.shouldUseMaxVolume) {
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fixes the bar's scale at 100, shows the current progress at once and then starts the
     * UpdateTime loop.
     */
    public void updateProgressOfCurrentProgressBar() {
        if (currProgressBar != null) {
            currProgressBar.setMax(100);
            maxTime = mediaPlayer.getDuration();
            curTime = mediaPlayer.getCurrentPosition();
            int progressValue = (int)(((float)curTime/ maxTime)*currProgressBar.getMax());
            currProgressBar.setProgress(progressValue);
            handler.post(UpdateTime);

        }
    }

    // ItemViewHolder class for recyclerview adapter class
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageButton playButton;
        private TextView title;
        private TextView description;
        private ProgressBar progressBar;
        /**
         * Shown only in picker mode during binding.
         */
        private Button selectRingToneButton;


        ItemViewHolder(View view) {
            super(view);
            playButton = view.findViewById(R.id.playButton);
            title = view.findViewById(R.id.tvTitle);
            description = view.findViewById(R.id.tvDescription);
            progressBar = view.findViewById(R.id.playProgressBar);
            selectRingToneButton = view.findViewById(R.id.selectRingtoneButton);
        }
    }
}
