// Stands in for android.support.v4.app.FragmentManager of the Android Support Library:
// a small replacement for running the app under Robolectric. It holds the activity's framework
// android.app.FragmentManager, on which this stand-in's FragmentPagerAdapter adds the pages.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager framework;

    public FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }
}
