// Stands in for android.support.v4.app.FragmentActivity of the Android Support Library:
// a small replacement for running the app under Robolectric, an android.app.Activity. zxing's
// IntentIntegrator (forSupportFragment) names this class, so it must be there for the scanner.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
