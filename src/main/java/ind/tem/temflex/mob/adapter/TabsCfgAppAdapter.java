/*
 * Supplies a fragment pager with two tab pages by position, and the caller decides how many pages
 * it reports.
 */
package ind.tem.temflex.mob.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ind.tem.temflex.mob.ConfigAppGeralFragment;
import ind.tem.temflex.mob.ConfigAppNotificacoesFragment;

public class TabsCfgAppAdapter extends FragmentPagerAdapter {
    /**
     * Pages are counted from this value, so the caller keeps it matched to the two positions
     * getItem serves.
     */
    private final int qtd_tabs;

    public TabsCfgAppAdapter(FragmentManager fm, int qtd_tabs) {
        super(fm);
        this.qtd_tabs = qtd_tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, and the pager keeps it for that position afterwards.
        switch (position) {
            case 0:
                return new ConfigAppGeralFragment();
            case 1:
                return new ConfigAppNotificacoesFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return qtd_tabs;
    }
}
