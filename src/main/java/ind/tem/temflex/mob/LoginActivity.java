/*
 * Runs the app's start screen: it lists the stored alarm centrals, holds a navigation drawer whose
 * header is the login form, and sends the user on to every other screen. onCreate first handles
 * any action carried by the launching intent, which may open another screen, show a dialog, or
 * query a newly configured Wi-Fi central over a socket. It then wires the list, drawer and button
 * handlers and seeds first-run data. onResume rebuilds the list and login header, starts the
 * banner and drawer-animation timers, and shows at most one of the account-update or default-SMS
 * prompts; onPause cancels the timers. All screens share one SharedPreferences file, "myPrefs",
 * for login data, the selected central and foreground state, and the static helpers read it
 * through whatever view they are given.
 */
package ind.tem.temflex.mob;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.demo_activity.EsptouchActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import ind.tem.temflex.mob.adapter.LoginArrayAdapter;
import ind.tem.temflex.mob.push.TokenManager;
import ind.tem.temflex.mob.sms.EnviaSMS;
import ind.tem.temflex.mob.sms.OldSMSreceiver;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceEventos;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.util.HTTPClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every handler checks the login with testaLogin before it opens screens that change centrals or
 * settings, and the drawer header view from the NavigationView is what each static helper reads
 * the typed e-mail and password from.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Holds the instance whose onCreate ran last. The socket callback and the token upload reach
     * the activity through getInstace instead of a captured reference.
     */
    private static LoginActivity ins;
    private static final String LOG_TAG = "TEM FLEX MOB";
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    private DataSourceCentrais datasourceCentrais;
    private EditText editTextLogin, editTextSenha;
    private TextView tvLoginNome, tvVersao;
    private CheckBox checkBoxLembrarSenha;
    private List<Centrais> listaCentrais;
    private SharedPreferences values;
    private  ArrayAdapter<Centrais> adapter;
    private  ListView list;
    /**
     * Index of the banner image. The onResume timer increments it before each switch, and the
     * third image resets it to 0, so it cycles 2, 3, 1, 2, and so on.
     */
    private Integer banner=1;
    /**
     * Counts ticks of the drawer animation. Nothing resets it, so only the first onResume of an
     * instance opens and closes the drawer; on later resumes the first tick reaches 3 or more and
     * cancels the timer.
     */
    private Integer tempo=0;
    private Timer T;
    private Timer T_menu;
    /**
     * Request code passed to requestPermissions in onStart. onRequestPermissionsResult matches it
     * to pick out its own result.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Makes sure the default-SMS dialog is shown at most once for each instance of this activity,
     * however often onResume runs.
     */
    private Boolean alertSMSdefault = false;
    /**
     * Set once the account-update dialog has been shown. The default-SMS prompt and the token
     * refresh in onResume both test it, so neither runs while that update is pending.
     */
    private Boolean alertUpdate = false;
    private String ver_app = "";

    /**
     * Returns null until the first onCreate has run.
     */
    public static LoginActivity getInstace() {
        return ins;
    }

    /**
     * The order matters: intent actions are handled first, FINISH ends the activity before any
     * view wiring, and all other actions let the screen build normally behind whatever they open.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before anything else so the background socket thread started below can already reach
        // this instance.
        ins = this;

        Toolbar actionBar;
        actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Ties the toolbar's hamburger icon to the drawer. syncState draws the icon in the
        // drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionBar,
                R.string.app_name, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Any exception in setup is logged and the rest of onCreate is skipped. The screen can
        // then be left partly wired, for example with no list listeners.
        try {
            String action = getIntent().getAction();
            Log.i(LOG_TAG, "ACTION -> " + action);

            // Each action is checked with its own if, not an else-if chain. At most one can match
            // because they are exact string comparisons.
            if( action != null){
                if (action.equals("FINISH")) {
                    finish();
                    return;
                }
                // The central id is stored in prefs as well as passed as an extra, so screens
                // opened later from the plan can read the selected central from "myPrefs".
                if (action.equals("VER_PLANTA")) {
                    getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putInt("central_id", getIntent().getIntExtra("central_id", 0)).apply();
                    Intent intent = new Intent(getApplicationContext(), PlantaActivity.class);
                    intent.setAction("DISPARO");
                    intent.putExtra("central_id", getIntent().getIntExtra("central_id", 0));
                    intent.putExtra("central_nome", getIntent().getStringExtra("central_nome"));
                    startActivity(intent);
                }
                // The phone number comes from the intent. The product id comes from prefs and
                // defaults to 1, unlike the dialog branch below, which reads it from the intent.
                if (action.equals("CAD_CENTRAL")) {
                    Intent intent = new Intent(getApplicationContext(), CadastroCentralActivity.class);
                    intent.putExtra("FUNCAO", 1);
                    intent.putExtra("telefone", getIntent().getStringExtra("telefone"));
                    intent.putExtra("prod_id", getSharedPreferences("myPrefs", MODE_PRIVATE).getInt("prod_id",1));
                    startActivity(intent);
                }
                // Only asks first. The registration screen opens on "Sim" with the phone number
                // and the product id from this intent, where the product id defaults to 1.
                if (action.equals("CAD_CENTRAL_DIALOG")) {
                    new AlertDialog.Builder(this)
                            .setTitle("SMS válido recebido")
                            .setMessage("SMS válido recebido porém o número de telefone não está cadastrado! Deseja cadastrar a nova central de alarme?")
                            .setNegativeButton("Não", null)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), CadastroCentralActivity.class);
                                    intent.putExtra("FUNCAO", 1);
                                    intent.putExtra("telefone", getIntent().getStringExtra("telefone"));
                                    intent.putExtra("prod_id", getIntent().getIntExtra("prod_id",1));
                                    startActivity(intent);
                                }
                            }).show();
                }
                // On confirmation, sends the status query command "?" to the new central by SMS.
                // The toast text and the code 17 are passed to EnviaSMSfunc unchanged.
                if (action.equals("CAD_CENTRAL_OK")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Nova central cadastrada")
                            .setMessage("Deseja enviar comando de solicitação de status para testar a nova central?")
                            .setNegativeButton("Não", null)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    EnviaSMS enviaSMS = new EnviaSMS();
                                    enviaSMS.EnviaSMSfunc(LoginActivity.this, "?", "Comando de Solicitação de Status Enviado.", 17);
                                }
                            }).show();
                }
                // Information only: the central was stored, but push registration for this device
                // failed, so the user is pointed to the configuration screen.
                if (action.equals("CAD_CENTRAL_FAIL_ADD_PUSH")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Nova central cadastrada")
                            .setMessage("porém este dispositivo não foi cadastrado para receber eventos da central devido a falha na conexão com a internet. Você pode realizar este cadastro a qualquer instante na tela [Configurar Central].")
                            .setPositiveButton("OK", null).show();
                }
                // The IP comes from the Wi-Fi provisioning flow. The socket work runs on a new
                // thread because Android forbids network calls on the main thread, and the
                // Handler, created here on the main thread, posts the UI part back.
                if (action.equals("CONFIG_WIFI_OK")) {
                    Log.w(LOG_TAG, "central WiFi Configurada - adicionar agora");
                    final String IP = getIntent().getStringExtra("IP");
                    final Handler handler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // try-with-resources closes the socket after the three reads, and also
                            // when a read throws.
                            try (Socket sock = new Socket(IP, 1355)) {
                                // a central responde com tipo, NS e MAC, uma linha cada
                                BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
                                // Reads three lines in order: type, NS, MAC. readLine returns null
                                // for any line the central closes the connection before sending.
                                final String device_type = in.readLine();
                                final String device_ns = in.readLine();
                                final String device_mac = in.readLine();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // All three lines must be present and non-empty. If any
                                        // check fails, nothing is shown at all; the "not found"
                                        // toast appears only when the prefixes leave nothing, or
                                        // when the connection itself fails.
                                        if (device_type != null && device_ns != null && device_mac != null
                                                && device_type.trim().length() != 0 && device_ns.length() != 0 && device_mac.length() != 0) {
                                            Log.d(LOG_TAG, "socket answer:" + device_type + "\n" + device_ns + "\n" + device_mac);
                                            // Drops a fixed-length label from each line: the first
                                            // four characters of the MAC line and the first three
                                            // of the NS line.
                                            final String mac = device_mac.substring(4);
                                            final String ns = device_ns.substring(3);
                                            Log.i(LOG_TAG, "mac: [" + mac + "] ns: [" + ns + "]");
                                            if (mac.length() != 0 && ns.length() != 0) {

                                                new AlertDialog.Builder(LoginActivity.this)
                                                        .setTitle("Central WiFi")
                                                        .setMessage("Central localizada na rede local.\nNS:" + ns + "\nMAC:" + mac + "\nDeseja adicioná-la agora?")
                                                        .setNegativeButton("Não", null)
                                                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                String web_key = "0000000000000000";
                                                                // Product id is 7 by default and 8 when the serial
                                                                // starts with 'B'. For example, ns "B1234" gives 8
                                                                // and "A1234" gives 7.
                                                                Integer prod_id = 7;
                                                                if(ns.charAt(0) == 'B'){
                                                                    prod_id ++;
                                                                }
                                                                HTTPClient httpClient = new HTTPClient();
                                                                // Device id 0 is passed, together with the parsed
                                                                // MAC and serial, so HTTPClient can check and
                                                                // register the central.
                                                                httpClient.CheckDevice(LoginActivity.getInstace(), 0, mac, ns, web_key, prod_id);
                                                            }
                                                        }).show();
                                            } else {
                                                Toast.makeText(LoginActivity.getInstace(), "Central não localizada na rede local!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                // Connection refused, timeout or unknown host all end here. The
                                // toast is posted back to the UI thread because Toast must be
                                // created on a thread with a Looper.
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.getInstace(), "Central não localizada na rede local!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            }

            values = getSharedPreferences("myPrefs", MODE_PRIVATE);
            // Defaults to true, so a fresh install, or one with cleared data, takes this branch
            // once.
            boolean primeira_vez = values.getBoolean("primeira_vez", true);

            if (primeira_vez) {
                Log.i(LOG_TAG, "*** primeira vez que roda o aplicativo neste dispositivo ***");
                // The flag is written before the event table is seeded, so seeding is attempted
                // only on the first run, even if it throws.
                values.edit().putBoolean("primeira_vez", false).apply();
                Log.i(LOG_TAG, "criando registros na tabela [eventos]");
                new DataSourceEventos(this).criaEventos();
                // With no user account stored yet, the app starts on the IoT server. That keeps
                // the account-update dialog in onResume, which requires servidor_iot to be false,
                // from ever showing on a fresh install.
                if(values.getInt("Login_user_id", 0) == 0) {
                    values.edit().putBoolean("servidor_iot", true).apply();
                    Log.i(LOG_TAG, "mudando sistema para servidor IOT");
                }
            }

            list = (ListView) findViewById(R.id.list);
            list.setClickable(true);
            // A tap opens the selected central only after the header login passes. The remember
            // flag, e-mail and password are saved first, so MontaMenuLogin can refill the header
            // later.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    if (testaLogin(findViewById(android.R.id.content))) {
                        values.edit().putBoolean("login_lembrar_senha", checkBoxLembrarSenha.isChecked()).apply();
                        values.edit().putString("Login_email", editTextLogin.getText().toString()).apply();
                        values.edit().putString("Login_senha", editTextSenha.getText().toString()).apply();
                        // The position indexes listaCentrais directly. That works because
                        // MontaLista builds the adapter from this same list.
                        Integer central_id = listaCentrais.get(position).getId();
                        // The chosen central id goes into prefs as well as into the intent, for
                        // screens that read the current central from "myPrefs".
                        values.edit().putInt("central_id", central_id).apply();
                        Intent intent = new Intent(v.getContext(), MainActivity.class);
                        intent.putExtra("central_id", central_id);
                        startActivity(intent);
                    } else {
                        Toast.makeText(v.getContext(), "Login Inválido!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A long press gives haptic feedback and then offers edit or delete for the pressed
            // central. The row's id, name, device id and product id are captured for use by the
            // dialog callbacks.
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                    Vibrator v2 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v2.vibrate(100);
                    if (testaLogin(findViewById(android.R.id.content))) {
                        final Integer central_id = listaCentrais.get(position).getId();
                        final String central_nome = listaCentrais.get(position).getNome();
                        final Integer device_id = listaCentrais.get(position).getWeb_device_id();
                        final  Integer prod_id = listaCentrais.get(position).getWeb_prod_id();
                        CharSequence opcoes[] = new CharSequence[]{"Editar central", "Excluir central"};
                        AlertDialog.Builder menu = new AlertDialog.Builder(view.getContext());
                        menu.setTitle(central_nome);
                        menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int opcao) {
                                if (opcao == 0) {
                                    Intent intent = new Intent(getApplicationContext(), CadastroCentralActivity.class);
                                    // FUNCAO 2 opens the registration screen in edit mode for the
                                    // given central id.
                                    intent.putExtra("FUNCAO", 2);
                                    intent.putExtra("central_id", central_id);
                                    startActivity(intent);
                                } else if (opcao == 1) {
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Excluir central")
                                            .setMessage("Todos os dados da central [" + central_nome + "] serão perdidos e esta operação não pode ser desfeita. Deseja continuar?")
                                            .setNegativeButton("Não", null)
                                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // Deletion clears the central's rows from the
                                                        // centrals data source, then its history, then its
                                                        // user settings. Any exception stops the remaining
                                                        // steps and shows the failure toast.
                                                        datasourceCentrais = new DataSourceCentrais(getApplicationContext());
                                                        datasourceCentrais.open();
                                                        datasourceCentrais.ExcluiCentral(central_id);
                                                        datasourceCentrais.ExcluiCentralCount(central_id);
                                                        datasourceCentrais.ExcluiCentralPosSet(central_id);
                                                        datasourceCentrais.ExcluiCentralStt(central_id);
                                                        datasourceCentrais.close();

                                                        DataSourceHistorico datasourceHistorico = new DataSourceHistorico(getApplicationContext());
                                                        datasourceHistorico.open();
                                                        datasourceHistorico.ExcluiCentralHistorico(central_id);
                                                        datasourceHistorico.close();

                                                        DataSourceUsr_set datasourceUsrSet = new DataSourceUsr_set(getApplicationContext());
                                                        datasourceUsrSet.open();
                                                        datasourceUsrSet.ExcluiCentralUsr_Set(central_id);
                                                        datasourceUsrSet.close();
                                                        // Only product ids above 2 also unregister this
                                                        // phone from push on the server. That matches
                                                        // AdicionarCentral, which sends menu entries from
                                                        // the third one on to the web central screen with
                                                        // prod_id 3 or more.
                                                        if(prod_id > 2) {
                                                            HTTPClient httpClient = new HTTPClient();
                                                            httpClient.DelPushUser(LoginActivity.this, device_id, values.getInt("Login_user_mobile_id", 0), central_id);
                                                             }
                                                        // Passing false clears the old adapter before a new
                                                        // one is built from the reloaded list.
                                                        MontaLista(false);
                                                        Toast.makeText(getApplicationContext(), "Central excluída com sucesso!", Toast.LENGTH_SHORT).show();

                                                    } catch (Exception e) {
                                                        Log.e(LOG_TAG, "falha ao excluir central");
                                                        Toast.makeText(getApplicationContext(), "Falha ao excluir central!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }).show();
                                }
                            }
                        });
                        menu.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Login Inválido!", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the long press, so the ordinary item click does not
                    // fire as well.
                    return true;
                }
            });

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            // The header view holds the login fields. It is passed to testaLogin and the other
            // static helpers, which look the fields up inside it.
            final View v = navigationView.getHeaderView(0);

            Menu nav_Menu = navigationView.getMenu();
            // Central selection and Home have no meaning on the start screen, so they are hidden
            // here.
            nav_Menu.findItem(R.id.menuSelCentral).setVisible(false);
            nav_Menu.findItem(R.id.menuHome).setVisible(false);

            navigationView.setNavigationItemSelectedListener
                    (new NavigationView.OnNavigationItemSelectedListener() {
                         @Override
                         public boolean onNavigationItemSelected(MenuItem item) {
                             int id = item.getItemId();

                             if (id == R.id.menuSobre) {
                                 MostraSobre(v);
                             }

                             if (id == R.id.menuSair) {
                                 finish();
                             }

                             if (id == R.id.menuConfigApp) {
                                 // Opening app settings needs a valid login, like opening a
                                 // central.
                                 if (testaLogin(v)) {
                                     Intent intent = new Intent(v.getContext(), ConfigAppActivity.class);
                                     startActivity(intent);
                                 } else {
                                     Toast.makeText(v.getContext(), "Login Inválido!", Toast.LENGTH_SHORT).show();
                                 }
                             }

                             // Starts Wi-Fi provisioning. When it ends, this activity is expected
                             // to receive the CONFIG_WIFI_OK action handled above.
                             if (id == R.id.menuConfigCentralWifi) {
                                 Intent intent = new Intent(v.getContext(), EsptouchActivity.class);
                                 startActivity(intent);
                             }

                             if (id == R.id.menuNovaCentral) {
                                 AdicionarCentral(v);
                             }

                             if (id == R.id.menuContaUsr) {
                                 ContaUsuario(v);
                             }

                             DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
                             drawer.closeDrawer(GravityCompat.START);
                             // The drawer closes after any item. Returning false leaves the item
                             // unhighlighted.
                             return false;
                         }
                     }
                    );

            // The floating button does the same as "Nova central" in the drawer, including the
            // login check.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.float_button);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdicionarCentral(v);
                }
            });

            // These fields point into the drawer header. setSenha and the item-click handler use
            // them later.
            editTextLogin = (EditText) v.findViewById(R.id.etLoginEmail);
            editTextSenha = (EditText) v.findViewById(R.id.etLoginSenha);
            tvLoginNome = (TextView) v.findViewById(R.id.tvLoginNome);
            checkBoxLembrarSenha = (CheckBox) v.findViewById(R.id.cbLoginSenha);

            // Fills the header from prefs: e-mail, name, and the password only when "remember
            // password" is set.
            MontaMenuLogin(getApplicationContext(), v);

            tvVersao = (TextView) findViewById(R.id.tvVersao);
            ver_app = "v05.31 ";
            tvVersao.setText(ver_app);

            HTTPClient httpClient = new HTTPClient();
            // Asks HTTPClient to send gateway events each time the activity is created.
            httpClient.EnviaEventoGateway(getApplicationContext());

            try {
                Boolean auto_clean = values.getBoolean("auto_clean", true);
                Integer auto_clean_days = values.getInt("auto_clean_days", 30);
                // Cleaning runs only when enabled and the setting is at least 7 days. For example,
                // auto_clean true with 5 days skips it, and 30 days cleans. The call reads the
                // setting again with 90 as its own default.
                if (auto_clean && auto_clean_days >= 7) {
                    DataSourceHistorico datasourceHistorico = new DataSourceHistorico(getApplicationContext());
                    datasourceHistorico.open();
                    datasourceHistorico.LimpezaHistorico(values.getInt("auto_clean_days", 90));
                    datasourceHistorico.close();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "falha OnCreate: auto limpeza do historico");
            }

        }catch (Exception e){
            Log.e(LOG_TAG, "falha OnCreate: "+e.getMessage());}
    }

    /**
     * The hardware menu key opens the drawer, or closes it if already open. Returning true stops
     * the system from handling the key as well.
     */
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
            View drawerView = findViewById(R.id.nav_view);
            if(drawer.isDrawerOpen(drawerView)){
                drawer.closeDrawer(drawerView);
            }else{
                drawer.openDrawer(drawerView);}
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try{
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // Marks this screen as in the foreground. onPause clears both values, so code elsewhere
        // can tell whether the app is showing and which screen is on top.
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "LoginActivity").apply();

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the start screen dismisses all of the app's notifications.
        nMgr.cancelAll();

        // Resets the per-slot event counters "contador_eventos_0" through "contador_eventos_19" to
        // zero, together with the notification cancel above.
        for (int i = 0; i < 20; i++) {
            values.edit().putInt("contador_eventos_"+i, 0).apply();
        }

        // Passing true skips adapter.clear(), since at this point the adapter may not exist yet.
        MontaLista(true);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        final View v = navigationView.getHeaderView(0);
        // Refreshes the header so changes made on other screens, such as a new name or password,
        // show on return.
        MontaMenuLogin(getApplicationContext(), v);

            // Swaps the banner image on the UI thread, first after 5 s and then every 7.5 s. With
            // banner starting at 1, the ticks show the Wi-Fi banner, then the smartphone banner
            // with a reset to 0, then the logo, and so on.
            T = new Timer();
            T.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    banner++;
                                    ImageView ivBanner = (ImageView) findViewById(R.id.ivBanner);
                                    switch (banner){
                                        case 1:{ivBanner.setImageResource(R.drawable.banner_logo);} break;
                                        case 2:{ivBanner.setImageResource(R.drawable.banner_wifi);} break;
                                        case 3:{ivBanner.setImageResource(R.drawable.banner_smartphone); banner = 0;} break;
                                    }
                                }
                            });
                        }
                    }, 5000, 7500);


            // Hints at the drawer: it opens at 0.5 s, closes at 2.5 s, and the timer cancels
            // itself at 4.5 s. T_menu is null when the option is off, which is why onPause checks
            // it.
            if(values.getBoolean("animar_menu",true)) {
                T_menu = new Timer();
                T_menu.scheduleAtFixedRate(
                        new TimerTask() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        tempo++;

                                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
                                        View drawerView = findViewById(R.id.nav_view);

                                        if(tempo==1){
                                            drawer.openDrawer(drawerView);
                                        }else if(tempo==2){
                                            drawer.closeDrawer(drawerView);
                                        }else{
                                          T_menu.cancel();
                                        }

                                    }
                                });
                            }
                        }, 500, 2000);
            }
        }catch (Exception e){
            Log.e(LOG_TAG, "LoginActivity.onResume: falha na 1a parte");}//fim do 1o try

        try{
            // Users who have an account but are not yet on the IoT server must update their data.
            // alertUpdate keeps the prompt to one per instance, and the dialog cannot be
            // cancelled, so the user must answer.
            if(values.getInt("Login_user_id", 0) > 0 && !values.getBoolean("servidor_iot", false) ){
                if( !alertUpdate) {
                    Log.i(LOG_TAG, "necessário atualização dos dados");

                    alertUpdate = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Estamos criando novos recursos para você! Será necessário atualizar os seus dados.")
                            .setCancelable(false).setTitle("Atualização da conta")
                            .setNegativeButton("Agora Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // SMS gateways of all centrals are disabled before
                                    // registration opens. If that fails, registration is not
                                    // opened, and the dialog is already gone.
                                    try {
                                        Log.i(LOG_TAG, "  ... desabilitando gateway sms das centrais");
                                        datasourceCentrais = new DataSourceCentrais(getApplicationContext());
                                        datasourceCentrais.open();
                                        datasourceCentrais.DesabilitaGateways();
                                        datasourceCentrais.close();
                                    }catch (Exception e){
                                        Log.e(LOG_TAG, "falha ao desabilitar os gateways sms na tabela [centrais]");
                                        return;
                                    }

                                    Intent intent = new Intent(getApplicationContext(), RegistroUsuarioActivity.class);
                                    // FUNCAO 4 is the account-update mode of the registration
                                    // screen.
                                    intent.putExtra("FUNCAO", 4);
                                    startActivity(intent);
                                }
                            });
                    builder.show();
                }
            }
        }catch (Exception e){
            Log.e(LOG_TAG, "LoginActivity.onResume: falha na mudança de servidor");}//fim do 2o try

        try {
            // The default SMS app concept exists from Android 4.4 (API 19). Earlier versions skip
            // this block.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Log.i(LOG_TAG, "versão Android >= 4.4");
                String myPackageName = getPackageName();
                String packageTitle = Telephony.Sms.getDefaultSmsPackage(this);
                if (!packageTitle.equals(myPackageName)) {
                    Log.i(LOG_TAG, "*** TEM FLEX MOB não é a aplicação SMS padrão");
                    // The user can switch this question off in prefs. It is also skipped when the
                    // update dialog has been shown, so two blocking dialogs never stack.
                    Boolean tem_marcado_como_sms_padrao = values.getBoolean("perguntar_temflex_como_sms_padrao", true);
                    if(tem_marcado_como_sms_padrao) {
                        if(!alertSMSdefault && !alertUpdate){
                            alertSMSdefault = true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("Ao selecionar, o TEM Flex Mob intercepta as mensagens enviadas pela central de alarme evitando que elas entrem entrem em sua caixa de mensagens.")
                                    .setCancelable(false).setTitle("Gostaria de selecionar o TEM Flex Mob como aplicação SMS padrão?")
                                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Opens the system dialog that asks the user to make
                                            // this package the default SMS app. The system alone
                                            // decides whether the change is made.
                                            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                                            startActivity(intent);
                                        }
                                    });
                            builder.show();
                        }
                    }

                } else {

                    Log.i(LOG_TAG, "*** TEM FLEX MOB é a aplicação SMS padrão");
                    // As the default SMS app, the app receives messages through its own path, so
                    // the older receiver component is disabled. DONT_KILL_APP keeps the running
                    // process alive during the change.
                    ComponentName receiver = new ComponentName(this, OldSMSreceiver.class);
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }else{Log.i(LOG_TAG, "versão Android inferior ao 4.4");}
        }catch (Exception e) {Log.e(LOG_TAG, "LoginActivity.onResume: falha no tratamento SMS Android >= 4.4");}//fim do 3o try

        try {

            // Token refresh applies only to logged-in users on the IoT server, and never in the
            // same resume that showed the update dialog.
            if(values.getInt("Login_user_id", 0) > 0 && values.getBoolean("servidor_iot", false)){
                if( !alertUpdate) {

                    Boolean Token_Server = values.getBoolean("Token_Server", false);
                    // The token is sent when the app version changed or the server has not
                    // confirmed it yet. The inner try lets a failure here be logged without
                    // reaching the outer handler.
                    if(TokenManager.checkAppVersionChanged(this) || Token_Server == false){
                        try{
                            Log.w(LOG_TAG, "Token update needed");
                            String token = FirebaseInstanceId.getInstance().getToken();
                            TokenManager.sendRegistrationToServer(getInstace(), token);
                        }catch (Exception e){
                            Log.e(LOG_TAG, "LoginActivity: falha na geração do token");}
                    }
                }
            }

        }catch (Exception e){
            Log.e(LOG_TAG, "LoginActivity.onResume: falha no tratamento do TOKEN");}

    }///////////  on resume



    @Override
    protected void onStart() {
        super.onStart();

        try {

            // Runtime permissions exist from Android 6.0 (API 23). On each start, only the
            // permissions still missing are requested, together in one call.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i(LOG_TAG, "versão Android >= 6.0 (Marshmallow)");
                List<String> permissionsList = new ArrayList<String>();
                addPermission(permissionsList, "android.permission.RECEIVE_SMS");
                addPermission(permissionsList, "android.permission.READ_SMS");
                addPermission(permissionsList, "android.permission.SEND_SMS");
                addPermission(permissionsList, "android.permission.RECEIVE_MMS");
                addPermission(permissionsList, "android.permission.READ_CONTACTS");
                addPermission(permissionsList, "android.permission.GET_ACCOUNTS");
                addPermission(permissionsList, "android.permission.READ_EXTERNAL_STORAGE");
                addPermission(permissionsList, "android.permission.WRITE_EXTERNAL_STORAGE");
                addPermission(permissionsList, "android.permission.CALL_PHONE");
                addPermission(permissionsList, "android.permission.READ_PHONE_STATE");
                addPermission(permissionsList, "android.permission.CAMERA");
                // No request is made when the list is empty, so onRequestPermissionsResult is not
                // called on starts where everything is already granted.
                if( permissionsList.size() > 0){
                    Log.i(LOG_TAG, "solicitando permissões");
                    ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }else{
                    Log.i(LOG_TAG, "todas permissões já estão concedidas");
                }
            }
        }catch (Exception e) {Log.e(LOG_TAG, "LoginActivity.onStart: falha no tratamento das permissões");}

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode){
                case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                    // Every permission is first assumed granted, because the result arrays cover
                    // only the permissions that were requested. For example, if only CAMERA was
                    // requested and denied, the map holds DENIED for CAMERA and GRANTED for all
                    // others, and the check below fails.
                    Map<String, Integer> perms = new HashMap<String, Integer>();
                    perms.put("android.permission.RECEIVE_SMS", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.READ_SMS", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.SEND_SMS", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.RECEIVE_MMS", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.READ_CONTACTS", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.GET_ACCOUNTS", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.CALL_PHONE", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.READ_PHONE_STATE", PackageManager.PERMISSION_GRANTED);
                    perms.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
                    // The real results overwrite the assumed ones. permissions and grantResults
                    // are parallel arrays of the same length.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get("android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.RECEIVE_MMS") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        Log.i(LOG_TAG, "todas permissões concedidas");
                    } else {
                        Log.i(LOG_TAG, "alguma permissão negada");
                        // Any missing permission leads to a dialog whose only button finishes the
                        // activity and ends the process with System.exit(0).
                        new AlertDialog.Builder(this)
                                .setTitle("Permissão Negada")
                                .setMessage("É necessário dar as permissões ao TEM FLEX MOB! Vá em\nConfigurar/Aplicativos/TEM Flex Mob/Permissões e conceda todas as permissões.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        System.exit(0);
                                    }
                                }).show();
                    }
                }
                break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }catch (Exception e) {Log.e(LOG_TAG, "LoginActivity.onRequestPermissionsResult: falha");}
    }

    /**
     * Adds the permission to the list when it is not granted. The result is true when it was
     * granted, or when the system says a rationale should be shown, and false otherwise.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clears the foreground markers set in onResume.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao",false).apply();
        values.edit().putString("Activity","").apply();
        // Both timers are stopped so their tasks do not touch views while the screen is in the
        // background. A cancelled Timer cannot be reused, which is why onResume creates new ones.
        T.cancel();
        if (T_menu != null) T_menu.cancel();
    }

    /**
     * Rebuilds the centrals list in four stages. A failure in any of the first three stages logs
     * and returns at once, leaving the previous list and help views as they were.
     */
    public void MontaLista(Boolean novo) {

        try {
            ProgressBar progressBarSMS = (ProgressBar) findViewById(R.id.progressBarSMS);
            // The progress bar shows while "aguardando_sms" is set in prefs.
            if (values.getBoolean("aguardando_sms", false)) { progressBarSMS.setVisibility(View.VISIBLE);
            } else { progressBarSMS.setVisibility(View.INVISIBLE); }
        } catch (Exception e) { Log.e(LOG_TAG, "MontaLista -> exibe-oculta ProgressBar"); return;}

        try{
            datasourceCentrais = new DataSourceCentrais(this);
            datasourceCentrais.open();
            // listaCentrais is replaced on every call, and item clicks index into it, so it must
            // stay the list the current adapter was built from.
            listaCentrais = datasourceCentrais.getListaCentraisLogin();
            datasourceCentrais.close();
        } catch (Exception e) { Log.e(LOG_TAG, "MontaLista -> datasourceCentrais"); return;}

        try{
            // false means an adapter already exists from an earlier call, so its contents are
            // cleared before a new adapter takes its place.
            if(!novo){adapter.clear();}

            adapter = new LoginArrayAdapter(this, listaCentrais);

            list.setAdapter(adapter);
        } catch (Exception e) { Log.e(LOG_TAG, "MontaLista -> adapter"); return; }

        try{
            // The help panel shows by default. It is hidden only for a logged-in user with at
            // least one central. A logged-in user also sees the second first-steps block instead
            // of the first.
            findViewById(R.id.help_login).setVisibility(View.VISIBLE);
            if(values.getInt("Login_user_id", 0) > 0){
                LinearLayout ll_primeira_etapa_A = (LinearLayout)findViewById(R.id.ll_primeira_etapa_A);
                ll_primeira_etapa_A.setVisibility(View.GONE);
                LinearLayout ll_primeira_etapa_B = (LinearLayout)findViewById(R.id.ll_primeira_etapa_B);
                ll_primeira_etapa_B.setVisibility(View.VISIBLE);

                if(!listaCentrais.isEmpty()){
                    findViewById(R.id.help_login).setVisibility(View.GONE);

                }
            }
        } catch (Exception e) { Log.e(LOG_TAG, "MontaLista -> verifica conta usr / tela help");}

    }////////////// montalista




    /**
     * Lets other code put a password into the header field, for example after it changes on the
     * server.
     */
    public void setSenha(String senha){editTextSenha.setText(senha);}

    /**
     * Static so it can refill a header view from prefs alone. It is called from onCreate and from
     * onResume.
     */
    public static void MontaMenuLogin(Context context, View v) {

        SharedPreferences values = context.getSharedPreferences("myPrefs", MODE_PRIVATE);

        EditText editTextLogin = (EditText) v.findViewById(R.id.etLoginEmail);
        EditText editTextSenha = (EditText) v.findViewById(R.id.etLoginSenha);
        TextView tvLoginNome = (TextView) v.findViewById(R.id.tvLoginNome);
        CheckBox checkBoxLembrarSenha = (CheckBox) v.findViewById(R.id.cbLoginSenha);

        editTextLogin.setTextColor(Color.parseColor("#FFFFFF"));
        editTextSenha.setTextColor(Color.parseColor("#FFFFFF"));

        editTextLogin.setText(values.getString("Login_email", ""));
        tvLoginNome.setText(values.getString("Login_nome", "Nome do Usuário"));

        // The password is refilled only when "remember password" is stored as true. Otherwise the
        // field is cleared, so testaLogin fails until the user types the password again.
        if (values.getBoolean("login_lembrar_senha", false)) {
            editTextSenha.setText(values.getString("Login_senha", ""));
            checkBoxLembrarSenha.setChecked(true);
        } else {
            editTextSenha.setText("");
            checkBoxLembrarSenha.setChecked(false);
        }
    }


    /**
     * Shows the About dialog using the context of the view it is given. It reads no state.
     */
    public static void MostraSobre(View v) {
        String ver_app = "v31 - 05.31 ";

        AlertDialog.Builder alerta = new AlertDialog.Builder(v.getContext());
        alerta.setIcon(R.drawable.ic_launcher);
        alerta.setTitle("TEM Flex Mob");
        alerta.setMessage("Versão: " + ver_app +
                "\nDesenvolvido pela Example Devices Co." +
                "\nAplicativo para controle e monitoramento de centrais de alarme" +
                "\n");
        alerta.setNeutralButton("OK", null);
        alerta.show();

    }


    /**
     * Compares the e-mail and password typed in the header with those in prefs and requires a user
     * id above 0. An account that was never created (0) or was deleted (-1) always fails, even
     * when both text fields match.
     */
    public static Boolean testaLogin(View v) {

        SharedPreferences values = v.getContext().getSharedPreferences("myPrefs", MODE_PRIVATE);

        EditText editTextLogin = (EditText) v.findViewById(R.id.etLoginEmail);
        EditText editTextSenha = (EditText) v.findViewById(R.id.etLoginSenha);

        String email_digitado = editTextLogin.getText().toString();
        String email_cadastrado = values.getString("Login_email", "support@vendor.example");
        String senha_digitada = editTextSenha.getText().toString();
        String senha_cadastrada = values.getString("Login_senha", "DEFAULT_PASSWORD");

        if (email_digitado.equals(email_cadastrado) && senha_digitada.equals(senha_cadastrada) && values.getInt("Login_user_id", 0) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After a login check, shows the central models from CadastroCentralActivity and opens the
     * matching registration screen for the chosen index.
     */
    public static void AdicionarCentral(final View v) {
        if (testaLogin(v)) {
            CharSequence opcoes[] = CadastroCentralActivity.getModelosCentrais();

            AlertDialog.Builder menu = new AlertDialog.Builder(v.getContext());
            menu.setTitle("Adicionar Central");
            menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int opcao) {
                    Intent intent;
                    Context mContext = v.getContext();
                    // The first two models, at indexes 0 and 1, use the SMS registration screen,
                    // and all later ones use the web screen. prod_id is index plus 1; for example,
                    // the third entry opens CentralWebActivity with prod_id 3.
                    if(opcao > 1) {
                        intent = new Intent(mContext, CentralWebActivity.class);
                    }else {
                        intent = new Intent(mContext, CadastroCentralActivity.class);}
                    intent.putExtra("FUNCAO", 1);
                    intent.putExtra("prod_id", opcao + 1);
                    mContext.startActivity(intent);
                }
            });
            menu.show();
        } else {
            Toast.makeText(v.getContext(), "Login Inválido ou Necessário criar uma conta de usuário!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses one of three account menus: no account (user id 0 or below), a local account, or a
     * server account. Each menu shows only the actions that fit that state.
     */
    public static void ContaUsuario(final View v) {

        final SharedPreferences values = v.getContext().getSharedPreferences("myPrefs", MODE_PRIVATE);
        final Context mContext = v.getContext();

        if (values.getInt("Login_user_id", 0) > 0) {
            // A local account offers only deletion; edit, password change and recovery are shown
            // only for server accounts.
            if (values.getBoolean("Login_local_account", false)) {
                CharSequence opcoes[] = new CharSequence[]{"Excluir conta"};
                AlertDialog.Builder menu = new AlertDialog.Builder(mContext);
                menu.setTitle("Conta do Usuário");
                menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int opcao) {
                        if (opcao == 0) {

                            new AlertDialog.Builder(mContext)
                                    .setTitle("Excluir Conta")
                                    .setMessage("A conta de usuário cadastrada local será excluida. Deseja continuar?")
                                    .setNegativeButton("Não", null)
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Clears name, e-mail and password and sets the user
                                            // id to -1. That makes testaLogin fail and moves the
                                            // next ContaUsuario call to the create-or-link menu.
                                            values.edit().putString("Login_nome", "").apply();
                                            values.edit().putString("Login_email", "").apply();
                                            values.edit().putString("Login_senha", "").apply();
                                            values.edit().putInt("Login_user_id", -1).apply();
                                            // Also restores the remember-password and news flags
                                            // to true and clears the local-account flag.
                                            values.edit().putBoolean("login_lembrar_senha", true).apply();
                                            values.edit().putBoolean("Login_news", true).apply();
                                            values.edit().putBoolean("Login_local_account", false).apply();

                                            ((EditText) v.findViewById(R.id.etLoginEmail)).setText("");
                                            ((EditText) v.findViewById(R.id.etLoginSenha)).setText("");
                                            ((TextView) v.findViewById(R.id.tvLoginNome)).setText("");

                                            Toast.makeText(mContext, "Conta exlcuída!", Toast.LENGTH_SHORT).show();

                                        }
                                    }).show();
                        }
                    }
                });
                menu.show();
            } else {

                CharSequence opcoes[] = new CharSequence[]{"Editar conta", "Alterar senha", "Recuperar senha"};
                AlertDialog.Builder menu = new AlertDialog.Builder(mContext);
                menu.setTitle("Conta do Usuário");
                menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int opcao) {
                        if (opcao == 0) {
                            // Editing the account also requires a valid login in the header.
                            if (testaLogin(v)) {
                                Intent intent = new Intent(mContext, RegistroUsuarioActivity.class);
                                intent.putExtra("FUNCAO", 2);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext,"Login Inválido!", Toast.LENGTH_SHORT).show();
                            }

                        } else if (opcao == 1) {

                            // Builds the three password fields in code, each masked as a text
                            // password.
                            LinearLayout layout = new LinearLayout(mContext);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.setPadding(20, 20, 20, 20);
                            final EditText etSenha_atual = new EditText(mContext);
                            etSenha_atual.setHint("senha atual");
                            etSenha_atual.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            layout.addView(etSenha_atual);
                            final EditText etSenha_nova1 = new EditText(mContext);
                            etSenha_nova1.setHint("nova senha");
                            etSenha_nova1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            layout.addView(etSenha_nova1);
                            final EditText etSenha_nova2 = new EditText(mContext);
                            etSenha_nova2.setHint("confirmação");
                            etSenha_nova2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            layout.addView(etSenha_nova2);

                            AlertDialog alert = new AlertDialog.Builder(mContext)
                                    .setTitle("Alterar Senha do Usuário")
                                    .setView(layout)
                                    .setNegativeButton("Cancelar", null)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String senha_atual = etSenha_atual.getText().toString();
                                            String nova_senha1 = etSenha_nova1.getText().toString();
                                            String nova_senha2 = etSenha_nova2.getText().toString();

                                            // The current password must match the stored one, the
                                            // new one must not be empty, and both new entries must
                                            // match. For example, stored "abc" with entries "abc",
                                            // "x1", "x1" calls AlteraSenha; with "x1" and "x2"
                                            // only the mismatch toast appears.
                                            if (!senha_atual.equals(values.getString("Login_senha", "DEFAULT_PASSWORD"))) {
                                                Toast.makeText(mContext, "Senha atual não confere!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (nova_senha1.equals("")) {
                                                    Toast.makeText(mContext, "Digite uma nova senha!", Toast.LENGTH_SHORT).show();
                                                } else if (nova_senha1.equals(nova_senha2)) {
                                                    HTTPClient httpClient = new HTTPClient();
                                                    httpClient.AlteraSenha(mContext, values.getInt("Login_user_id", 0), nova_senha1);
                                                } else {
                                                    Toast.makeText(mContext, "Nova senha não confere!", Toast.LENGTH_SHORT).show();
                                               }
                                            }
                                        }
                                    })
                                    .create();
                            // Keeps the soft keyboard open as soon as the dialog shows, so the
                            // user can type without first tapping a field.
                            alert.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            alert.show();

                        } else if (opcao == 2) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("Recuperar senha")
                                    .setMessage("A senha de usuário cadastrada será enviada para o seu email. Deseja continuar?")
                                    .setNegativeButton("Não", null)
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            HTTPClient httpClient = new HTTPClient();
                                            // Asks the server to send the stored password to the
                                            // user's e-mail. Only the stored user id is passed.
                                            httpClient.SendSenha(mContext, values.getInt("Login_user_id", 0));
                                        }
                                    }).show();
                        }
                    }
                });
                menu.show();
            }
        } else {
            // With no account, index 0 opens registration with FUNCAO 1 to create an account, and
            // index 1 opens it with FUNCAO 3 to link an existing one.
            CharSequence opcoes[] = new CharSequence[]{"Criar uma nova conta", "Já possuo uma conta"};
            AlertDialog.Builder menu = new AlertDialog.Builder(mContext);
            menu.setTitle("Conta do Usuário");
            menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int opcao) {
                    if (opcao == 0) {
                        Intent intent = new Intent(mContext, RegistroUsuarioActivity.class);
                        intent.putExtra("FUNCAO", 1);
                        mContext.startActivity(intent);

                    } else if (opcao == 1) {
                        Intent intent = new Intent(mContext, RegistroUsuarioActivity.class);
                        intent.putExtra("FUNCAO", 3);
                        mContext.startActivity(intent);
                    }
                }
            });
            menu.show();
        }
    }


}////////////////// fim loginactivity
