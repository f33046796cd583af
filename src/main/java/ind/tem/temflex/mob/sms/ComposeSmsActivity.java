/*
 * Activity that only writes a log line when it is created; it sets no layout and has no other
 * effect.
 */
package ind.tem.temflex.mob.sms;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ComposeSmsActivity extends Activity {
    private static final String LOG_TAG = "TEM FLEX MOB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(LOG_TAG, "ComposeSmsActivity");
    }
}
