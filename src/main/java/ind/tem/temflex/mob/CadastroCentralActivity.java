/*
 * Drives the screen that registers a new central or edits a saved one, across three tabs
 * (Principal, Planta, Avançado) paged by a ViewPager. onCreate fills the fields from intent extras
 * when operacao is 1, or from the stored row when it is 2, and derives prod_id and the model name.
 * The tab fragments read and write those fields through the static instance and the put/get
 * methods. Leaving the Avançado tab and the save action copy widget values back into the fields.
 * Saving validates them, writes the central and its dependent rows, then starts the communication
 * timer.
 */
package ind.tem.temflex.mob;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.adapter.TabsCadCentralAdapter;
import ind.tem.temflex.mob.sms.TimerComunicacao;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralPosSet;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.util.Diversos;
import ind.tem.temflex.mob.util.HTTPClient;
import ind.tem.temflex.mob.util.Notificacao;

import java.io.File;

/**
 * The activity is its own tab listener, so tab changes drive both the pager and the menu items.
 */
public class CadastroCentralActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private static final String LOG_TAG = "TEM FLEX MOB";
    private ViewPager viewPager;
    private DataSourceCentrais datasourceCentrais;
    private DataSourceUsr_set dataSourceUsr_set;
    private Menu menuCadastro;
    /**
     * Handle returned by getInstace; assigned in onCreate to the most recently created instance.
     */
    private static CadastroCentralActivity ins;
    private Centrais central_atual;
    /**
     * central_id is 0 for a new central until criaCentral stores the inserted id. fragment_atual
     * holds the selected tab position (0 Principal, 1 Planta, 2 Avançado), and the clear action
     * uses it to decide what to wipe.
     */
    private Integer central_id, fragment_atual = 0;
    /**
     * 1 means new central and 2 means edit; onCreate leaves prod_id unset for any other value.
     */
    private Integer operacao;
    private String nome = "", tel = "", mac_imei = "", ns = "", web_key = "", senhaUsr = "", senhaInst = "", imgPlanta = "";
    private Integer tempo_tbl_not = 0;
    private Boolean gateway_sms = false, receive_push = false;
    /**
     * Request code for the gallery pick; onActivityResult checks it together with abrindo_imagem.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Set just before the gallery pick, so that onActivityResult can tell that result apart from
     * the QR scan branch.
     */
    private Boolean abrindo_imagem = false;
    private SharedPreferences values;
    private String ver_fw, produto = "";
    /**
     * Indexed by prod_id - 1, so prod_id must run from 1 to 8; onCreate takes produto from this
     * table.
     */
    private static CharSequence[] modelos_centrais = {"FLEX-1080 GSM", "FLEX-1085 GSM", "FLEX-1080 GATEWAY", "FLEX-1085 GATEWAY",
            "FLEX-1080 GPRS", "FLEX-1085 GPRS", "FLEX-1080 WEB", "FLEX-1085 WEB"};
    // (para somente referencia) modelo central
    // 1 - FLEX-1080 GSM
    // 2 - FLEX-1085 GSM
    // 3 - FLEX-1080 GATEWAY
    // 4 - FLEX-1085 GATEWAY
    // 5 - FLEX-1080 GPRS
    // 6 - FLEX-1085 GPRS
    // 7 - FLEX-1080 WEB
    // 8 - FLEX-1085 WEB
    private Integer web_prod_id = -1, pos_set_x[] = new Integer[10], pos_set_y[] = new Integer[10], device_id, img_pos_x, img_pos_y, prod_id;

    //--------------------------------------------------------------------------------------------------------------
    public static CadastroCentralActivity getInstace() {
        // Returns null until the first onCreate has run.
        return ins;
    }

    //--------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_central);
        ins = this;
        final Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        assert actionBar != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The tab order fixes positions 0, 1 and 2, which onTabSelected, onTabUnselected and the
        // clear action switch on.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Principal"));
        tabLayout.addTab(tabLayout.newTab().setText("Planta"));
        tabLayout.addTab(tabLayout.newTab().setText("Avançado"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
        final TabsCadCentralAdapter adapter = new TabsCadCentralAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes select the matching tab, and tab taps move the pager through onTabSelected, so
        // the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
        datasourceCentrais = new DataSourceCentrais(this);
        datasourceCentrais.open();
        dataSourceUsr_set = new DataSourceUsr_set(this);
        dataSourceUsr_set.open();
        final Bundle extras = getIntent().getExtras();
        // FUNCAO picks the mode: 1 for a new central, 2 to edit one.
        operacao = extras.getInt("FUNCAO");
        // Fills the default grid first, so marker positions exist even when the database holds
        // none for this central.
        resetPosSet();
        switch (operacao) {
            case 1: // nova central
                getSupportActionBar().setTitle("Nova Central");
                central_id = 0;
                tel = getIntent().getStringExtra("telefone");
                prod_id = extras.getInt("prod_id");
                // Models 3 to 8 arrive with device data from the web. For SMS models 1 and 2,
                // ver_fw and device_id stay null, and criaCentral replaces those nulls with an
                // empty string and 0.
                if (prod_id > 2) {
                    // nova central (captura os dados provenientes da WEB)
                    mac_imei = extras.getString("mac_imei");
                    ns = extras.getString("ns");
                    web_key = extras.getString("usr_key");
                    device_id = extras.getInt("device_id");
                    nome = extras.getString("name");
                    ver_fw = extras.getString("ver_fw");
                }
                break;
            case 2: // edita central
                getSupportActionBar().setTitle("Configurar Central");
                // capturando dados da central
                central_id = extras.getInt("central_id");
                try {
                    central_atual = datasourceCentrais.getCentral(central_id);
                    nome = central_atual.getNome();
                    tel = central_atual.getTelefone();
                    senhaUsr = central_atual.getSenha_usr();
                    senhaInst = central_atual.getSenha_inst();
                    imgPlanta = central_atual.getImg_planta();
                    tempo_tbl_not = central_atual.getTempo_tbl_not();
                    ver_fw = central_atual.getFirmware();
                    gateway_sms = central_atual.getGateway_sms();
                    mac_imei = central_atual.getImei();
                    ns = central_atual.getNS();
                    device_id = central_atual.getWeb_device_id();
                    web_key = central_atual.getWeb_usr_key();
                    receive_push = central_atual.getWeb_push();
                    web_prod_id = central_atual.getWeb_prod_id();
                    produto = central_atual.getProduto();
                    // Rebuilds prod_id from the stored model name: base 1 for FLEX-1080 or 2 for
                    // FLEX-1085, plus 2 for GATEWAY, 4 for GPRS or 6 for WEB. For example,
                    // FLEX-1085 WEB gives 2 + 6 = 8, which is index 7 of modelos_centrais;
                    // FLEX-1080 GPRS gives 1 + 4 = 5.
                    prod_id = 1;
                    if (produto.contains("FLEX-1085")) prod_id = 2;
                    if (produto.contains("GATEWAY")) prod_id += 2;
                    if (produto.contains("GPRS")) prod_id += 4;
                    if (produto.contains("WEB")) prod_id += 6;
                    try {
                        final CentralPosSet centralPosSet = datasourceCentrais.getCentralPosSet(central_id);
                        // A non-positive id keeps the default grid from resetPosSet and writes
                        // nothing.
                        if (centralPosSet.getId() > 0) {
                            for (int i = 0; i < 10; i++) {
                                pos_set_x[i] = centralPosSet.getPos_x_set(i);
                                pos_set_y[i] = centralPosSet.getPos_y_set(i);
                            }
                        }
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "não encontrado [central_pos_set] para esta central!");
                        Log.w(LOG_TAG, "criando registros na tabela [central_pos_set]");
                        // Stores the default grid with image offsets 0, 0, so a row now exists for
                        // this central.
                        datasourceCentrais.SalvaCentralPosSet(central_id, 0, 0, pos_set_x, pos_set_y);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao carregar os dados da central: central_id = " + central_id);
                    // The screen has nothing to edit without a loaded central, so it closes before
                    // the title or the model lookup is used.
                    finish();
                    return;
                }
                break;
            default:
                break;
        }
        // Replaces produto with the model name from the table, using the prod_id worked out above;
        // prod_id must be between 1 and 8 here.
        produto = modelos_centrais[prod_id - 1].toString();
        Log.i(LOG_TAG, "prod_id: " + prod_id + ", produto: " + produto + ", device_id: " + device_id + ", mac/imei: " + mac_imei + ", ns: " + ns + ", web_prod_id: " + web_prod_id);
    }

    //--------------------------------------------------------------------------------------------------------------
    private TabLayout tabLayout;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Stored for the clear action, which only clears the current tab.
        fragment_atual = tab.getPosition();
        viewPager.setCurrentItem(fragment_atual);
        try {
            // Hides every tab-specific item, then shows again only the ones for the new tab.
            // Avançado (2) gets none, and qrcode stays hidden on every tab here.
            menuCadastro.findItem(R.id.criar_central).setVisible(false);
            menuCadastro.findItem(R.id.limpar_central).setVisible(false);
            menuCadastro.findItem(R.id.abrir_planta).setVisible(false);
            menuCadastro.findItem(R.id.qrcode).setVisible(false);
            switch (fragment_atual) {
                case 0: // Principal
                    menuCadastro.findItem(R.id.criar_central).setVisible(true);
                    menuCadastro.findItem(R.id.limpar_central).setVisible(true);
                    break;
                case 1: // Planta
                    menuCadastro.findItem(R.id.limpar_central).setVisible(true);
                    menuCadastro.findItem(R.id.abrir_planta).setVisible(true);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Closes the soft keyboard using the name field's window token, so a
                        // keyboard left open from Principal does not cover the plan.
                        imm.hideSoftInputFromWindow(findViewById(R.id.editTextNome).getWindowToken(), 0);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "falha ao ocultar teclado na planta");
                    }
                    break;
            }
        } catch (Exception e) {
            // Also reached when a tab is selected before onCreateOptionsMenu has stored
            // menuCadastro.
            Log.e(LOG_TAG, "falha no onTabSelected");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        final Integer fragment_antigo = tab.getPosition();
        // Copies the Avançado widgets into fields as the user leaves that tab. getEditTexts does
        // not read these widgets, and the save methods only use the fields.
        if (fragment_antigo == 2) { // Avançado
            // Reset before parsing, so text that can't be parsed is saved as 0 rather than as the
            // previous value.
            tempo_tbl_not = 0;
            try {
                tempo_tbl_not = Integer.parseInt(((TextView) findViewById(R.id.tv_npTpTblComunic)).getText().toString());
            } catch (Exception e) {
                Log.e(LOG_TAG, "falha ao carregar tempo_tbl_not em onTabUnselected");
            }
            gateway_sms = ((CheckBox) findViewById(R.id.checkBoxGatewaySMS)).isChecked();
            receive_push = ((CheckBox) findViewById(R.id.cbReceivePush)).isChecked();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    //--------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as running and records this screen in shared preferences; onPause clears
        // both values.
        values = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", true).apply(); // define como aplicação rodando
        values.edit().putString("Activity", "CadastroCentralActivity").apply();
        // Reopened here because onPause closes them.
        datasourceCentrais.open();
        dataSourceUsr_set.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        values = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", false).apply(); // define como aplicação parada
        values.edit().putString("Activity", "").apply();
        // Closed while paused; onResume opens them again before the next use.
        datasourceCentrais.close();
        dataSourceUsr_set.close();
        ((ImageView) findViewById(R.id.imageViewPlanta)).setImageDrawable(null);
    }

    //--------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro_central, menu);
        // Kept so that onTabSelected can toggle item visibility later.
        menuCadastro = menu;
        return true;
    }

    //--------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Stays true on the save and clear paths, so the event counts as handled; other items take
        // the parent's result.
        boolean y = true; // exclusivo para retorno do evento
        //noinspection SimplifiableIfStatement
        if (id == R.id.criar_central) {
            if (operacao == 1) { // nova central
                // Refreshes the fields from the widgets before validation, so validaCampos checks
                // what is on screen.
                getEditTexts();
                if (!validaCampos()) return y;
                if (criaCentral()) {
                    // Publishes the new id to shared preferences.
                    values.edit().putInt("central_id", central_id).apply();
                    // Web-capable models (3 to 8) register push delivery through the HTTP client
                    // with mode 1 and do not finish here. SMS models show a toast and return to
                    // the login screen, clearing the activities above it, with the action
                    // CAD_CENTRAL_OK.
                    if (prod_id > 2) {
                        final HTTPClient httpClient = new HTTPClient();
                        httpClient.AddPushUser(this, 1, device_id, values.getInt("Login_user_mobile_id", 0), central_id);
                    } else {
                        Toast.makeText(this, "Nova central cadastrada!", Toast.LENGTH_SHORT).show();
                        final Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setAction("CAD_CENTRAL_OK");
                        startActivity(intent);
                        finish();
                    }
                }
            }
            if (operacao == 2) { // edita central
                // Moves to the Principal page first. If another tab is showing, the pager listener
                // selects tab 0, and onTabUnselected captures the Avançado values when that was
                // the tab being left.
                viewPager.setCurrentItem(0);
                getEditTexts();
                if (!validaCampos()) return y;
                if (editaCentral()) {
                    if (prod_id > 2) {
                        final HTTPClient httpClient = new HTTPClient();
                        // Mode 2 updates the push registration; the activity finishes right after
                        // starting the request.
                        httpClient.AddPushUser(this, 2, device_id, values.getInt("Login_user_mobile_id", 0), central_id);
                    }
                    finish();
                }
            }
        } else if (id == R.id.limpar_central) {
            // Clears only the Principal text fields, their mirrored values and tempo_tbl_not;
            // web_key and the Avançado checkboxes keep their values.
            if (fragment_atual == 0) { // principal
                try {
                    ((EditText) findViewById(R.id.editTextNome)).setText("");
                    ((EditText) findViewById(R.id.editTextTel)).setText("");
                    ((EditText) findViewById(R.id.editTextSenhaUsr)).setText("");
                    ((EditText) findViewById(R.id.editTextSenhaInst)).setText("");
                    nome = "";
                    tel = "";
                    senhaUsr = "";
                    senhaInst = "";
                    tempo_tbl_not = 0;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "erro limpando dados");
                }
            }
            if (fragment_atual == 1) { // planta
                // Sets the plan path to a single space and restores the default marker grid, then
                // asks the Planta fragment to rebuild its screen.
                imgPlanta = " ";
                resetPosSet();
                CentralPlantaFragment.getInstace().montaTela();
            }
        } else {
            if (id == R.id.abrir_planta) {
                // Flags the pending gallery result before launching the picker.
                abrindo_imagem = true;
                final Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
            // Every other item, the picker included, still goes to the parent handler.
            y = super.onOptionsItemSelected(item);
        }
        return y;
    }

    //--------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are routed by the flag rather than by request code alone. A gallery pick sets
        // the flag; any other result is handled as a QR scan with request code 0.
        if (abrindo_imagem) {
            abrindo_imagem = false;
            try {
                if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && intent != null) {
                    Log.i(LOG_TAG, "usuário carregou foto do gallery");
                    final Uri selectedImage = intent.getData();
                    final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column; the file size is only logged.
                    final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor.moveToFirst()) {
                        System.gc();
                        final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imgPlanta = cursor.getString(columnIndex);
                        Log.i(LOG_TAG, "local: " + imgPlanta);
                        final File file = new File(imgPlanta);
                        final long length = file.length();
                        Log.i(LOG_TAG, "tamanho: " + length);
                        final ImageView imageView = (ImageView) findViewById(R.id.imageViewPlanta);
                        // Drops the old drawable before setting the newly decoded bitmap.
                        imageView.setImageDrawable(null);
                        imageView.setImageBitmap(Diversos.decodeImage(imgPlanta));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "falha ao carregar foto do gallery: ");
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                // Any failure clears the path, so a later save stores an empty plan image.
                imgPlanta = "";
            }
        } else {
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    // The scanned text is only logged; no field is changed.
                    final String contents = intent.getStringExtra("SCAN_RESULT");
                    Log.i(LOG_TAG, "QRCODE: " + contents);
                }
                if (resultCode == RESULT_CANCELED) {
                    Log.e(LOG_TAG, "falha ao carregar QRCODE ");
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    public Boolean criaCentral() {
        Boolean y = true; // exclusivo para retorno do evento
        try {
            Log.i(LOG_TAG, "salvando registro na tabela [centrais]");
            // SMS models never set these from extras, so nulls become an empty string and 0 before
            // the insert.
            if (ver_fw == null) ver_fw = "";
            if (device_id == null) device_id = 0;
            // The insert returns the new id, and every following row is keyed on it, so this call
            // must come first.
            central_id = datasourceCentrais.InserirCentral(nome, tel, senhaUsr, senhaInst, produto, tempo_tbl_not, imgPlanta, gateway_sms, device_id, prod_id, web_key, mac_imei, ns, ver_fw);
            Log.i(LOG_TAG, "criando registros na tabela [usr_set]");
            // Seeds the default name rows for users, sectors, remotes, sensors and labels.
            lancaUsr_Set(central_id);
            Log.i(LOG_TAG, "criando registros na tabela [central_count]");
            datasourceCentrais.CriaCentralCount(central_id);
            Log.i(LOG_TAG, "criando registros na tabela [central_stt]");
            datasourceCentrais.CriaCentralStt(central_id);
            Log.i(LOG_TAG, "criando registros na tabela [central_pos_set]");
            // img_pos_x and img_pos_y come from getEditTexts, which the save path runs before this
            // method.
            datasourceCentrais.SalvaCentralPosSet(central_id, img_pos_x, img_pos_y, pos_set_x, pos_set_y);
            Log.i(LOG_TAG, "iniciando timer do tempo limite para comunicação");
            // Starts the communication timeout for this central, passing tempo_tbl_not.
            TimerComunicacao.startTimerComunicacao(getApplicationContext(), central_id, tempo_tbl_not);
        } catch (Exception e) {
            Log.e(LOG_TAG, "falha no cadastro da nova central");
            Toast.makeText(this, "Falha no cadastro da nova central!", Toast.LENGTH_SHORT).show();
            // Returning false keeps the screen open; the caller then skips the preference write,
            // the push registration and the navigation.
            y = false;
        }
        return y;
    }

    private Boolean editaCentral() {
        Boolean y = true; // exclusivo para retorno do evento
        try {
            // Updates the existing row keyed by central_id. gateway_sms and the marker positions
            // are written by the two separate calls that follow.
            datasourceCentrais.EditaCentral(central_id, nome, tel, "", "", "", senhaUsr, senhaInst, produto, tempo_tbl_not, imgPlanta, "", web_key);
            datasourceCentrais.AtualizaGateway_SMS(central_id, gateway_sms);
            datasourceCentrais.EditaCentralPosSet(central_id, img_pos_x, img_pos_y, pos_set_x, pos_set_y);
            Log.i(LOG_TAG, "iniciando timer do tempo limite para comunicação");
            // Restarted so that the timer uses the tempo_tbl_not just saved.
            TimerComunicacao.startTimerComunicacao(getApplicationContext(), central_id, tempo_tbl_not);
            Toast.makeText(this, "Central editada com sucesso!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(LOG_TAG, "falha na edição da central");
            Toast.makeText(this, "Falha na edição da central!", Toast.LENGTH_SHORT).show();
            y = false;
        }
        return y;
    }

    //--------------------------------------------------------------------------------------------------------------
    private void getEditTexts() {
        nome = ((EditText) findViewById(R.id.editTextNome)).getText().toString();
        tel = ((EditText) findViewById(R.id.editTextTel)).getText().toString();
        senhaUsr = ((EditText) findViewById(R.id.editTextSenhaUsr)).getText().toString();
        senhaInst = ((EditText) findViewById(R.id.editTextSenhaInst)).getText().toString();
        web_key = ((EditText) findViewById(R.id.editTextWebKey)).getText().toString().toUpperCase(); // evitando que e preenchidas com letras minusculas
        // Copies the ten marker positions from the Planta fragment. On the first failure the loop
        // stops, and the remaining entries keep their previous values.
        for (int i = 0; i < 10; i++) {
            try {
                pos_set_x[i] = CentralPlantaFragment.getInstace().getPosSet_X(i);
                pos_set_y[i] = CentralPlantaFragment.getInstace().getPosSet_Y(i);
            } catch (Exception e) {
                Log.e(LOG_TAG, "erro fragmentPlanta.getPosSet_X ou Y");
                break;
            }
        }
        // The image x offset is always saved as 0; only the vertical offset comes from the
        // fragment.
        img_pos_x = 0;
        img_pos_y = CentralPlantaFragment.getInstace().getPosY();
    }

    //--------------------------------------------------------------------------------------------------------------
    public void putValoresPrincipal(View v) {
        ((TextView) v.findViewById(R.id.textViewModeloCentral)).setText(produto);
        ((EditText) v.findViewById(R.id.editTextNome)).setText(nome);
        ((EditText) v.findViewById(R.id.editTextSenhaUsr)).setText(senhaUsr);
        ((EditText) v.findViewById(R.id.editTextSenhaInst)).setText(senhaInst);
        ((EditText) v.findViewById(R.id.editTextTel)).setText(tel);
        ((EditText) v.findViewById(R.id.editTextWebKey)).setText(web_key);
        // prod_id 1 and 2 get the SMS description, 3 and 4 the gateway one, and 5 to 8 the web
        // one; any other value leaves it empty.
        String descricao = "";
        switch (prod_id) {
            case 1:
                descricao = v.getResources().getString(R.string.desc_sms);
                break;
            case 2:
                descricao = v.getResources().getString(R.string.desc_sms);
                break;
            case 3:
                descricao = v.getResources().getString(R.string.desc_gat);
                break;
            case 4:
                descricao = v.getResources().getString(R.string.desc_gat);
                break;
            case 5:
                descricao = v.getResources().getString(R.string.desc_web);
                break;
            case 6:
                descricao = v.getResources().getString(R.string.desc_web);
                break;
            case 7:
                descricao = v.getResources().getString(R.string.desc_web);
                break;
            case 8:
                descricao = v.getResources().getString(R.string.desc_web);
                break;
        }

        ((TextView) v.findViewById(R.id.textViewDescModeloCentral)).setText(descricao);
    }

    //--------------------------------------------------------------------------------------------------------------
    public void resetPosSet() {
        // Lays the ten markers on a 5-by-2 grid spaced 100 units apart, at index y * 5 + x. For
        // example, index 7 is x = 2, y = 1, which gives (200, 100).
        Integer cont = 0;
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 5; x++) {
                pos_set_x[cont] = (x * 100);
                pos_set_y[cont] = (y * 100);
                cont++;
            }
        }
    }

    public Integer getPosSet_X(final Integer index) {
        // The index must be between 0 and 9.
        return pos_set_x[index];
    }

    public Integer getPosSet_Y(final Integer index) {
        return pos_set_y[index];
    }

    public String getImgPlanta() {
        return imgPlanta;
    }

    //--------------------------------------------------------------------------------------------------------------
    public void putValoresAvancado(View v) {
        montaCabecalho(v);
        ((TextView) v.findViewById(R.id.tv_npTpTblComunic)).setText(tempo_tbl_not.toString());
        final CheckBox cbGat = (CheckBox) v.findViewById(R.id.checkBoxGatewaySMS);
        // A new central starts with the gateway box unchecked; an edit shows the saved setting.
        if (operacao == 1) { // nova central
            cbGat.setChecked(false);
        } else {
            cbGat.setChecked(gateway_sms);
        }

        final CheckBox cbPush = (CheckBox) v.findViewById(R.id.cbReceivePush);
        // A new central forces push on and locks the box; an edit shows the saved choice.
        if (operacao == 1) { // nova central
            cbPush.setChecked(true);
            cbPush.setEnabled(false);
        } else {
            cbPush.setChecked(receive_push);
        }
    }

    // QR code da central conforme o estado atual do gateway SMS
    public void montaQRCode(View v) {
        // Needs central_atual, so it only works in edit mode. When the gateway box is ticked, the
        // model becomes the GATEWAY variant of its FLEX-1080 or FLEX-1085 family.
        String central_tipo = central_atual.getProduto();
        if (((CheckBox) v.findViewById(R.id.checkBoxGatewaySMS)).isChecked()) {
            if (central_tipo.contains("FLEX-1080")) central_tipo = "FLEX-1080 GATEWAY";
            if (central_tipo.contains("FLEX-1085")) central_tipo = "FLEX-1085 GATEWAY";
        }
        String qrcode = central_tipo + "\n";
        // The id label depends on its length: 15 characters are labelled IMEI, 12 are labelled
        // MAC, and other lengths get no label. For example, a 12-character id gives the model
        // line, then MAC: followed by the id, then NS: followed by the serial.
        if (central_atual.getImei().length() == 15) qrcode += "IMEI:";
        if (central_atual.getImei().length() == 12) qrcode += "MAC:";
        qrcode = qrcode + central_atual.getImei() + "\nNS:" + central_atual.getNS();
        ((ImageView) v.findViewById(R.id.ivQrCodeCentral)).setImageBitmap(Diversos.geraQRCode(qrcode, 256));
    }

    public String getVerFW() {
        return ver_fw;
    }

    public String getNS() {
        return ns;
    }

    public String getIMEI() {
        return mac_imei;
    }

    public String getProduto() {
        return produto;
    }

    public Integer getLoginUserId() {
        // values is assigned in onResume, so these preference getters need that to have run; they
        // return -1 when the key is absent.
        return values.getInt("Login_user_id", -1);
    }

    public Integer getUserMobileId() {
        return values.getInt("Login_user_mobile_id", -1);
    }

    public String getCentralNome() {
        // central_atual is only loaded in edit mode.
        return central_atual.getNome();
    }

    public Integer getCentralId() {
        // 0 for a new central until criaCentral stores the inserted id.
        return central_id;
    }

    public Integer getProdId() {
        return prod_id;
    }

    public Integer getWebDeviceId() {
        // Null for a new SMS model until criaCentral sets it to 0.
        return device_id;
    }

    public static CharSequence[] getModelosCentrais() {
        return modelos_centrais;
    }

    //--------------------------------------------------------------------------------------------------------------
    public void montaCabecalho(View v) {
        final TextView tvNomeCentral = (TextView) v.findViewById(R.id.tvNomeCentral);
        ((ImageView) v.findViewById(R.id.ivSelCentral)).setVisibility(View.INVISIBLE);
        // Edit mode shows the stored name rather than the one being typed.
        if (operacao == 2) { // edição
            tvNomeCentral.setText(central_atual.getNome());
        } else {
            tvNomeCentral.setText("Nova Central...");
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    private Boolean validaCampos() {
        // Checks run in order and stop at the first failure, so only one alert appears. The order
        // is: name; phone for SMS models 1 and 2; a web key of at least 16 characters for WEB
        // models 7 and 8; then a user password of at least 4 characters.
        Boolean y = true; // exclusivo para retorno do evento
        final Notificacao mostraAlerta = new Notificacao();
        if (nome.isEmpty()) {
            mostraAlerta.mostraAlerta(this, 0, "Informe o nome para a central!");
            y = false;
        } else if ((prod_id == 1 || prod_id == 2) && tel.isEmpty()) {
            mostraAlerta.mostraAlerta(this, 0, "Informe o número telefônico da central!");
            y = false;
        } else if ((prod_id == 7 || prod_id == 8) && web_key.length() < 16) {
            mostraAlerta.mostraAlerta(this, 0, "Informe a Chave Web configurada na central!\nPadrão é [0000000000000000].");
            y = false;
        } else if (senhaUsr.isEmpty()) {
            mostraAlerta.mostraAlerta(this, 0, "Informe a senha de usuário cadastrada na central!");
            y = false;
        } else if (senhaUsr.length() < 4) {
            mostraAlerta.mostraAlerta(this, 0, "Senha de usuário inválida.");
            y = false;
        }
        return y;
    }

    //--------------------------------------------------------------------------------------------------------------
    private void lancaUsr_Set(final Integer cod_central) {
        // Seeds 150 naming rows for a new central. The second argument is a group: 0 users, 1
        // sectors, 2 remote controls, 3 wireless sensors, 4 and 5 label lists, 6 PGM outputs. The
        // third argument is the index within the group, with -1 for the unknown entry.
        dataSourceUsr_set.InserirUsr_Set(cod_central, -1, -1, "...", "...");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 0, -1, "Usuário", "(desconhecido)");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 0, 0, "Usuário", "Mestre");
        // Index 900 is used here for Instalador, and in group 1 for Pânico.
        dataSourceUsr_set.InserirUsr_Set(cod_central, 0, 900, "Usuário", "Instalador");
        // Adds user indices 1 to 10.
        for (int i = 1; i < 11; i++) {
            dataSourceUsr_set.InserirUsr_Set(cod_central, 0, i, "Usuário", "nome não definido");
        }
        dataSourceUsr_set.InserirUsr_Set(cod_central, 1, -1, "Setor", "(desconhecido)");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 1, 900, "Setor", "Pânico");
        for (int i = 1; i < 11; i++) {
            dataSourceUsr_set.InserirUsr_Set(cod_central, 1, i, "Setor", "nome não definido");
        }
        dataSourceUsr_set.InserirUsr_Set(cod_central, 2, -1, "Cont.Remoto", "(desconhecido)");
        // Remote indices run from 1 to 51; the wireless sensors below use the same range.
        for (int i = 1; i < 52; i++) {
            dataSourceUsr_set.InserirUsr_Set(cod_central, 2, i, "Cont.Remoto", "nome não definido");
        }
        dataSourceUsr_set.InserirUsr_Set(cod_central, 3, -1, "Sensor Sem Fio", "(desconhecido)");
        for (int i = 1; i < 52; i++) {
            dataSourceUsr_set.InserirUsr_Set(cod_central, 3, i, "Sensor Sem Fio", "nome não definido");
        }
        dataSourceUsr_set.InserirUsr_Set(cod_central, 4, -1, "(desconhecido)", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 4, 0, "Enviado pela Central", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 4, 1, "Automatico por Tempo", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 4, 2, "Entrada Liga", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 4, 3, "Enviado pelo Aplicativo", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 4, 4, "Gateway SMS x WEB", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, -1, "(desconhecido)", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 0, "Energia Elétrica / AC", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 1, "Bateria da Central", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 2, "Sirene: Curto ou Corte", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 3, "Sensores com Fio", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 4, "Dispositivo sem Fio com Bateria Fraca", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 5, "Falha de Comunicação", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 6, "Sem Resposta a Comando Enviado", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 7, "Central Desarmada Fora do Horário", "");
        // Indices 8 and 9 are stored with blank text.
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 8, "", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 5, 9, "", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 6, -1, "(desconhecido)", "");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 6, 1, "Saída PGM1", "nome cadastrado");
        dataSourceUsr_set.InserirUsr_Set(cod_central, 6, 2, "Saída PGM2", "nome cadastrado");
    }
}
