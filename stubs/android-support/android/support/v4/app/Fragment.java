// Stands in for android.support.v4.app.Fragment of the Android Support Library:
// a small replacement for running the app under Robolectric, an android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
