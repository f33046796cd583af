/*
 * Maps five pager positions to five settings fragments and builds each one on request. The number
 * of pages shown is whatever count the caller passes in.
 */
package ind.tem.temflex.mob.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ind.tem.temflex.mob.ConfigUsuarioFragment;
import ind.tem.temflex.mob.ConfigSetorFragment;
import ind.tem.temflex.mob.ConfigCRFragment;
import ind.tem.temflex.mob.ConfigSSFFragment;
import ind.tem.temflex.mob.ConfigPGMFragment;

public class TabsUsrSetAdapter extends FragmentPagerAdapter {
    /**
     * This value is the pager's page count, so positions up to four are the only ones getItem
     * builds a fragment for.
     */
    private final int qtd_tabs;

    public TabsUsrSetAdapter(FragmentManager fm, int qtd_tabs) {
        super(fm);
        this.qtd_tabs = qtd_tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The order of the cases is the order of the tabs, from position 0 to position 4.
        switch (position) {
            case 0:
                return new ConfigUsuarioFragment();
            case 1:
                return new ConfigSetorFragment();
            case 2:
                return new ConfigCRFragment();
            case 3:
                return new ConfigSSFFragment();
            case 4:
                return new ConfigPGMFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return qtd_tabs;
    }
}
