/*
 * Fills each row of a list with one event's notification settings: its description, an icon looked
 * up by resource name, and four checkboxes for notify, sound, light and vibrate. Each checkbox
 * starts from an int flag on the event, where any nonzero value means checked. Each click writes 1
 * or 0 back into the same event object in the list passed to the constructor, so the caller reads
 * the user's choices from that list after editing.
 */
package ind.tem.temflex.mob.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.sql.Eventos;

import java.util.List;

/**
 * Holds a reference to the caller's list rather than its own copy, so the checkbox listeners
 * change the caller's objects directly.
 */
public class CfgAppNotificacoesAdapter extends ArrayAdapter<Eventos> {
	private static final String LOG_TAG = "TEM FLEX MOB";
	
	private final Activity context;
	private final List<Eventos> listaEventos;

	/**
	 * Caches the row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		protected ImageView ivIconeEv;
		protected TextView tvDescricaoEv;
		
	   protected CheckBox cbNotificarEv;
	   protected CheckBox cbNot_SomEv;
	   protected CheckBox cbNot_LuzEv;
	   protected CheckBox cbNot_VibrarEv;
	}

	public CfgAppNotificacoesAdapter(Activity context, List<Eventos> listaEventos) {
		super(context, R.layout.row_config_app_notificacoes, listaEventos);
		this.context = context;
		this.listaEventos = listaEventos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// A new row is inflated and its holder attached only when there is no recycled view to
		// reuse; a recycled view already carries its holder in its tag.
		if (convertView == null) {
		  LayoutInflater inflator = context.getLayoutInflater();
		  view = inflator.inflate(R.layout.row_config_app_notificacoes, null);
		  final ViewHolder viewHolder = new ViewHolder();
		  viewHolder.ivIconeEv = (ImageView) view.findViewById(R.id.ivIconeEv);
		  viewHolder.tvDescricaoEv = (TextView) view.findViewById(R.id.tvDescricaoEv);
		  
         viewHolder.cbNotificarEv = (CheckBox) view.findViewById(R.id.cbNotificarEv);
         viewHolder.cbNot_SomEv = (CheckBox) view.findViewById(R.id.cbNot_SomEv);
         viewHolder.cbNot_LuzEv = (CheckBox) view.findViewById(R.id.cbNot_LuzEv);
         viewHolder.cbNot_VibrarEv = (CheckBox) view.findViewById(R.id.cbNot_VibrarEv);
         
		  view.setTag(viewHolder);
		} else {
		  view = convertView;
		}

	   // Every row reaching this line has a holder in its tag, because the branch above either set
	   // one or received a view this adapter built earlier.
	   final ViewHolder holder = (ViewHolder) view.getTag();
	   
	   
	   holder.tvDescricaoEv.setText(listaEventos.get(position).getDescricao());
       // Locate the event icon drawable
       int id = context.getResources().getIdentifier(listaEventos.get(position).getIcone(), "drawable", context.getPackageName()); // get ID by filename.

       // getIdentifier returns 0 when no drawable has the event's icon name, so an unknown name
       // shows the help icon.
       if (id > 0) {
       	holder.ivIconeEv.setImageResource(id);
       } else {
       	holder.ivIconeEv.setImageResource(R.drawable.ic_menu_help);
       }

       
       // Checkbox state is set on every bind because a recycled row still shows the previous
       // event's state.
       holder.cbNotificarEv.setChecked(listaEventos.get(position).getNotificar() != 0);

       holder.cbNot_SomEv.setChecked(listaEventos.get(position).getNot_som() != 0);

       holder.cbNot_LuzEv.setChecked(listaEventos.get(position).getNot_luz() != 0);

       holder.cbNot_VibrarEv.setChecked(listaEventos.get(position).getNot_vibrar() != 0);
       
       
       // Set Click Listener
       holder.cbNotificarEv.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The click has already toggled the box, so isChecked is the new state; for
               // example, unticking a box stores 0.
               boolean isChecked = holder.cbNotificarEv.isChecked();
               listaEventos.get(position).setNotificar(isChecked ? 1:0);
               
           }
       });

       // Set Click Listener
       holder.cbNot_SomEv.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               boolean isChecked = holder.cbNot_SomEv.isChecked();
               listaEventos.get(position).setNot_som(isChecked ? 1:0);
               
           }
       });

       // Set Click Listener
       holder.cbNot_LuzEv.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               boolean isChecked = holder.cbNot_LuzEv.isChecked();
               listaEventos.get(position).setNot_luz(isChecked ? 1:0);
               
           }
       });

       // Set Click Listener
       holder.cbNot_VibrarEv.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               boolean isChecked = holder.cbNot_VibrarEv.isChecked();
               listaEventos.get(position).setNot_vibrar(isChecked ? 1:0);
               
           }
       });
       


		return view;
	}


} // CfgAppNotificacoesAdapter
