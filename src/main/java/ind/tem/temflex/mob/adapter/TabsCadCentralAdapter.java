/*
 * Feeds a fragment pager with three tab pages, building the fragment for each position it is asked
 * for, while the caller fixes the page count.
 */
package ind.tem.temflex.mob.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ind.tem.temflex.mob.CentralPrincipalFragment;
import ind.tem.temflex.mob.CentralPlantaFragment;
import ind.tem.temflex.mob.CentralAvancadoFragment;

public class TabsCadCentralAdapter extends FragmentPagerAdapter {
    /**
     * The page count comes from this value, not from the switch, so the caller keeps it in step
     * with positions 0 to 2.
     */
    private final int qtd_tabs;

    public TabsCadCentralAdapter(FragmentManager fm, int qtd_tabs) {
        super(fm);
        this.qtd_tabs = qtd_tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for an item only when it holds no fragment for that position,
        // so each call builds a fresh instance.
        switch (position) {
            case 0:
                return new CentralPrincipalFragment();
            case 1:
                return new CentralPlantaFragment();
            case 2:
                return new CentralAvancadoFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return qtd_tabs;
    }
}
