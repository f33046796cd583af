/*
 * Builds the main central-registration screen. The host CadastroCentralActivity fills in the
 * fields, then the product string decides whether the phone block and the web-key block are
 * visible. One button expands or collapses the model description. Another checks the length of the
 * typed web key and sends it, with the activity's NS, IMEI and product id, to
 * HTTPClient.CheckDevice.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.util.Fx;
import ind.tem.temflex.mob.util.HTTPClient;

public class CentralPrincipalFragment extends Fragment {
	
	private final static String LOG_TAG = "TEM FLEX MOB";
		  
	public CentralPrincipalFragment(){ }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View rootView = inflater.inflate(R.layout.fragment_central_principal, container, false);
		
        try{
        	((CadastroCentralActivity)getActivity()).putValoresPrincipal(rootView);
        	
        }
        catch(Exception e){
        	Log.e(LOG_TAG,"falha ao popular os elementos da tela - fragment principal");
		}

        //verifica tipo do terminal para montar tela apropriada
        String produto = ((CadastroCentralActivity)getActivity()).getProduto();
        
        LinearLayout llTelCentral = (LinearLayout) rootView.findViewById(R.id.llTelCentral);
        RelativeLayout rlWebKeyCentral = (RelativeLayout) rootView.findViewById(R.id.rlWebKeyCentral);
        
        // The checks are independent and run in this order, so a later match overrides an earlier
        // one: a product containing both GSM and WEB ends with the phone block hidden and the
        // web-key block shown. A product matching none leaves the layout's own visibility, and a
        // null product throws here, outside the try above.
        if (produto.contains("GSM")){//GSM
        	llTelCentral.setVisibility(View.VISIBLE);
        	rlWebKeyCentral.setVisibility(View.GONE);
        }
        if (produto.contains("GATEWAY")){//GATEWAY
        	llTelCentral.setVisibility(View.GONE);
        	rlWebKeyCentral.setVisibility(View.GONE);
        }
        if (produto.contains("GPRS")){//GPRS
        	llTelCentral.setVisibility(View.GONE);
        	rlWebKeyCentral.setVisibility(View.GONE);
        }
        if (produto.contains("WEB")){//WEB
        	llTelCentral.setVisibility(View.GONE);
        	rlWebKeyCentral.setVisibility(View.VISIBLE);
        }//fim verifica tipo de terminal
        
        //Descricao Modelo Central
        final TextView txtDescModeloCentral = (TextView) rootView.findViewById(R.id.textViewDescModeloCentral);        
        // The description starts hidden; the button then toggles it depending on whether it is
        // currently shown.
        txtDescModeloCentral.setVisibility(View.GONE);
        final ImageView imageBtDesCentral = (ImageView) rootView.findViewById(R.id.bt_expand_desc_central);
        
        imageBtDesCentral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Collapsing runs the slide-up effect before hiding the text, while expanding
            	// makes it visible before the slide-down. The button icon swaps between help and
            	// up to match.
            	if (txtDescModeloCentral.isShown()){
            		Fx.slide_up(rootView.getContext(), txtDescModeloCentral);
            		txtDescModeloCentral.setVisibility(View.GONE);
            		imageBtDesCentral.setImageResource(R.drawable.bt_help);
            	}
            	else{
            		txtDescModeloCentral.setVisibility(View.VISIBLE);
            		Fx.slide_down(rootView.getContext(), txtDescModeloCentral);
            		imageBtDesCentral.setImageResource(R.drawable.bt_up);
            	}
            }
        });
        
        //Check WebKey value
        LinearLayout btCheckWebKey = (LinearLayout) rootView.findViewById(R.id.llCheckWebKey);
        btCheckWebKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	TextView ptWebKey = (TextView) rootView.findViewById(R.id.editTextWebKey);
            	String usr_key = ptWebKey.getText().toString();
            	// Only a key of exactly 16 characters is sent; any other length, including an
            	// empty key, just shows a toast.
            	if (usr_key.length()!=16){
	        		Toast.makeText(rootView.getContext(), "Falha: chave WEB não possui 16 caracteres.", Toast.LENGTH_SHORT).show();
            	} else {
            		String ns = ((CadastroCentralActivity)getActivity()).getNS();
            		String imei = ((CadastroCentralActivity)getActivity()).getIMEI();
            		Integer prod_id = ((CadastroCentralActivity)getActivity()).getProdId();
            		// Each click creates a new HTTPClient. The request uses the fragment's
            		// context, a fixed 1, and the activity's current IMEI, NS and product id along
            		// with the typed key.
            		HTTPClient httpClient = new HTTPClient();
            		httpClient.CheckDevice(rootView.getContext(), 1, imei, ns, usr_key, prod_id);
            	}
            }
        });
        
        return rootView;
	}
}
