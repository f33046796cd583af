package ind.tem.temflex.mob;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.adapter.HistoricoArrayAdapter;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.sql.Historico;

import java.util.ArrayList;
import java.util.List;

/**
 * Event history of the selected central, with pull-to-refresh and two checkable filter items in
 * the menu.
 */
public class HistoricoActivity extends AppCompatActivity {
	
	private static HistoricoActivity ins;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Starts empty, so the isEmpty check still works if the first load throws.
	 */
	private List<Historico> allHistorico = new ArrayList<Historico>();
	private ArrayAdapter<Historico> adapter = null;
	private DataSourceHistorico datasourceHistorico;
	private Centrais central_atual;
	private static final String LOG_TAG = "TEM FLEX MOB";
	private SharedPreferences values;
	private Integer central_id;
	
	public static HistoricoActivity getInstace() {
		return ins;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historico);
		ins = this;
		Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            // The reload is synchronous. The spinner is hidden 1000 ms later, so it stays briefly
            // visible after the list changes.
            @Override
            public void onRefresh() {
            	
	            // ação ao "deslizar"
            	MontaLista(false,false,false);
            	
            	// faz com que o Progress Drawble suma 1 (um) segundo após a tela atualizar
            	new Handler().postDelayed(new Runnable(){
	              public void run(){
	                  // chame este método quando quiser que a barra de atualização suma
	            	  swipeContainer.setRefreshing(false);
	              }
	            }, 1000);
            }  
        });
        // configura o tipo do design do "swipe"
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
        
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    values = getSharedPreferences("myPrefs",MODE_PRIVATE);
	    
	    // salva o status da aplicação
	  	values.edit().putBoolean("status_aplicacao", true).apply();
	    
	    values.edit().putString("Activity", "HistoricoActivity").apply();
	    
	    // setta o contador de novos eventos para 0
	  	values.edit().putInt("contador_novos_eventos", 0).apply();
	  	
	  	// recebe o identificador da central selecionada
	  	central_id = values.getInt("central_id", -1);
	  	
	  	if(central_id < 1){
    		Log.w(LOG_TAG,"Falha central_id = "+central_id);
    	}else{
		  	DataSourceCentrais dataSourceCentrais = new DataSourceCentrais(this);
		  	try{
		  		// seta o contador de novos eventos para 0
				dataSourceCentrais.open();
				dataSourceCentrais.getCentralCount(central_id);
				dataSourceCentrais.AtualizaCentralCount(central_id, "qtd_novos_ev", 0);
				// seta as informaçes sobre a central selecionada
				central_atual = dataSourceCentrais.getCentral(central_id);
				dataSourceCentrais.close();
		  	}catch(Exception e){
				Log.e(LOG_TAG,"falha na tabela [central_cont] ou [centrais]");
				dataSourceCentrais.close();
			}
		  	
		  	// novo is true here, so adapter.clear() is skipped. On the first resume the adapter is
		  	// still null.
		  	MontaLista(true,false,false);
    	}
	}
	
	@Override
	protected void onPause() {
		  super.onPause();
		  values = getSharedPreferences("myPrefs",MODE_PRIVATE);
		  
		  // salva o status da aplicação
		  	values.edit().putBoolean("status_aplicacao", false).apply();
		  
		  values.edit().putString("Activity", "").apply();
		  // close the datasource
		  if(datasourceHistorico != null){
			  datasourceHistorico.close();
		  }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ins == this){
			ins = null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_historico, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int id = item.getItemId();
		
		if (id == R.id.atualizar){
						
			Toast.makeText(this.getApplicationContext(), "Atualizando dados...", Toast.LENGTH_SHORT).show();
			
			MontaLista(false,false,false);
			
		}else if(id == R.id.sem_testePeriodico){
			
			// Toggle first, then pass the new state. Each filter sends false for the other one,
			// whatever that item shows as checked.
			item.setChecked(!item.isChecked());
			
			MontaLista(false,item.isChecked(),false);
			
		}else if(id == R.id.apenas_saldo){
			
			item.setChecked(!item.isChecked());
			
			MontaLista(false,false,item.isChecked());
			
		}else{			
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * novo is true only when no adapter may exist yet. The other two flags go unchanged to
	 * getAllHistorico.
	 */
	public void MontaLista(Boolean novo, Boolean no_show_ev_tst_per, Boolean show_saldo){
		
		// recebe o identificador da central selecionada
		central_id = values.getInt("central_id", -1);
		
		if(central_id < 1){
    		Log.w(LOG_TAG,"Falha central_id = "+central_id);
    	}else{

	        // faz com que o progress Bar SMS sejá exibido ou não com base no valor de [aguardando_sms]    	
	        ProgressBar progressBarSMS = (ProgressBar)findViewById(R.id.progressBarSMS);
	        if(values.getBoolean("aguardando_sms", false)){
	        	progressBarSMS.setVisibility(View.VISIBLE);
	        }else{
	        	progressBarSMS.setVisibility(View.INVISIBLE);
	        }
	        
	        // seta título do fragment principal para o nome da central
			TextView tvNomeCentral = (TextView) findViewById(R.id.tvNomeCentral);
			try{
				tvNomeCentral.setText(central_atual.getNome());		
			}catch(Exception e){
				Log.e(LOG_TAG, "falha ao carregar o nome da central - central_id = "+central_id);
			}
			
			// seta o botão de seleção de central para [invisível]
			ImageView imgBtSelCentral = (ImageView) findViewById(R.id.ivSelCentral);
			imgBtSelCentral.setVisibility(View.INVISIBLE);
			
	        try{
	    	    datasourceHistorico = new DataSourceHistorico(this);
	    		datasourceHistorico.open();
	    	    
	    	    allHistorico = datasourceHistorico.getAllHistorico(central_id, no_show_ev_tst_per, show_saldo);
	            
	            // seta  o flag de [novo] historico para [0 (zero)]
	            datasourceHistorico.historicoNoNew(central_id);
	    	    
	    		// close the datasource
	    		datasourceHistorico.close();
	    		
	        }catch(Exception e){
	        	// On failure allHistorico keeps the previous list, and that list is shown again.
	        	Log.e(LOG_TAG, "falha ao acessar tabela historico");
	        }
	        
	        // se for atualização limpa o adapter atual
	        if(!novo){
	        	adapter.clear();
	        }
	    
	        if(!allHistorico.isEmpty()){
	      		// esconder o texto aviso de "falta de dados" ...
	      		((TextView)findViewById(R.id.tvEmpty)).setVisibility(View.GONE);
	      	}else{
	      		((TextView)findViewById(R.id.tvEmpty)).setVisibility(View.VISIBLE);
	      	}
	        
	        ListView listview = (ListView) findViewById(R.id.list);
	        // A new adapter is built on every call instead of refilling the old one.
	        adapter = new HistoricoArrayAdapter(this, allHistorico);
		    listview.setAdapter(adapter);
	        
        }
	}
	
}
