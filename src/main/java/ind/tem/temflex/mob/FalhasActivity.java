/*
 * Shows a fault panel for the central chosen elsewhere in the app. The central's id and the
 * SMS-wait flag come from the private "myPrefs" preferences, which this screen also writes.
 * onResume marks the app as in the foreground under this screen's name and then calls MontaStatus.
 * MontaStatus reads the central and its status from DataSourceCentrais and turns seven status
 * flags into a green-or-red row each. onPause clears both preference marks again.
 */
package ind.tem.temflex.mob;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralStt;
import ind.tem.temflex.mob.sql.DataSourceCentrais;

public class FalhasActivity extends AppCompatActivity{
	
	/**
	 * Cleared in onDestroy only while it still points at this instance, so destroying an older
	 * activity does not wipe the reference held by a newer one.
	 */
	private static FalhasActivity ins;
	private static final String LOG_TAG = "TEM FLEX MOB";
	private SharedPreferences values;
	
	public static FalhasActivity getInstace() {
		return ins;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_falhas);
		Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ins = this;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // "status_aplicacao" and "Activity" are the same keys HistoricoActivity writes, so the
	    // last screen resumed decides their values.
	    values = getSharedPreferences("myPrefs",MODE_PRIVATE);
	    
	    // salva o status da aplicação
	  	values.edit().putBoolean("status_aplicacao", true).apply();
	    
	    values.edit().putString("Activity", "FalhasActivity").apply();
	    
	    // MontaStatus reads the values field, so it may only run after the assignment above;
	    // calling it before the first onResume would find values null.
	    MontaStatus();
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  values = getSharedPreferences("myPrefs",MODE_PRIVATE);
	  
	// salva o status da aplicação
	  	values.edit().putBoolean("status_aplicacao", false).apply();
	  
