/*
 * Gives a fragment pager its two tab pages, one fragment per position, with the page count passed
 * in by the caller.
 */
package ind.tem.temflex.mob.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ind.tem.temflex.mob.CentralInfoFragment;
import ind.tem.temflex.mob.CentralEstatisticaFragment;

public class TabsInfoCentralAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this value as it is, so it has to cover only positions 0 and 1.
     */
    private final int qtd_tabs;

    public TabsInfoCentralAdapter(FragmentManager fm, int qtd_tabs) {
        super(fm);
        this.qtd_tabs = qtd_tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 and position 1 each map to their own fragment class, and a new instance is
        // built on every call.
        switch (position) {
            case 0:
                return new CentralInfoFragment();
            case 1:
                return new CentralEstatisticaFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return qtd_tabs;
    }
}
