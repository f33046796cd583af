/*
 * Hosts five list tabs in a ViewPager for one central, whose id and name arrive as intent extras.
 * It tracks the selected tab in fragment_atual. When a row is linked to an Android contact, it
 * opens the contact picker and writes the chosen contact's id and display name into that row of
 * the users tab or the remote-control tab. On pause it pulls each tab's list through the
 * fragments' static getInstace and writes every name back through one DataSourceUsr_set
 * connection, unless it is pausing only to show the picker. It also offers contact lookups for
 * photo URI, name and phone, plus a direct call.
 */
package ind.tem.temflex.mob;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.adapter.TabsUsrSetAdapter;
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.sql.Usr_set;

import java.util.List;

public class ConfigUsrSetActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private static final String LOG_TAG = "TEM FLEX MOB";
    /**
     * Set in onCreate so other code can reach this activity through getInstace.
     */
    private static ConfigUsrSetActivity ins;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Request code used by startActivityForResult and checked in onActivityResult to recognise the
     * picker's result.
     */
    private static int PICK_CONTACT=1;
    private Integer central_id;
    /**
     * Index of the selected tab, set by onTabSelected; this class treats 0 as the users tab and 2
     * as the remote-control tab.
     */
    private Integer fragment_atual;
    /**
     * Row chosen in abreAgendaContatos, kept until the picker returns to onActivityResult.
     */
    private Integer posicao_lista;
    private SharedPreferences values;
    /**
     * True while the contact picker is open, so the pause that the picker causes does not trigger
     * a save.
     */
    private Boolean carregando_contato = false;
    private String central_nome;

    public static ConfigUsrSetActivity getInstace() {
        return ins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_usr_set);
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Usuários"));
        tabLayout.addTab(tabLayout.newTab().setText("Setores"));
        tabLayout.addTab(tabLayout.newTab().setText("Controles\nRemotos"));
        tabLayout.addTab(tabLayout.newTab().setText("Sensores\nsem Fio"));
        tabLayout.addTab(tabLayout.newTab().setText("Saídas\nPGM"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
        final TabsUsrSetAdapter adapter = new TabsUsrSetAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Keeps the two widgets in step both ways: swiping updates the selected tab, and selecting
        // a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
        // Called by hand so that fragment_atual starts at 0 before any tab event arrives.
        onTabSelected(tabLayout.getTabAt(0));

        ins=this;
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry an extras bundle; getInt returns 0 when central_id is
        // missing. Fragments read this value through getCentral_id.
        central_id = extras.getInt("central_id");
        central_nome = extras.getString("central_nome");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        fragment_atual = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "ConfigUsrSetActivity onResume");
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // Marks in the "myPrefs" preferences that this screen is in front; onPause resets both
        // values.
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity","ConfigUsrSetActivity").apply();

        ProgressBar progressBarSMS = (ProgressBar) findViewById(R.id.progressBarSMS);
        // The progress bar stays visible while another part of the app has set aguardando_sms.
        if (values.getBoolean("aguardando_sms",false)) {
            progressBarSMS.setVisibility(View.VISIBLE);
        }
        else {
            progressBarSMS.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "ConfigUsrSetActivity onPause");
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", false).apply();
        values.edit().putString("Activity","").apply();

        // Opening the contact picker also pauses this activity, so the save is skipped while
        // carregando_contato is set and the in-memory lists are kept.
        if (!carregando_contato) {
            try {
                // One connection is opened for all five tabs and closed after the last one.
                DataSourceUsr_set dataSourceUsrSet = new DataSourceUsr_set(this);
                dataSourceUsrSet.open();
                // Each tab has its own try block, so a tab whose fragment was never created, or
                // whose list is null, only logs its failure and the other tabs are still saved.
                try {
                    List<Usr_set> listaUsrSet = ConfigUsuarioFragment.getInstace().getList();
                    for (Usr_set usr_set : listaUsrSet) {
                        String novo_nome_atribuido = usr_set.getNome_atribuido();
                        // Users and remote controls keep their contact ids. Sectors, wireless
                        // sensors and PGM outputs below always store -1.
                        dataSourceUsrSet.EditaUsrSet(central_id, usr_set.getEvento_tipo(), usr_set.getCod_usr_set(), novo_nome_atribuido, usr_set.getUsr_contact_id());
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao salvar dados para senha");
                }
                try {
                    List<Usr_set> listaUsrSet = ConfigSetorFragment.getInstace().getList();
                    for (Usr_set usr_set : listaUsrSet) {
                        String novo_nome_atribuido = usr_set.getNome_atribuido();
                        dataSourceUsrSet.EditaUsrSet(central_id, usr_set.getEvento_tipo(), usr_set.getCod_usr_set(), novo_nome_atribuido, -1);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao salvar dados para setores");
                }
                try {
                    List<Usr_set> listaUsrSet = ConfigCRFragment.getInstace().getList();
                    for (Usr_set usr_set : listaUsrSet) {
                        String novo_nome_atribuido = usr_set.getNome_atribuido();
                        dataSourceUsrSet.EditaUsrSet(central_id, usr_set.getEvento_tipo(), usr_set.getCod_usr_set(), novo_nome_atribuido, usr_set.getUsr_contact_id());
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao salvar dados para CR");
                }

                try {
                    List<Usr_set> listaUsrSet = ConfigSSFFragment.getInstace().getList();
                    for (Usr_set usr_set : listaUsrSet) {
                        String novo_nome_atribuido = usr_set.getNome_atribuido();
                        dataSourceUsrSet.EditaUsrSet(central_id, usr_set.getEvento_tipo(), usr_set.getCod_usr_set(), novo_nome_atribuido, -1);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao salvar dados para SSF");
                }
                try {
                    List<Usr_set> listaUsrSet = ConfigPGMFragment.getInstace().getList();
                    for (Usr_set usr_set : listaUsrSet) {
                        String novo_nome_atribuido = usr_set.getNome_atribuido();
                        dataSourceUsrSet.EditaUsrSet(central_id, usr_set.getEvento_tipo(), usr_set.getCod_usr_set(), novo_nome_atribuido, -1);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao salvar dados para PGM");
                }
                dataSourceUsrSet.close();
                // The toast is shown whenever the outer block completes, whatever the inner tab
                // blocks logged.
                Toast.makeText(this,"Nomes editados com sucesso!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e(LOG_TAG, "falha geral ao salvar dados para Usr_set");
            }
        }
    }

    public Integer getCentral_id() {
        return central_id;
    }

    /**
     * Fills the central's name into the header of a fragment view and hides the central selector
     * icon in that header.
     */
    public void montaCabecalho (View v) {
        TextView tvNomeCentral = (TextView) v.findViewById(R.id.tvNomeCentral);
        tvNomeCentral.setText(central_nome);
        ImageView ivSelCentral = (ImageView) v.findViewById(R.id.ivSelCentral);
        ivSelCentral.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlinks the row at position in the users tab (0) or the remote-control tab (2): it sets the
     * contact id to -1 and the placeholder name, then redraws the list. Nothing is done on other
     * tabs.
     */
    public void limpaAssociacao(Integer position) {
        if (fragment_atual == 0) { //tab usuário
            List<Usr_set> listaUsrSet = ConfigUsuarioFragment.getInstace().getList();
            listaUsrSet.get(position).setUsr_contact_id(-1);
            listaUsrSet.get(position).setNome_atribuido("nome não definido");
            ConfigUsuarioFragment.getInstace().getAdapter().notifyDataSetChanged();
        }
        if (fragment_atual == 2) { //tab CR
            List<Usr_set> listaUsrSet = ConfigCRFragment.getInstace().getList();
            listaUsrSet.get(position).setUsr_contact_id(-1);
            listaUsrSet.get(position).setNome_atribuido("nome não definido");
            ConfigCRFragment.getInstace().getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * contact_id is only logged. The row position is stored and the flag is raised before the
     * picker starts, so onPause skips saving and onActivityResult knows which row to update.
     */
    public void abreAgendaContatos(Integer position, Integer contact_id) {
        Log.i(LOG_TAG, "Abrindo agenda de contatos. Contact_id = " + contact_id + " usr_set pos = " + position);
        carregando_contato = true;
        posicao_lista = position;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent,PICK_CONTACT);
    }

    /**
     * ACTION_CALL dials directly; if it is refused, for example for lack of call permission, the
     * exception is only logged.
     */
    public void chamaContato(String contact_tel) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact_tel));
            startActivity(intent);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "erro chamando contato - permissão");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, dataReturnedIntent);
        // Cleared for every result, including a cancelled pick, so the next pause saves again.
        carregando_contato = false;
        Cursor c = null;
        try {
            if (requestCode == PICK_CONTACT) {
                if (resultCode == RESULT_OK) {
                    if (dataReturnedIntent != null) {
                        Log.i(LOG_TAG, "usuário escolheu contato da agenda");
                        Uri contactData = dataReturnedIntent.getData();
                        c = getContentResolver().query(contactData, null, null, null, null);
                        if (c.moveToFirst()) {
                            String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            Integer contact_id = c.getInt(c.getColumnIndex(BaseColumns._ID));
                            Log.i(LOG_TAG, "Nome: " + name);
                            Log.i(LOG_TAG, "id: " + contact_id);
                            Log.i(LOG_TAG, "fragment_atual: " + fragment_atual);
                            // The tab selected when the result arrives decides which list is
                            // updated. For example, with fragment_atual 2 and posicao_lista 3, row
                            // 3 of the remote-control list gets the picked contact's _ID and
                            // display name.
                            if (fragment_atual == 0 || fragment_atual == null) {
                                List<Usr_set> listaUsrSet = ConfigUsuarioFragment.getInstace().getList();
                                listaUsrSet.get(posicao_lista).setUsr_contact_id(contact_id);
                                listaUsrSet.get(posicao_lista).setNome_atribuido(name);
                                ConfigUsuarioFragment.getInstace().getAdapter().notifyDataSetChanged();
                            }
                            if (fragment_atual == 2) {
                                List<Usr_set> listaUsrSet = ConfigCRFragment.getInstace().getList();
                                listaUsrSet.get(posicao_lista).setUsr_contact_id(contact_id);
                                listaUsrSet.get(posicao_lista).setNome_atribuido(name);
                                ConfigCRFragment.getInstace().getAdapter().notifyDataSetChanged();
                            }

                        }
                        // On the normal path the cursor is closed here; if an exception occurs,
                        // the catch block closes it instead.
                        c.close();
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "falha ao carregar contato da agenda");
            Log.e(LOG_TAG, "error: " + e.getMessage());
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the contact's photo directory URI only when the Data table holds a photo row for
     * that contact. For id 42 the result is Contacts.CONTENT_URI with 42 and then
     * Photo.CONTENT_DIRECTORY appended. If there is no cursor, no photo row or an error, it
     * returns null.
     */
    public Uri getContactPhotoUri(Long contact_id, Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=" + contact_id + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                cursor.close();
                return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        contact_id), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            } else {
                cursor.close();
                return null;
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "ConfigUsrSetActivity -> falha ao carregar foto do contato " + contact_id.toString());
            return null;
        }
    }

    /**
     * Returns DISPLAY_NAME from the first Data row of the contact. It returns an empty string when
     * there are no rows or the query fails.
     */
    public String getContactName(Long contact_id, Context context) {
        String contactName = "";
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=" + contact_id, null, null);

            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "ConfigUsrSetActivity -> falha ao carregar nome do contato " + contact_id.toString());
            e.printStackTrace();
            return "";
        }
        return contactName;
    }

    /**
     * Returns the NUMBER column of the contact's first phone row. It returns an empty string when
     * the contact has no phone or the query fails.
     */
    public String getContactTel(Long contact_id, Context context) {
        String contactTel = "";
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursorPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contact_id,
                    null,
                    null);
            if (cursorPhone.moveToFirst()) {
                contactTel = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cursorPhone.close();
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "ConfigUsrSetActivity -> falha ao carregar telefone do contato " + contact_id.toString());
            return "";
        }
        return contactTel;
    }
}
