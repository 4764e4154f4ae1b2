/*
 * Covers the token rules, ads, the privacy page and the ringtone picker. Tokens live in the app's
 * shared preferences: tests seed them with setTokens before launching and read them back with
 * tokens(), and they read the menu title after idling the main looper. Tapping a locked row or
 * picking a locked tone is expected to cost one token and unlock it; with no tokens left, a dialog
 * offers a rewarded video instead. The picker tests start the activity the manifest names for
 * ACTION_RINGTONE_PICKER and check permissions, download state and the returned MediaStore URI.
 */
package org.evnoren.ringtone.ringtonearabic;

import static org.evnoren.ringtone.ringtonearabic.Phone.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TokensAdsPickerTest {
    @Rule
    public final PhoneMediaStore.Installed mediaStore = new PhoneMediaStore.Installed();

    static void setTokens(int tokens) {
        // apply() updates the in-memory preferences at once, so a launch right after it sees the
        // new count.
        MyApplication.getInstance().sharedPreferences.edit().putInt(MyApplication.TOKENS_KEY, tokens).apply();
    }

    static int tokens() {
        // Defaults to -1 so that a missing key is not mistaken for zero tokens.
        return MyApplication.getInstance().sharedPreferences.getInt(MyApplication.TOKENS_KEY, -1);
    }

    static String tokensMenuTitle(MainActivity main) {
        // The looper is idled first so that work posted to the main thread has run before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.tokenMenuItem.getTitle().toString();
    }

    static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tappingARowOpensItsDetailAndALockedOneCostsAToken() throws Exception {
        MainActivity main = (MainActivity) Phone.launch();
        RecyclerView list = main.findViewById(R.id.recycler_view);

        // Starting from 5 tokens, the free row 0 opens tone01 and leaves 5. The locked row 50
        // opens tone51, leaves 4, shows "Tokens: 4" and turns into view type 0.
        row(list, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tone01", opened.getStringExtra(DetailActivity.ARG_ITEM_ID));
        assertEquals(5, tokens());

        row(list, 50).performClick();
        assertEquals("tone51", shadowOf(main).getNextStartedActivity().getStringExtra(DetailActivity.ARG_ITEM_ID));
        assertEquals(4, tokens());
        assertEquals("Tokens: 4", tokensMenuTitle(main));
        assertEquals(0, list.getChildViewHolder(row(list, 50)).getItemViewType());
    }

    @Test
    public void lockedRowWithNoTokensOffersTheRewardedVideoAndOpensNothing() throws Exception {
        setTokens(0);
        MainActivity main = (MainActivity) Phone.launch();
        RecyclerView list = main.findViewById(R.id.recycler_view);

        // With 0 tokens, the locked row starts nothing, shows win_tokens_message and stays view
        // type 1.
        row(list, 50).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.win_tokens_message), latestDialogMessage());
        assertEquals(1, list.getChildViewHolder(row(list, 50)).getItemViewType());
    }

    @Test
    public void tokensMenuShowsTheCountOffersVideosAtZeroAndRewardsAddTokens() throws Exception {
        setTokens(0);
        MainActivity main = (MainActivity) Phone.launch();
        assertEquals("Tokens: 0", tokensMenuTitle(main));

        shadowOf(main).clickMenuItem(R.id.menu_tokens);
        assertEquals(main.getString(R.string.win_tokens_message), latestDialogMessage());
        // Confirming the offer with no rewarded ad loaded should only show the
        // rewarded_video_not_available toast.
        Phone.confirm();
        assertEquals(main.getString(R.string.rewarded_video_not_available), ShadowToast.getTextOfLatestToast());

        // The reward is given as a lambda that answers 3; from 0, the count becomes 3 and the menu
        // title follows it.
        main.onRewarded(() -> 3);
        assertEquals(3, tokens());
        assertEquals("Tokens: 3", tokensMenuTitle(main));
    }

    @Test
    public void privacyMenuItemOpensThePolicyWithItsTextAsWritten() throws Exception {
        MainActivity main = (MainActivity) Phone.launch();
        shadowOf(main).clickMenuItem(R.id.privacy_webview);

        // The menu item and the WebView share the id privacy_webview. The started intent is
        // resolved and launched, and the HTML loaded with a base URL must contain each of the four
        // strings.
        Activity policy = Phone.start(shadowOf(main).getNextStartedActivity());
        String page = shadowOf((WebView) policy.findViewById(R.id.privacy_webview)).getLastLoadDataWithBaseURL().data;
        for (int text : new int[]{R.string.privacy_heading, R.string.privacy_line1, R.string.privacy_line2, R.string.privacy_line3}) {
            assertTrue(page.contains(policy.getString(text)));
        }
    }

    @Test
    public void bannerShowsAndTheInterstitialLoadsOnTheThirdResume() throws Exception {
        // Setup already resumes once, so with the counter at 1 the first pause and resume leaves
        // no interstitial. The second one, the third resume in all, loads one.
        MainActivity.counterForInterstitial = 1;
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = controller.get();
        // The banner's AdView is expected as the container's first child.
        assertTrue(((ViewGroup) main.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        controller.pause().resume();
        assertNull(main.mInterstitialAd);
        controller.pause().resume();
        assertNotNull(main.mInterstitialAd);
    }

    @Test
    public void pickerReturnsTheChosenToneAndALockedOneCostsAToken() throws Exception {
        Phone.grantContactsAndStorage();
        Activity picker = Phone.start(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.selectRingtoneButton).getVisibility());
        // Row 50's select button is fetched while tone51 may still be downloading, and the tap
        // waits until the download is done.
        View select = row(list, 50).findViewById(R.id.selectRingtoneButton);
        assertTrue(Phone.runUntil(() -> MainActivity.findItemForID("tone51").isFileDownloaded()));

        // Picking the locked tone takes a token, from 5 to 4, and finishes with RESULT_OK. The
        // picked URI is read back through PhoneMediaStore, and its _data must be the path of the
        // copy under myRingtonFolder/Audio on external storage.
        select.performClick();
        assertEquals(4, tokens());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri picked = shadowOf(picker).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        File copy = new File(Environment.getExternalStorageDirectory(), "myRingtonFolder/Audio/tone51.mp3");
        assertTrue(copy.isFile());
        try (Cursor cursor = picker.getContentResolver().query(picked, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(copy.getAbsolutePath(), cursor.getString(0));
        }
    }

    @Test
    public void pickerWithoutPermissionsAsksForThemAndStays() throws Exception {
        Activity picker = Phone.start(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        assertTrue(Phone.runUntil(() -> MainActivity.findItemForID("tone01").isFileDownloaded()));

        // Without the permissions, the tap shows the error toast, requests exactly
        // CONTACTS_AND_STORAGE in that order, and the picker stays open.
        row(list, 0).findViewById(R.id.selectRingtoneButton).performClick();
        assertEquals("Permissions Error...\n Please grant all required permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(Phone.CONTACTS_AND_STORAGE),
                Arrays.asList(shadowOf(picker).getLastRequestedPermission().requestedPermissions));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickerRefusesAToneNotYetDownloaded() throws Exception {
        Phone.grantContactsAndStorage();
        Activity picker = Phone.start(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        View select = row(list, 0).findViewById(R.id.selectRingtoneButton);
        // The cached file is removed after the row is laid out; the tap is then expected to refuse
        // with a toast and keep the picker open.
        new File(MyApplication.getInstance().cacheDir, "tone01.mp3").delete();

        select.performClick();
        assertEquals(" Downloading...\n Please Select Another", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
