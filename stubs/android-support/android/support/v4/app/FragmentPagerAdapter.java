// Stands in for android.support.v4.app.FragmentPagerAdapter of the Android Support Library:
// a small replacement for running the app under Robolectric, on the framework
// android.app.FragmentManager that this stand-in's FragmentManager holds (ViewPager calls
// instantiateItem once per page).
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final android.app.FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm.framework;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    // adds the fragment of the page to its container (a child of the ViewPager) at once
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + ((View) container.getParent()).getId() + ":" + position;
        android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // a fragment restored after the activity was recreated: its old container no longer exists
        android.app.Fragment antigo = fragmentManager.findFragmentByTag(tag);
        // Unlike the library, which reattaches a fragment found by tag, this replaces it.
        if (antigo != null) {
            transaction.remove(antigo);
        }
        Fragment fragment = getItem(position);
        transaction.add(container.getId(), fragment, tag);
        transaction.commitNowAllowingStateLoss();
        return fragment;
    }
}
