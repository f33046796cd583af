// Stands in for android.support.v4.content.ContextCompat of the Android Support Library:
// a small replacement for running the app under Robolectric, on the framework calls.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
