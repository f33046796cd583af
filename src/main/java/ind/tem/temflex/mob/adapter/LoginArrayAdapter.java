/*
 * Builds each row of the list of alarm panels shown at login from a Centrais entry. A row shows
 * the name and status texts, a model label, a photo chosen by product name and a new-event badge
 * capped at "+99". It also shows an antenna-level icon, a status icon for the last event, and two
 * on/off icons for partitions and siren. The model label comes from adding weights for substrings
 * found in the product string and mapping the sum to a label.
 */
package ind.tem.temflex.mob.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.sql.Centrais;

import java.util.List;

public class LoginArrayAdapter extends ArrayAdapter<Centrais> {

	private final Activity context;
	private final List<Centrais> listaCentrais;
	
	static class ViewHolder {
	   protected ImageView ivSttCentral;
	   protected TextView tvNomeCentral;
       protected TextView tvModeloCentral;
       protected TextView tvSttCentral;
       protected TextView tvSttDataHora;

       protected TextView tvBadgeNovosEv;
       protected ImageView ivBadgeNovosEv;

       protected ImageView ivTbl;
       protected ImageView ivSir;
       protected ImageView ivFotoCentral;
       
       protected ImageView ivAnt;
	}
	
	public LoginArrayAdapter(Activity context, List<Centrais> listaCentrais) {
		super(context, R.layout.row_login_centrais, listaCentrais);
		this.context = context;
		this.listaCentrais = listaCentrais;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
		  LayoutInflater inflator = context.getLayoutInflater();
		  view = inflator.inflate(R.layout.row_login_centrais, null);
		  final ViewHolder viewHolder = new ViewHolder();
		  viewHolder.tvNomeCentral = (TextView) view.findViewById(R.id.tvNomeCentral);
		  viewHolder.tvModeloCentral = (TextView) view.findViewById(R.id.tvModeloCentral);
		  viewHolder.tvSttCentral = (TextView) view.findViewById(R.id.tvSttCentral);
		  viewHolder.tvSttDataHora = (TextView) view.findViewById(R.id.tvSttDataHora);

		  viewHolder.tvBadgeNovosEv = (TextView) view.findViewById(R.id.tvBadgeNovosEv);
		  viewHolder.ivBadgeNovosEv = (ImageView) view.findViewById(R.id.ivBadgeNovosEv);

		  viewHolder.ivSttCentral = (ImageView) view.findViewById(R.id.ivSttCentral);
		  viewHolder.ivTbl = (ImageView) view.findViewById(R.id.ivTbl);
		  viewHolder.ivSir = (ImageView) view.findViewById(R.id.ivSir);
		  viewHolder.ivFotoCentral = (ImageView) view.findViewById(R.id.ivFotoCentral);
		  
		  viewHolder.ivAnt = (ImageView) view.findViewById(R.id.ivAnt);
		  
		  view.setTag(viewHolder);
		} else {
		  view = convertView;
		}

		final ViewHolder holder = (ViewHolder) view.getTag();

		holder.tvNomeCentral.setText(listaCentrais.get(position).getNome());
		holder.tvSttCentral.setText(listaCentrais.get(position).getStt_label());
		holder.tvSttDataHora.setText(listaCentrais.get(position).getStt_data_hora());

		// Starts at 1 and adds 1 for FLEX-1085, 2 for GATEWAY, 4 for GPRS and 6 for WEB; for
		// example, "FLEX-1085 GPRS" gives 1 + 1 + 4 = 6.
		Integer prod_id = 1;
		String produto = listaCentrais.get(position).getProduto();
		if (produto.contains("FLEX-1085"))
			prod_id = prod_id +  1;
		if (produto.contains("GATEWAY"))
			prod_id = prod_id +  2;
		if (produto.contains("GPRS"))
			prod_id = prod_id +  4;
		if (produto.contains("WEB"))
			prod_id = prod_id +  6;
		
		
	    // Each label covers a pair of sums that differ only by the FLEX-1085 weight: 6 gives
	    // "GPRS", and 2 gives "SMS". A sum outside 1 to 8 leaves the text unchanged.
	    if ((prod_id == 1) || (prod_id == 2))
	    	holder.tvModeloCentral.setText("SMS");
	    
