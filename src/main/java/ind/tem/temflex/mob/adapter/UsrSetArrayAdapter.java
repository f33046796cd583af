/*
 * Builds each row of the user, sector and similar setup list from a Usr_set entry. Each row gets a
 * label built from the entry type and row position, and that label is also stored back on the
 * entry. The row shows the assigned name, which a linked phone contact's name can override, and a
 * contact icon that can show the contact's photo. A click or long click on the icon calls
 * ConfigUsrSetActivity.getInstace() to open contacts, clear the link or place a call, so that
 * activity must be reachable while the list is shown.
 */
package ind.tem.temflex.mob.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ind.tem.temflex.mob.ConfigUsrSetActivity;
import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.sql.Usr_set;

import java.util.List;

public class UsrSetArrayAdapter extends ArrayAdapter<Usr_set> {
	private static final String LOG_TAG = "TEM FLEX MOB";

	private final Activity context;
	private final List<Usr_set> listaUsrSet;
	
	static class ViewHolder {
	   protected TextView tvLabelUsrSet;
	   protected TextView tvNomeAtribuido;
	   protected ImageView ivContact;
	}

	public UsrSetArrayAdapter(Activity context, List<Usr_set> listaUsrSet) {
		super(context, R.layout.row_config_usr, listaUsrSet);
		this.context = context;
		this.listaUsrSet = listaUsrSet;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
		  LayoutInflater inflator = context.getLayoutInflater();
		  view = inflator.inflate(R.layout.row_config_usr, null);
		  final ViewHolder viewHolder = new ViewHolder();
		  viewHolder.tvLabelUsrSet = (TextView) view.findViewById(R.id.tvLabelUsrSet);
		  viewHolder.tvNomeAtribuido = (TextView) view.findViewById(R.id.tvNomeAtribuido);
		  viewHolder.ivContact = (ImageView) view.findViewById(R.id.ivContact);
		  
		  view.setTag(viewHolder);
		} else {
		  view = convertView;
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		
		
		// Types missing from the switch, such as 4 or 5, leave an empty label and keep the icon's
		// visibility from the previous bind.
		String label_tipo = "";
		// Sectors are numbered from 1, so position 4 becomes "Setor 5:", while user passwords use
		// the raw position.
		Integer setor = position + 1;
		switch (listaUsrSet.get(position).getEvento_tipo()) {
		
		        case 0: // usuário
		            // Position 0 is labelled "Mestre:", and position 3 becomes "Senha 3:".
		            label_tipo = "Senha "+ position +":";
		            if (position == 0)
		            	label_tipo = "Mestre:";
		            
		        	holder.ivContact.setVisibility(View.VISIBLE);
					
		        	break;
		
		        	
		        case 1: // setor
			        label_tipo = "Setor "+ setor +":";
		        	holder.ivContact.setVisibility(View.GONE);

		        	break;

		        case 2: // CR
		            label_tipo = "CR "+ setor +":";
		        	holder.ivContact.setVisibility(View.VISIBLE);

		        	break;

		        case 3: // ssf
		    		label_tipo = "SSF "+ setor +":";
		        	holder.ivContact.setVisibility(View.GONE);

		        	break;
		        	
		        case 6: // pgm
		    		label_tipo = "PGM "+ setor +":";
		        	holder.ivContact.setVisibility(View.GONE);

		        	break;

		}
		holder.tvLabelUsrSet.setText(label_tipo);
		// Stores the computed label on the entry, so other code reading tipo_nome sees the label
		// built for this row.
		listaUsrSet.get(position).setTipo_nome(label_tipo);
		


		// atualiza foto do contato, se houver
		holder.ivContact.setImageResource(R.drawable.ic_menu_invite);
		
        // The default icon is set first so a recycled row never shows the previous contact's
        // photo. A contact id of 0 or less means no contact is linked.
        Integer contact_id = listaUsrSet.get(position).getUsr_contact_id();
        if (contact_id > 0) {
    	   try {
			   // A null photo Uri keeps the default icon, and an exception only logs the failure,
			   // which also leaves the default icon.
			   Uri u = ConfigUsrSetActivity.getInstace().getContactPhotoUri((long) contact_id, this.getContext());

			   if (u != null) {
				   holder.ivContact.setImageURI(u);
			   } else {
				   holder.ivContact.setImageResource(R.drawable.ic_menu_invite);
			   }
		} catch (Exception e) {
			Log.e(LOG_TAG, "falha ao carregar foto do contato "+ contact_id);
		}
			
        } // if contact_id > 0
        

        String nome_atribuido = listaUsrSet.get(position).getNome_atribuido();

        if (contact_id > 0) {
        	try {
     			String nome_contato = ConfigUsrSetActivity.getInstace().getContactName((long) contact_id, this.getContext());
     			// The contact's name replaces the assigned name only when it is longer than one
     			// character; otherwise the stored name is kept.
     			if (nome_contato.length() > 1) {
     				nome_atribuido = nome_contato;
     			}
			} catch (Exception e) {
				Log.e(LOG_TAG, "UsrSetArrayAdapter -> falha ao carregar nome do contato "+ position);
			}
         } // if contact_id > 0
        

		holder.tvNomeAtribuido.setText(nome_atribuido);  
		// An empty name or the placeholder "nome não definido" is shown in grey, and any real name
		// in black.
		if (nome_atribuido.contains("nome não definido") || (nome_atribuido.length() == 0))
				holder.tvNomeAtribuido.setTextColor(Color.parseColor("#808080"));
			else
				holder.tvNomeAtribuido.setTextColor(Color.parseColor("#000000"));
			
		
		

		// Click on the contact icon opens the contacts list for association.
		holder.ivContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The entry's current contact id is read when the click happens, not when the row
				// is bound, so the latest association is used.
				ConfigUsrSetActivity.getInstace().abreAgendaContatos(position, listaUsrSet.get(position).getUsr_contact_id());
			}
		});

		// Long click on the contact icon shows the contact association actions.
		holder.ivContact.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {

				// Gives a 100 ms vibration as feedback before deciding whether to show the menu.
				Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	            vibrator.vibrate(100); // 100 milissegundos
	            
				// The actions menu appears only when the entry has a linked contact.
				if (listaUsrSet.get(position).getUsr_contact_id() > 0) {
					CharSequence[] acoes = { "Abrir Contatos", "Limpar Associação", "Chamar Contato" };
	
					AlertDialog.Builder builder = new AlertDialog.Builder(UsrSetArrayAdapter.this.getContext());
					builder.setTitle("Associação com Contato");
					builder.setItems(acoes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
						
								case 0: // abrir agenda de contatos
									ConfigUsrSetActivity.getInstace().abreAgendaContatos(position, listaUsrSet.get(position).getUsr_contact_id());
									break;
					
								case 1: // limpar associacao
									ConfigUsrSetActivity.getInstace().limpaAssociacao(position);
									break;

								case 2: // chamar contato
									// The contact id is checked again when the action is chosen.
									// The call is placed only if the contact's phone text is
									// longer than one character; otherwise a warning is logged.
									Integer contact_id = listaUsrSet.get(position).getUsr_contact_id();
									if (contact_id > 0) {
										try {
											String tel_contato = ConfigUsrSetActivity.getInstace().getContactTel((long) contact_id, v.getContext());
											if (tel_contato.length() > 1) {
												ConfigUsrSetActivity.getInstace().chamaContato(tel_contato);
											} else {
												Log.w(LOG_TAG, "contato sem telefone!");
											}
										} catch (Exception e) {
											Log.e(LOG_TAG, "UsrSetArrayAdapter -> falha ao carregar telefone do contato "+ position);
										}
									} 
									break;
							} // switch
						}
					}).show();
				} else {
					// Returning false when there is no contact reports that the long click was not
					// consumed.
					return false;
				}
	
				return true;
			}
		}); // Listener...

		
		
		return view;
	} // getView



} // UsrSetArrayAdapter
