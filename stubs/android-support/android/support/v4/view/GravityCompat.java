// Stands in for android.support.v4.view.GravityCompat of the Android Support Library:
// a small replacement for running the app under Robolectric.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {

    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