	  // The empty string marks that no screen is in the foreground, until the next onResume writes
	  // a name again.
	  values.edit().putString("Activity", "").apply();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ins == this){
			ins = null;
		}
	}
	
	/**
	 * Rebuilds the whole panel from storage on each call, and leaves the views unchanged when the
	 * stored id is invalid or loading fails.
	 */
	public void MontaStatus(){
		
		// recebe o identificador da central selecionada
		Integer central_id = values.getInt("central_id", -1);
		
		// getInt returns -1 when "central_id" was never stored, and any value below 1 counts as no
		// central selected.
		if(central_id < 1){
    		Log.w(LOG_TAG,"Falha central_id = "+central_id);
    	}else{
    	
			// faz com que o progress Bar SMS sejá exibido ou não com base no valor de [aguardando_sms]    	
	        ProgressBar progressBarSMS = (ProgressBar)findViewById(R.id.progressBarSMS);
	        // The spinner shows only while "aguardando_sms" is true; a missing key counts as
	        // false.
	        if(values.getBoolean("aguardando_sms", false)){
	        	progressBarSMS.setVisibility(View.VISIBLE);
	        }else{
	        	progressBarSMS.setVisibility(View.INVISIBLE);
	        }
			
			Centrais central_atual;
	        CentralStt central_status;
	        
	        // obtém as informaçes sobre os status da central selecionada
			DataSourceCentrais datasourceCentrais = new DataSourceCentrais(this);
	        // Both paths close the data source; on failure the method returns before touching any
	        // view, so the screen keeps whatever it showed before.
	        try{
	        
				datasourceCentrais.open();
				central_atual = datasourceCentrais.getCentral(central_id);
				central_status = datasourceCentrais.getCentralStt(central_id);
				datasourceCentrais.close();
				
	        }catch(Exception e){
	        	Log.e(LOG_TAG, "falha ao carregar status da central - central_id = "+central_id);
	        	datasourceCentrais.close();
	        	return;
	        }
			
			// seta título do fragment principal para o nome da central
			TextView tvNomeCentral = (TextView) findViewById(R.id.tvNomeCentral);
			tvNomeCentral.setText(central_atual.getNome());		
			
			// seta o botão de seleção de central para [invisível]
			ImageView imgBtSelCentral = (ImageView) findViewById(R.id.ivSelCentral);
			// Hidden because this screen always shows the central that was already chosen, so
			// there is nothing to pick here.
			imgBtSelCentral.setVisibility(View.INVISIBLE);
			
			TextView tvTblAC = (TextView) findViewById(R.id.tvTblAC);
			ImageView imgTblAC = (ImageView) findViewById(R.id.imgTblAC);
			
			// Flags 0 to 6 map in order to the AC, BAT, SIR, SET, SSF, Comunic and Retorno rows. A
			// true flag means a problem and gives the ic_no_ok icon with red text, while false
			// gives ic_ok with the normal text colour. For example, getStt_tbl(3) returning true
			// turns only the SET row red.
			if(central_status.getStt_tbl(0)){
				// tabela com problema
				imgTblAC.setImageResource(R.drawable.ic_no_ok);
				tvTblAC.setTextColor(Color.parseColor("#FF0000"));
			}else{
				// tabela ok
				imgTblAC.setImageResource(R.drawable.ic_ok);
				tvTblAC.setTextColor(Color.parseColor("#01366A"));
			}
			
			TextView tvTblBAT = (TextView) findViewById(R.id.tvTblBAT);
			ImageView imgTblBAT = (ImageView) findViewById(R.id.imgTblBAT);
			
			if(central_status.getStt_tbl(1)){
				// tabela com problema
				imgTblBAT.setImageResource(R.drawable.ic_no_ok);
				tvTblBAT.setTextColor(Color.parseColor("#FF0000"));
			}else{
				// tabela ok
				imgTblBAT.setImageResource(R.drawable.ic_ok);
				tvTblBAT.setTextColor(Color.parseColor("#01366A"));
			}
			
			TextView tvTblSIR = (TextView) findViewById(R.id.tvTblSIR);
			ImageView imgTblSIR = (ImageView) findViewById(R.id.imgTblSIR);
			
			if(central_status.getStt_tbl(2)){
				// tabela com problema
				imgTblSIR.setImageResource(R.drawable.ic_no_ok);
				tvTblSIR.setTextColor(Color.parseColor("#FF0000"));
			}else{
				// tabela ok
				imgTblSIR.setImageResource(R.drawable.ic_ok);
				tvTblSIR.setTextColor(Color.parseColor("#01366A"));
			}
			
			TextView tvTblSET = (TextView) findViewById(R.id.tvTblSET);
			ImageView imgTblSET = (ImageView) findViewById(R.id.imgTblSET);
			
			if(central_status.getStt_tbl(3)){
				// tabela com problema
				imgTblSET.setImageResource(R.drawable.ic_no_ok);
				tvTblSET.setTextColor(Color.parseColor("#FF0000"));
			}else{
				// tabela ok
				imgTblSET.setImageResource(R.drawable.ic_ok);
				tvTblSET.setTextColor(Color.parseColor("#01366A"));
			}
			
			TextView tvTblSSF = (TextView) findViewById(R.id.tvTblSSF);
			ImageView imgTblSSF = (ImageView) findViewById(R.id.imgTblSSF);
			
			if(central_status.getStt_tbl(4)){
				// tabela com problema
				imgTblSSF.setImageResource(R.drawable.ic_no_ok);
				tvTblSSF.setTextColor(Color.parseColor("#FF0000"));
			}else{
				// tabela ok
				imgTblSSF.setImageResource(R.drawable.ic_ok);
				tvTblSSF.setTextColor(Color.parseColor("#01366A"));
			}
			
			TextView tvTblComunic = (TextView) findViewById(R.id.tvTblComunic);
			ImageView imgTblComunic = (ImageView) findViewById(R.id.imgTblComunic);
			
			if(central_status.getStt_tbl(5)){
				// tabela com problema
				imgTblComunic.setImageResource(R.drawable.ic_no_ok);
				tvTblComunic.setTextColor(Color.parseColor("#FF0000"));
			}else{
				// tabela ok
				imgTblComunic.setImageResource(R.drawable.ic_ok);
				tvTblComunic.setTextColor(Color.parseColor("#01366A"));
			}
			
			TextView tvTblRetorno = (TextView) findViewById(R.id.tvTblRetorno);
			ImageView imgTblRetorno = (ImageView) findViewById(R.id.imgTblRetorno);
			
			if(central_status.getStt_tbl(6)){
				// tabela com problema
				imgTblRetorno.setImageResource(R.drawable.ic_no_ok);
				tvTblRetorno.setTextColor(Color.parseColor("#FF0000"));
			}else{
				// tabela ok
				imgTblRetorno.setImageResource(R.drawable.ic_ok);
				tvTblRetorno.setTextColor(Color.parseColor("#01366A"));
			}
			
    	}
		
	}

}
