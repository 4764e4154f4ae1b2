package org.evnoren.ringtone.ringtonearabic;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/** The phone that Robolectric stands in for has its shared storage mounted, as phones do. */
@Implements(Environment.class)
public class MountedStorage extends ShadowEnvironment {
    /**
     * Always mounted: a state set through ShadowEnvironment.setExternalStorageState is no longer
     * reported.
     */
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
