/*
 * Shows a list of ringtones, read from a bundled raw JSON resource, in a RecyclerView, and runs
 * the ad flow around it: a banner at the bottom, an interstitial driven from onResume by a static
 * counter, and a rewarded video that adds tokens. onCreate builds the list and marks every item
 * past the first freeItemsCount as restricted in the shared preferences owned by MyApplication. It
 * then records how the activity was launched and starts loading the ads. Token balances live in
 * those preferences under MyApplication.TOKENS_KEY: onPrepareOptionsMenu reads them into
 * availableTokens, and onRewarded adds to them and then calls refreshTokens to redraw the menu.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Set to the newest instance in onCreate; getInstance and findItemForID read it, so both see
     * null before the first onCreate runs.
     */
    public static MainActivity mainActivity;
    /**
     * Set to true only for a ringtone-picker launch; a launch with a null action leaves whatever
     * value an earlier instance in this process stored.
     */
    public static Boolean amICalledFromExternalApps = false;
    public static Activity activityCalledFromExternalApps = null;
    /**
     * Static, so the count survives activity recreation within the process. It is raised on every
     * showInterstitialIfNecessary call, reset to 0 when an interstitial shows, and lowered when a
     * rewarded video shows.
     */
    public static int counterForInterstitial = 1;
    public final int interstitialShouldShowAfterCount = 3;
    public List<Ringtone> mRecyclerViewItems = new ArrayList<Ringtone>();
    /**
     * Items at index 50 and above get a restricted flag in setupRestrictedItems; items below that
     * index never get one.
     */
    public int freeItemsCount = 50;
    InterstitialAd mInterstitialAd;
    MenuItem tokenMenuItem;
    /**
     * Cached from preferences in onPrepareOptionsMenu; onOptionsItemSelected relies on that cached
     * value.
     */
    int availableTokens;
    private RecyclerView mRecyclerView;
    private RewardedVideoAd mRewardedVideoAd;
    private AdView adView;
    private FrameLayout adContainerView;

    public static synchronized MainActivity getInstance() {
        return mainActivity;
    }

    /**
     * Replaces any earlier interstitial object; loading is asynchronous, so isLoaded stays false
     * until the request finishes.
     */
    public void createAndLoadInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Example with the counter at 3: if no ad is loaded yet, a load starts, the counter becomes 4
     * and false is returned; on the next call an ad that has finished loading is shown, the
     * counter becomes 0 and then 1, and true is returned.
     */
    public Boolean showInterstitialIfNecessary() {
        Boolean returnValue = false;
        if (counterForInterstitial >= interstitialShouldShowAfterCount) {
            if (mInterstitialAd == null) {
                createAndLoadInterstitial();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                returnValue = true;
                counterForInterstitial = 0;
            } else {
                createAndLoadInterstitial();
            }
        }
        counterForInterstitial++;
        return returnValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the list is built, so static lookups through getInstance reach this
        // instance's list.
        mainActivity = this;
        setContentView(R.layout.activity_main);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mRecyclerLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mRecyclerLayoutManager);
        // The list must be filled before setupRestrictedItems indexes into it and before the
        // adapter below receives it.
        addMenuItemsFromJson();
        setupRestrictedItems();
        // The adapter gets this same list object rather than a snapshot of it.
        RecyclerViewAdapter mRecyclerAdapter = new RecyclerViewAdapter(this, mRecyclerViewItems);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // A null action is a plain launch; only ACTION_RINGTONE_PICKER, compared without regard to
        // case, sets picker mode; every branch records this activity for other classes.
        String action = getIntent().getAction();
        if (action == null) {
            activityCalledFromExternalApps = this;
        } else if (action.equalsIgnoreCase(RingtoneManager.ACTION_RINGTONE_PICKER)) {
            amICalledFromExternalApps = true;
            activityCalledFromExternalApps = this;
        } else {
            amICalledFromExternalApps = false;
            activityCalledFromExternalApps = this;
        }
        // Get an instance of the Rewarded video
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Set the listener
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Requested after the listener is attached, so the load callbacks and onRewarded reach
        // this activity.
        loadRewardedVideoAd();
        loadBanner();
    }

    /**
     * Expects a JSON array of objects, each with "id" and "name"; the sound file name comes from
     * the id, so id "12" gives "12.mp3". On a read or parse error the exception is logged, and
     * items added before the failure stay in the list.
     */
    private void addMenuItemsFromJson() {

        try {
            String jsonDataString = readJsonDataFromFile();
            JSONArray menuItemsJsonArray = new JSONArray(jsonDataString);

            for (int i = 0; i < menuItemsJsonArray.length(); i++) {

                JSONObject menuItemObject = menuItemsJsonArray.getJSONObject(i);

                String id = menuItemObject.getString("id");
                String name = menuItemObject.getString("name");
                String fileName = id + ".mp3";

                Ringtone ringtoneItem = new Ringtone(id, name, fileName);
                mRecyclerViewItems.add(ringtoneItem);
            }

        } catch (IOException | JSONException e) {
            Log.e(MainActivity.class.getName(), "Unable to parse JSON file.", e);
        }
    }

    /**
     * Keys in preferences are the item ids. A false flag is written only when the key is absent,
     * so a value already stored for an item is never overwritten. When the list has 50 or fewer
     * items, the loop body never runs.
     */
    private void setupRestrictedItems() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().sharedPreferences;

        for (int i = freeItemsCount; i < mRecyclerViewItems.size(); i++) {
            Ringtone item = mRecyclerViewItems.get(i);

            if (!sharedPreferences.contains(item.getId())) {
                sharedPreferences.edit().putBoolean(item.getId(), false).apply();
            }
        }
    }

    /**
     * Lines are joined without separators; JSON tolerates this because line breaks between tokens
     * are only whitespace.
     */
    private String readJsonDataFromFile() throws IOException {
        InputStream inputStream = null;
        StringBuilder builder = new StringBuilder();
        try {
            inputStream = getResources().openRawResource(R.raw.data);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = null;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return new String(builder);
    }

    /**
     * Linear search by id that returns the matching item, or null when no item matches; it needs
     * getInstance to be non-null.
     */
    public static Ringtone findItemForID(String id) {
        Ringtone retValue = null;

        for (Ringtone item :
                MainActivity.getInstance().mRecyclerViewItems) {
            if (item instanceof Ringtone) {
                retValue = item;
                if (retValue.getId().equals(id)) {
                    break;
                } else {
                    retValue = null;
                }
            }
        }
        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Kept so onPrepareOptionsMenu can rewrite its title with the current balance.
        tokenMenuItem = menu.findItem(R.id.menu_tokens);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_tokens) {
            // The dialog appears only when the cached balance is zero; with tokens left, a tap
            // does nothing but still consumes the event.
            if (availableTokens == 0) {

                new AwesomeSuccessDialog(this)
                        .setTitle(R.string.out_of_tokens_title)
                        .setMessage(R.string.win_tokens_message)
                        .setColoredCircle(R.color.dialogInfoBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(true)
                        .setPositiveButtonText(getString(R.string.button_ok))
                        .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonClick(new Closure() {
                            @Override
                            public void exec() {
                                // When no rewarded video is ready, a new load starts and the user
                                // is told to try later instead of being shown the ad.
                                if (!showRewardedVideoAd()) {
                                    loadRewardedVideoAd();
                                    Toast.makeText(MainActivity.this, R.string.rewarded_video_not_available, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButtonText(getString(R.string.button_cancel))
                        .setNegativeButtonbackgroundColor(R.color.dialogNoticeBackgroundColor)
                        .setNegativeButtonClick(new Closure() {
                            @Override
                            public void exec() {
                            }
                        })
                        .show();
            }
            return true;
        } else if (id == R.id.privacy_webview) {
            Intent intent = new Intent(this, PrivacyPolicy.class);
            startActivity(intent);
            return true;
        }

        // Every other menu item is also reported as handled.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //This method is called every time the menu is opened. So it's a good place to check the token availability.
        if (tokenMenuItem != null) {
            // The default of freeTokens applies only if the key is missing; MyApplication normally
            // seeds it. The title becomes tokens_title followed directly by the count, so a count
            // of 5 is appended as "5".
            availableTokens = MyApplication.getInstance().sharedPreferences.getInt(MyApplication.TOKENS_KEY,
                    MyApplication.freeTokens);
            tokenMenuItem.setTitle(getString(R.string.tokens_title) + availableTokens);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shakes the token item's view when it is on screen, then invalidates the menu so
     * onPrepareOptionsMenu reads the new balance from preferences.
     */
    public void refreshTokens() {
        View menuItemView = findViewById(R.id.menu_tokens);
        if (menuItemView != null) {
            menuItemView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
        invalidateOptionsMenu();
    }

    /**
     * Starts loading before the dialog opens, so the video has the dialog's lifetime to become
     * ready before OK is tapped.
     */
    public void showRewardedVideoPrompt() {
        if (!mRewardedVideoAd.isLoaded()) {
            loadRewardedVideoAd();
        }

        new AwesomeSuccessDialog(this)
                .setTitle(R.string.out_of_tokens_title)
                .setMessage(R.string.win_tokens_message)
                .setColoredCircle(R.color.dialogInfoBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                .setCancelable(true)
                .setPositiveButtonText(getString(R.string.button_ok))
                .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        if (!showRewardedVideoAd()) {
                            loadRewardedVideoAd();
                            Toast.makeText(MainActivity.this, R.string.rewarded_video_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButtonText(getString(R.string.button_cancel))
                .setNegativeButtonbackgroundColor(R.color.dialogNoticeBackgroundColor)
                .setNegativeButtonClick(new Closure() {
                    @Override
                    public void exec() {
                    }
                })
                .show();
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded_id),
                new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
    }

    /**
     * Lowering the counter means a rewarded video pushes the next interstitial back by one
     * onResume call.
     */
    private boolean showRewardedVideoAd() {
        boolean returnValue = false;
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            counterForInterstitial--;
            returnValue = true;
        }
        return returnValue;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Reward the user.
        rewardUserWithAmount(reward.getAmount());
    }

    /**
     * Reads the stored balance, adds the reward and writes the sum back; a stored 2 with a reward
     * of 3 writes 5.
     */
    private void rewardUserWithAmount(int rewardAmount) {
        SharedPreferences sharedPreferences = MyApplication.getInstance().sharedPreferences;
        int currTokens = sharedPreferences.getInt(MyApplication.TOKENS_KEY, MyApplication.freeTokens);
        int newTokens = currTokens + rewardAmount;
        sharedPreferences.edit().putInt(MyApplication.TOKENS_KEY, newTokens).apply();
        refreshTokens();
    }


    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onResume() {
        // Each resume counts toward the interstitial threshold.
        mRewardedVideoAd.resume(this);
        super.onResume();
        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
        showInterstitialIfNecessary();
    }

    @Override
    public void onPause() {
        // The rewarded ad and the banner are paused before the activity's own pause.
        mRewardedVideoAd.pause(this);
        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad objects are released before the activity is torn down.
        mRewardedVideoAd.destroy(this);
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Clearing the container first leaves this AdView as its only child. The size is set before
     * loadAd, since the ad request needs it.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));

        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adView.loadAd(adRequest);
    }

    /* Determine the screen width to use for the ad width. */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units, truncated: 1080 px at density 2.75 gives
        // 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
