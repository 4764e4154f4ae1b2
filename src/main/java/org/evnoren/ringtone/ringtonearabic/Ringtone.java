/*
 * Models one downloadable ringtone: a fixed id, name and filename, plus mutable display state
 * (progress bar visibility, button icon, progress, list position) that the adapter reads when
 * binding rows. The audio is fetched over HTTP into a temp directory, then renamed into the app
 * cache directory. The cached file's existence is what marks the tone as downloaded, and a
 * successful move broadcasts the item ID locally so its row can be rebound. getFileMediaUri copies
 * the cached file to external storage and registers it with MediaStore as ringtone, notification,
 * alarm and music.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class Ringtone {
    private final String name;
    private final String filename;
    private final String id;
    /**
     * Each Ringtone holds its own HTTP client for its download.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    public int progressBarVisibility = View.GONE;
    /**
     * play_dim marks a tone not yet downloaded; resetStatus and a successful download switch it to
     * play.
     */
    public int buttonImageDrawable = R.drawable.play_dim;
    public int progress = 0;
    /**
     * Set by the adapter on every bind; it is 0 until the first bind.
     */
    public int positionInList = 0;

    public Ringtone(String id, String name, String filename) {
        this.name = name;
        this.filename = filename;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the item to idle display; the icon depends on whether the cached file exists at this
     * moment.
     */
    public void resetStatus() {
        this.progressBarVisibility = View.GONE;
        this.progress = 0;
        if (this.isFileDownloaded()) {
            this.buttonImageDrawable = R.drawable.play;
        }
        else {
            this.buttonImageDrawable = R.drawable.play_dim;
        }
    }

    public Boolean isFileDownloaded() {
        File cacheDir = MyApplication.getInstance().cacheDir;
        // The path cacheDir + "/" + filename is the same one used by getFile, redownload and
        // download.
        File file = new File(cacheDir + "/" + filename);
        return file.exists();
    }

    /**
     * Needs the cached file and returns null without it. It copies the file as id.mp3 into
     * myRingtonFolder/Audio under external storage unless that copy exists. If MediaStore already
     * has a row for that path, it returns that row's URI; otherwise it inserts a new row.
     */
    public Uri getFileMediaUri() {
        File file = this.getFile();
        if (file == null) {
            return null;
        }


        File directory = new File(Environment.getExternalStorageDirectory(), "/myRingtonFolder/Audio/");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File destFile = new File(directory, this.id + ".mp3");

        // An existing copy is reused without being compared to the cached file; on a copy failure
        // the partial file is deleted so the next call copies again.
        if (! destFile.exists()) {
            FileInputStream inStream;
            try {
                inStream = new FileInputStream(file);
                byte[] buff = new byte[1024];
                int length;
                FileOutputStream outStream = new FileOutputStream(destFile);
                length = inStream.read(buff);
                while (length != -1) {
                    outStream.write(buff, 0, length);
                    length = inStream.read(buff);
                }
                outStream.close();
                inStream.close();
            } catch (Exception e) {
                destFile.delete();
                return null;
            }
        }


        // Chooses the internal or external audio table according to the path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{destFile.getAbsolutePath()}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(uri, Integer.toString(mediaId));
        }
        if (cursor != null) {
            cursor.close();
        }

        ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, this.name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, destFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, MyApplication.getInstance().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{destFile.getAbsolutePath()});
        // insert yields the new row's content URI, or null if the provider adds nothing.
        return contentResolver.insert(uri, values);
    }

    public File getFile() {
        File cacheDir = MyApplication.getInstance().cacheDir;
        File file = new File(cacheDir + "/" + filename);
        if (! file.exists()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * Deleting the cached copy first stops download from returning early on its existence check.
     */
    public void redownload() {
        // delete downloaded file
        File file = new File(MyApplication.getInstance().cacheDir + "/" + filename);
        file.delete();
        // then download it again
        this.download();

    }

    /**
     * Returns at once if the file is cached. Otherwise it starts an asynchronous GET of
     * base_address + filename into tempDir. Failures are only logged, and the icon stays dim.
     */
    public void download() {
        try {
            final MyApplication application = MyApplication.getInstance();
            String httpUrl = application.getString(R.string.base_address) + this.filename;
            File tempFile = new File(application.tempDir + "/" + this.filename);
            File cacheDir = MyApplication.getInstance().cacheDir;
            File file = new File(cacheDir + "/" + this.filename);
            if (file.exists()) {
                return;
            }

            FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(tempFile) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Log.w(TAG,"Failed to download file:" + file.getName());
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // The name matches this.filename because the temp file was created as tempDir
                    // + "/" + filename.
                    String fileName = file.getName();
                    File fileToSaveTo = new File(MyApplication.getInstance().cacheDir + "/" + fileName);
                    try {
                        // If a file of this name is already cached, the temp file is left in place
                        // and no broadcast is sent.
                        if (! fileToSaveTo.exists()) {
                            // renameTo returns false instead of throwing, so the failure is turned
                            // into an exception here and logged below.
                            if (! file.renameTo(fileToSaveTo)) {
                                throw new IOException("renameTo returned false");
                            }
                            Ringtone.this.buttonImageDrawable = R.drawable.play;

                            // send event to the receiver, so it can notify the item at that position to update
                            Intent intent = new Intent(MyApplication.DOWNLOAD_COMPLETE_NOTIFICATION);
                            intent.putExtra(MyApplication.DOWNLOADED_ITEM_ID_KEY, Ringtone.this.getId());
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                        }
                    }
                    catch (Exception myException) {
                        Log.e(TAG, "Failed while renaming " + fileName, myException);
                    }

                }
            };

            client.get(httpUrl, responseHandler);
        } catch (Exception myException) {
            Log.w(TAG, "Failed while downloading " + this.filename, myException);
        }
    }
    private final String TAG = "ToneItem";
}
