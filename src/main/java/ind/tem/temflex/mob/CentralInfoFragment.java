/*
 * Inflates the central-information layout and hands the new view to the host InfoCentralActivity
 * to fill in; the view is returned even when filling fails.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CentralInfoFragment extends Fragment {

	private final static String LOG_TAG = "TEM FLEX MOB";
		  
	public CentralInfoFragment(){ }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_central_info, container, false);
		
        try{
          // A host of another type makes this cast throw, and the catch only logs, so the screen
          // is shown unfilled instead of crashing.
          InfoCentralActivity activity = (InfoCentralActivity) getActivity();
          activity.putValoresInfo(rootView);
        }
        catch(Exception e){
        	Log.e(LOG_TAG,"falha ao popular os elementos da tela - fragment informações");
		}
		
        return rootView;
	}
}
