/*
 * Process-wide application object that stores itself in a static field and opens the private
 * preferences file used for token balances and item flags. On start it seeds the token balance,
 * picks a storage directory and a temp subdirectory, builds a shared gradient, and initialises the
 * Mobile Ads SDK. Other classes reach this state through getInstance, which returns null until
 * onCreate has run. The permission helpers take a foreground activity; they return true when
 * access is already held, and otherwise start a request or the settings screen and return false.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class MyApplication extends Application {

    public static final String DOWNLOADED_ITEM_ID_KEY = "DOWNLOADED_ITEM_ID_KEY";
    public static final String DOWNLOAD_COMPLETE_NOTIFICATION = "DOWNLOAD_COMPLETE_NOTIFICATION";
    public static final String TOKENS_KEY = "TOKENS_KEY";
    /**
     * The starting balance, also used as the default whenever the stored balance is read.
     */
    public static final int freeTokens = 5;
    public static final int defaultPermissionCode = 1;

    public static MyApplication myApplication;
    public static GradientDrawable myGradientDrawable;
    public SharedPreferences sharedPreferences;
    public File cacheDir;
    public File tempDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // One catch covers every step: any exception is printed and the steps after it are
        // skipped, so a failure while creating directories would also skip ad initialisation.
        try {
            myApplication = this;
            sharedPreferences = getSharedPreferences("MyApplication", MODE_PRIVATE);

            // Written only once per install, so an existing balance is never reset to the starting
            // amount.
            if (!sharedPreferences.contains(TOKENS_KEY)) {
                sharedPreferences.edit().putInt(TOKENS_KEY, freeTokens).apply();
            }

            createCacheAndTempDirs();
            myGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{Color.rgb(230, 10, 230), Color.rgb(200, 200, 200)});
            MobileAds.initialize(this.getApplicationContext(), getResources().getString(R.string.admob_app_id));

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static synchronized MyApplication getInstance() {
        return myApplication;
    }

    /**
     * Prefers a "tones" folder under the app's external files directory; if storage is not mounted
     * or the folder can't be created, it falls back to the internal cache directory. The "temp"
     * folder is then placed under whichever directory was chosen.
     */
    private void createCacheAndTempDirs() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File externalStorageDirectory = myApplication.getExternalFilesDir(null);
            cacheDir = new File(externalStorageDirectory, "tones");

            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        }

        if (cacheDir == null || !cacheDir.isDirectory()) {
            cacheDir = myApplication.getCacheDir();
        }

        tempDir = new File(cacheDir + "/temp");
        if (!tempDir.isDirectory()) {
            tempDir.mkdirs();
        }
    }


    /**
     * Returns true below Android M, where permissions are granted at install time, and also when
     * the context or the array is null; otherwise it returns false at the first permission that is
     * not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public Boolean hasAllRequiredPermissions(AppCompatActivity activity, int requestCode) {
        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // When any of the three is missing, all three are requested together under the caller's
        // request code.
        if (!hasPermissions(activity, PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    public Boolean hasExternalStoragePermission(AppCompatActivity activity, int myRequestCode) {
        Boolean returnValue = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                MyApplication.getInstance().checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("External Storage Permission Required");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage("please confirm external storage access");

                // The OK button has no listener of its own, so the request runs whenever the
                // dialog closes, whether through OK or through cancelling.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.requestPermissions(
                                new String[]
                                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                myRequestCode);
                    }

                });
                builder.show();
            } else {
                activity.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        myRequestCode);
            }

            returnValue = false;
        }
        return returnValue;
    }

    public Boolean hasSettingsPermission(Activity activity) {
        Boolean returnValue = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // This flag is needed because startActivity runs on the Application context rather
                // than on the passed activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                returnValue = false;
            }
        }
        return returnValue;
    }
}
