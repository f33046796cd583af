/*
 * Inflates the statistics tab and asks the hosting InfoCentralActivity to fill it through
 * putValoresEst; if that throws, including when the host is another type, the error is only logged
 * and the unfilled view is returned.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CentralEstatisticaFragment extends Fragment {
	private static final String LOG_TAG = "TEM FLEX MOB";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_central_estatistica, container, false);

        try {
            ((InfoCentralActivity) getActivity()).putValoresEst(rootView);
        } catch (Exception e1) {
            Log.e(LOG_TAG, "falha ao popular os elementos da tela - fragment estatísticas");
        }
		return rootView;
	}
}
