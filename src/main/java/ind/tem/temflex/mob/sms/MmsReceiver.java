/*
 * Receiver that only writes a log line for each broadcast delivered to it; the intent and its data
 * are ignored.
 */
package ind.tem.temflex.mob.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MmsReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "TEM FLEX MOB";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "MMSReceiver");
    }
}
