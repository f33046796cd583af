/*
 * Builds each row of the event history list from a Historico entry. A row shows the description, a
 * status line, an optional assigned name, a time and a relative date. It also shows an icon found
 * by resource name and an arrow chosen by the entry's origin. Rows marked as new get a light grey
 * background and the others white. Date fields that fail to parse leave the date blank and are
 * logged.
 */
package ind.tem.temflex.mob.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.sql.Historico;

import java.util.Calendar;
import java.util.List;

public class HistoricoArrayAdapter extends ArrayAdapter<Historico> {
	private static final String LOG_TAG = "TEM FLEX MOB";
	
	final private Activity context;
	final private List<Historico> allHistorico;

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
	   protected TextView tvSttCentral;
       protected TextView tvSttUsrSet;
       protected TextView tvNomeAtribuido;
       protected TextView tvEvData;
       protected TextView tvEvAno;
       protected TextView tvEvHora;
       protected ImageView img_ic_ev_origem;
       protected ImageView img_ic_ev;
	}

	public HistoricoArrayAdapter(Activity context, List<Historico> allHistorico) {
		super(context, R.layout.row_historico, allHistorico);
		this.context = context;
		this.allHistorico = allHistorico;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// A new row is inflated only when there is no recycled view; a recycled one already
		// carries its holder.
		if (convertView == null) {
		  LayoutInflater inflator = context.getLayoutInflater();
		  view = inflator.inflate(R.layout.row_historico, null);
		  final ViewHolder viewHolder = new ViewHolder();

		  viewHolder.img_ic_ev = (ImageView) view.findViewById(R.id.ic_ev);
		  viewHolder.tvSttCentral = (TextView) view.findViewById(R.id.tvSttCentral);
		  viewHolder.tvSttUsrSet = (TextView) view.findViewById(R.id.tvSttUsrSet);
		  viewHolder.tvNomeAtribuido = (TextView) view.findViewById(R.id.tvNomeAtribuido);
		  viewHolder.tvEvData = (TextView) view.findViewById(R.id.tvEvData);
		  viewHolder.tvEvAno = (TextView) view.findViewById(R.id.tvEvAno);
		  viewHolder.tvEvHora = (TextView) view.findViewById(R.id.tvEvHora);
		  viewHolder.img_ic_ev_origem = (ImageView) view.findViewById(R.id.ic_ev_origem);
		    
		  view.setTag(viewHolder);
		} else {
		  view = convertView;
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		 
		
		// The background is set in both branches, so a recycled row never keeps the previous
		// entry's highlight.
		if (allHistorico.get(position).getNovo() != 0) {
			view.setBackgroundColor(0xFFF0ECEC);// cor cinza clara
			view.invalidate();
		} else {
			view.setBackgroundColor(0xFFFFFFFF);// cor branco
			view.invalidate();
		}
		
		
		String usrSet = allHistorico.get(position).getTipo_nome();
		// Only event types 3 and below append the user or sector code to the type name; for
		// example, a type name "Setor" with code 4 becomes "Setor 4".
		if (allHistorico.get(position).getEvento_tipo() <= 3) {
			usrSet += " "+ allHistorico.get(position).getCod_usr_set();
		} 
		String nome_atribuido = allHistorico.get(position).getNome_atribuido();
		
		holder.tvSttCentral.setText(allHistorico.get(position).getDescricao());
		holder.tvSttUsrSet.setText(usrSet);

		
		// An empty assigned name hides its view, which removes the row's empty space.
		if (!nome_atribuido.isEmpty()) {
			holder.tvNomeAtribuido.setText(nome_atribuido);
			holder.tvNomeAtribuido.setVisibility(View.VISIBLE);
		} else {
			holder.tvNomeAtribuido.setVisibility(View.GONE);
		}
		
		// se evento de informe de saldo na origem 0, exibe consulta de saldo
		if (allHistorico.get(position).getEvento_id() == 23 && allHistorico.get(position).getOrigem() == 0) {
			// For event 23 at origin 0, the status line is replaced by a balance text and any
			// assigned name is hidden.
			holder.tvNomeAtribuido.setVisibility(View.GONE);
	        holder.tvSttUsrSet.setText("Saldo: R$ "+ allHistorico.get(position).getSaldo());	
		}
		
		
		holder.tvEvHora.setText(allHistorico.get(position).getEvento_hora());
		
		try {
			// Starts from the current moment and replaces only day, month and year, so the event
			// keeps today's time of day and the difference below is close to whole days.
			Calendar eventoDay = Calendar.getInstance();
			
			eventoDay.set(Calendar.DAY_OF_MONTH, Integer.parseInt(allHistorico.get(position).getEvento_dia()));
			// Calendar months run 0 to 11, so a stored month of 3 becomes 2.
			eventoDay.set(Calendar.MONTH, Integer.parseInt(allHistorico.get(position).getEvento_mes()) - 1 ); // 0 - 11 (jan = 0, fev = 1...)
			eventoDay.set(Calendar.YEAR, Integer.parseInt(allHistorico.get(position).getEvento_ano()));

			Calendar today = Calendar.getInstance();
			long diff = today.getTimeInMillis() - eventoDay.getTimeInMillis();
			// Integer division truncates; an event 1.5 days old gives days = 1. A date in the
			// future gives a negative value and falls into the first branch.
			long days = diff / (24L * 60L * 60L * 1000L);
			
			// Events from today or later show no date; a 1-day difference shows "ontem"; older
			// events show day/month with the year in its own field.
			if (days < 1) {
				holder.tvEvData.setText("");
				holder.tvEvAno.setText("");
			} else if (days == 1){
				holder.tvEvData.setText("ontem");
				holder.tvEvAno.setText("");
			} else {
				holder.tvEvData.setText(allHistorico.get(position).getEvento_dia() +"/"+ allHistorico.get(position).getEvento_mes());
				holder.tvEvAno.setText(allHistorico.get(position).getEvento_ano());
			}
		} catch (Exception e1) {
			// Catches any failure while building or comparing the date, including an unparsable
			// day, month or year, and then clears both date fields.
			Log.e(LOG_TAG, "falha na conversão da data do evento no histórico");
			holder.tvEvData.setText("");
			holder.tvEvAno.setText("");
		}

		// Locate the event icon drawable
		int id = context.getResources().getIdentifier(allHistorico.get(position).getIcone(), "drawable", context.getPackageName()); // get ID by filename.

		// getIdentifier returns 0 for an unknown drawable name, so the help icon is shown instead.
		if (id > 0) {
			holder.img_ic_ev.setImageResource(id);
		} else {
			holder.img_ic_ev.setImageResource(R.drawable.ic_menu_help);
		}

		// exibe seta para indicar entrada de evento ou evento enviado
		if (allHistorico.get(position).getOrigem() == 0) {
			// Origin 0 shows the incoming arrow, and any other origin shows the outgoing arrow.
			holder.img_ic_ev_origem.setImageResource(R.drawable.ic_ev_in);
		}else{
			holder.img_ic_ev_origem.setImageResource(R.drawable.ic_ev_out);
		}

		
		
		return view;
	}


} // HistoricoArrayAdapter
