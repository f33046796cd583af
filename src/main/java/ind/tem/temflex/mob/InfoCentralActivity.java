/*
 * Shows one central's details and statistics in two tabs, using the record and counters loaded
 * once in onCreate for the "central_id" intent extra. putValoresInfo and putValoresEst fill
 * whatever view they are given from those loaded objects, so both depend on that load having
 * succeeded. Selecting a tab moves the pager and shows or hides the clear-statistics menu item,
 * which assumes the options menu already exists. onResume and onPause mark the activity in the
 * "myPrefs" preferences and open or close the shared data source. Clearing statistics resets the
 * counters in the database, reads them back and repaints the whole content view.
 */
package ind.tem.temflex.mob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.adapter.TabsInfoCentralAdapter;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.util.Diversos;

public class InfoCentralActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * Set only in onCreateOptionsMenu and null before that; onTabSelected dereferences it without
     * a check.
     */
    private Menu menuInfo;

    private SharedPreferences values;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private DataSourceCentrais datasourceCentrais;

    /**
     * Both stay null if the load in onCreate throws, because the catch there only logs; later
     * calls to putValoresInfo, putValoresEst or montaCabecalho then read them as they are.
     */
    private Centrais central_atual;
    private CentralCount central_count;

    /**
     * Taken from the launching intent; Bundle.getInt yields 0 when the key is absent.
     */
    Integer central_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_central);

        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        assert actionBar != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Informações"));
        tabLayout.addTab(tabLayout.newTab().setText("Estatísticas"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.pager);
        TabsInfoCentralAdapter adapter = new TabsInfoCentralAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener and the tab listener registered next keep the tabs and pager in step,
        // whether the user swipes the pages or taps a tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);

        datasourceCentrais = new DataSourceCentrais(this);
        // The source is also reopened in each onResume and closed in each onPause, so database
        // calls made while the activity is paused find it closed.
        datasourceCentrais.open();

        central_id = this.getIntent().getExtras().getInt("central_id");
        try {
            central_atual = datasourceCentrais.getCentral(central_id);

            central_count = datasourceCentrais.getCentralCount(central_id);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "falha ao carregar os dados da central: central_id = " + central_id);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map one to one onto pager page indexes.
        viewPager.setCurrentItem(tab.getPosition());

        Integer fragment_atual = tab.getPosition();
        // Position 0 is the information tab, where clearing statistics makes no sense, so the item
        // is hidden; position 1 is the statistics tab, where it is shown. Other positions leave
        // the item unchanged.
        switch (fragment_atual) {
            case 0:
                menuInfo.findItem(R.id.limpar_estatisticas).setVisible(false);
                break;
            case 1:
                menuInfo.findItem(R.id.limpar_estatisticas).setVisible(true);
                break;
        }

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

        Log.i(LOG_TAG, "InfoCentralActivity onResume");

        // Other activities write these same keys, so "Activity" names whichever screen resumed
        // most recently. The two apply() calls are separate edits that are saved asynchronously.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "InfoCentralActivity").apply();

        datasourceCentrais.open();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(LOG_TAG, "InfoCentralActivity onPause");

        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", false).apply();
        values.edit().putString("Activity", "").apply();

        // Pairs with the open() in onResume.
        datasourceCentrais.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_estatisticas, menu);
        // Kept so onTabSelected can later toggle the clear-statistics item.
        menuInfo = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.limpar_estatisticas) {
            new AlertDialog.Builder(this)
                    .setTitle("Limpar Estatísticas")
                    .setMessage("Os dados estatísticos desta central central zerados. Esta operação não tem volta. Deseja continuar?")
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // After the reset, the counters are read back from the database
                                // rather than zeroed in memory, so the screen shows what was
                                // actually stored.
                                datasourceCentrais.LimpaCentralCount(central_id);
                                central_count = datasourceCentrais.getCentralCount(central_id);
                                // findViewById on android.R.id.content searches the whole window,
                                // so the statistics fields are found only while that fragment's
                                // view is attached.
                                View v = findViewById(android.R.id.content);
                                putValoresEst(v);

                                Toast.makeText(v.getContext(), "Estatísticas zeradas!", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                Log.e(LOG_TAG, "falha ao limpar estatisticas da central: central_id = " + central_id);
                            }
                        }
                    }).show();
        } else {
            // Any other item, such as the up arrow, is left to the default handling.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void putValoresInfo(View v) {
        ((EditText) v.findViewById(R.id.editTextProduto)).setText(central_atual.getProduto());
        ((EditText) v.findViewById(R.id.editTextIMEI)).setText(central_atual.getImei());
        ((EditText) v.findViewById(R.id.editTextNS)).setText(central_atual.getNS());
        ((EditText) v.findViewById(R.id.editTextFW)).setText(central_atual.getFirmware());

        // When the central acts as an SMS gateway, the product is relabelled. For example,
        // "FLEX-1080 R2" becomes "FLEX-1080 GATEWAY"; other products keep their name.
        String central_tipo = central_atual.getProduto();
        if (central_atual.getGateway_sms()) {
            if (central_tipo.contains("FLEX-1080"))
                central_tipo = "FLEX-1080 GATEWAY";
            if (central_tipo.contains("FLEX-1085"))
                central_tipo = "FLEX-1085 GATEWAY";
        }

        // The payload has three lines: the type, the labelled identifier and "NS:" with the
        // serial. For example, with a 15-character id it reads "FLEX-1085
        // GATEWAY\nIMEI:<id>\nNS:<ns>". Ids of any other length get no label.
        String qrcode = central_tipo + "\n";

        // 15 characters are labelled as IMEI, 12 as MAC
        if (central_atual.getImei().length() == 15)
            qrcode += "IMEI:";
        if (central_atual.getImei().length() == 12)
            qrcode += "MAC:";

        qrcode += central_atual.getImei() + "\nNS:" + central_atual.getNS();

        ((ImageView) v.findViewById(R.id.ivQrCodeCentral)).setImageBitmap(Diversos.geraQRCode(qrcode, 256));

        montaCabecalho(v);
    }

    public void putValoresEst(View v) {
        ((EditText) v.findViewById(R.id.editTextQtd_Novos_ev)).setText(central_count.getQtd_novos_ev().toString());
        ((EditText) v.findViewById(R.id.editTextQtd_sms_ent)).setText(central_count.getQtd_sms_ent().toString());
        ((EditText) v.findViewById(R.id.editTextQtd_ev_ent)).setText(central_count.getQtd_ev_ent().toString());
        ((EditText) v.findViewById(R.id.editTextQtd_ev_sai)).setText(central_count.getQtd_ev_sai().toString());
        // Field number i shows counter index i-1, so editTextQtd_ev_1 shows getQtd_ev(0) and
        // editTextQtd_ev_14 shows getQtd_ev(13). getIdentifier returns 0 for an unknown name,
        // which the id > 0 test catches.
        int i, id;
        // fields are resolved by resource name; missing ones are skipped
        for (i = 1; i < 15; i++) {
            id = 0;
            try {
                id = getResources().getIdentifier("editTextQtd_ev_" + i, "id", getPackageName());
            } catch (Exception ex) {
                Log.w(LOG_TAG, "não existe editTextQtd_ev_" + i);
            }
            if (id > 0)
                ((EditText) v.findViewById(id)).setText(central_count.getQtd_ev(i - 1).toString());
        }
        // Unlike the loop above, these seven fields (indexes 0 to 6) are not checked, so each
        // editTextQtd_tbl_N id must exist in the view.
        for (i = 0; i < 7; i++) {
            id = getResources().getIdentifier("editTextQtd_tbl_" + i, "id", getPackageName());
            ((EditText) v.findViewById(id)).setText(central_count.getQtd_tbl(i).toString());
        }

        montaCabecalho(v);
    }

    /**
     * Both tabs call this, so either one shows the central's name; the central selector icon is
     * hidden because the central is fixed on this screen.
     */
    private void montaCabecalho(View v) {
        TextView tvNomeCentral = v.findViewById(R.id.tvNomeCentral);
        tvNomeCentral.setText(central_atual.getNome());
        ImageView imgBtSelCentral = v.findViewById(R.id.ivSelCentral);
        imgBtSelCentral.setVisibility(android.view.View.INVISIBLE);
    }
}
