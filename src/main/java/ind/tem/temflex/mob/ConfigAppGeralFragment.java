/*
 * Inflates the general settings page and has the host ConfigAppActivity fill it through
 * putValoresGeral; any failure there, including a different host that breaks the cast, is only
 * logged and the page is still returned.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ConfigAppGeralFragment extends Fragment {

    private static final String LOG_TAG = "TEM FLEX MOB";

    public ConfigAppGeralFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cfg_app_geral, container, false);

        try {
            ((ConfigAppActivity) getActivity()).putValoresGeral(rootView);
        }catch (Exception e) {
            Log.e(LOG_TAG, "falha ao popular os elementos da tela - fragment geral");
        }
        return rootView;
    }

}