	    if ((prod_id == 3) || (prod_id == 4))
	    	holder.tvModeloCentral.setText("GAT");
	    
	    if ((prod_id == 5) || (prod_id == 6))
	    	holder.tvModeloCentral.setText("GPRS");
	    
	    if ((prod_id == 7) || (prod_id == 8))
	    	holder.tvModeloCentral.setText("WEB");
	    
	    
	    
	    // A product string that contains neither FLEX-1080 nor FLEX-1085 leaves the photo
	    // unchanged.
	    if (produto.contains("FLEX-1080")) {
	    	holder.ivFotoCentral.setImageResource(R.drawable.img_flex1080);
	    }
	    if (produto.contains("FLEX-1085")) {
	    	holder.ivFotoCentral.setImageResource(R.drawable.img_flex1085);
	    }

        
	    Integer qtd_novos_ev = listaCentrais.get(position).getQtd_novos_ev();
	    // Counts of 100 or more show "+99"; for example, 150 gives "+99" and 42 gives "42".
	    if (qtd_novos_ev < 100) {
	      holder.tvBadgeNovosEv.setText(qtd_novos_ev.toString());
	    } else {
	      holder.tvBadgeNovosEv.setText("+99");
	    }

	    // Visibility is reset before the switch because the -1 case hides the icon, and a recycled
	    // row would otherwise stay hidden.
	    holder.ivAnt.setVisibility(View.VISIBLE);
	    // Only the values -1, 0, 1, 3, 7 and 15 change the image; the higher values show bars 1 to
	    // 4. Any other value keeps the previous image.
	    switch (listaCentrais.get(position).getStt_ant()) {
			case -1:
				holder.ivAnt.setImageResource(R.drawable.stat_ant_unk);
				holder.ivAnt.setVisibility(View.INVISIBLE);
				break;
	
			case 0:
				holder.ivAnt.setImageResource(R.drawable.stat_ant_x);
				break;
	
			case 1:
				holder.ivAnt.setImageResource(R.drawable.stat_ant_1);
				break;
	
			case 3:
				holder.ivAnt.setImageResource(R.drawable.stat_ant_2);
				break;
	
			case 7:
				holder.ivAnt.setImageResource(R.drawable.stat_ant_3);
				break;
	
			case 15:
				holder.ivAnt.setImageResource(R.drawable.stat_ant_4);
				break;
	    } // switch ant

	    

	    
	    
	    // Status events 1 to 4 pick a matching icon.
	    switch (listaCentrais.get(position).getStt_ev_id()) {
		    case 1: // arme
		    	holder.ivSttCentral.setImageResource(R.drawable.ic_ev_arme);
                break;
		
		    case 2: // desarme
		    	holder.ivSttCentral.setImageResource(R.drawable.ic_ev_desarme);
                break;
		    case 3: // disparo
		    	holder.ivSttCentral.setImageResource(R.drawable.ic_ev_disp);
                break;
		    case 4: // programação
		    	holder.ivSttCentral.setImageResource(R.drawable.ic_ev_programa);
                break;
		    // Any other status event clears the image, so a recycled row shows no stale icon.
		    default:
		    	holder.ivSttCentral.setImageDrawable(null);
		    	break;
		    	
	    } // stt central switch
	    
	    
	    
		// verifica se há partição ligada
		boolean tbl = false;
		// Checks partitions 0 to 9, and any one on turns the partition icon on.
		for (int i=0; i < 10; i++) {
			if (listaCentrais.get(position).getStt_tbl(i))
				tbl = true;
		} // for i partição
	    
	    if (tbl)
	    	holder.ivTbl.setImageResource(R.drawable.ic_tbl_on);
		else
	    	holder.ivTbl.setImageResource(R.drawable.ic_tbl_off);
	    
	    
	    // The siren icon follows a single boolean with an on image and an off image.
	    if (listaCentrais.get(position).getStt_sir())
	    	holder.ivSir.setImageResource(R.drawable.ic_sir_on);
		else
	    	holder.ivSir.setImageResource(R.drawable.ic_sir_off);
	    	
		return view;
	} // getView

} // LoginArrayAdapter
