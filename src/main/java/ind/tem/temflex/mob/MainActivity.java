/*
 * Shows the status screen for one selected alarm central and sends it commands by SMS. onCreate
 * sets up the toolbar, the navigation drawer and one listener per tile. Each tile either sends a
 * command string through EnviaSMS, often after a confirmation or option dialog, or starts another
 * activity with the central_id and central_nome extras. onResume reopens the databases, loads the
 * central stored under "central_id" in the "myPrefs" preferences, repairs its status row if
 * reading it throws, and redraws the screen. carregaCentral must run before MontaStatusCentral,
 * because it creates the datasourceCentrais that MontaStatusCentral reads. Choosing a different
 * central in ListaCentrais saves the new id and runs both again.
 */
package ind.tem.temflex.mob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.sms.EnviaSMS;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.CentralStt;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.sql.Usr_set;
import ind.tem.temflex.mob.util.Diversos;
import ind.tem.temflex.mob.util.Notificacao;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Holds the central-selection dialog built in ListaCentrais, so that the dialog's own item
     * listener can dismiss it.
     */
    private AlertDialog alerta;

    //manipula o banco de dados
    private DataSourceHistorico datasourceHistorico;
    /**
     * A new instance is created on each carregaCentral call rather than in onCreate. onPause and
     * ListaCentrais close the current instance before that happens.
     */
    private DataSourceCentrais datasourceCentrais;
    //classe de envio de sms
    private EnviaSMS enviaSMS;

    private Centrais central_atual; // guarda as informações da central selecionada
    private CentralStt central_status; // guarda o status para exibição em tela
    /**
     * Comes from the "central_id" preference, which defaults to -1. Every check treats a value
     * below 1 as "no central selected".
     */
    private Integer central_id;  // centra_id para consultas em todas as tabelas
    private SharedPreferences values; // preferências do arquivo local
    private static final String LOG_TAG = "TEM FLEX MOB"; //define a TAG do LOG
    /**
     * Set in onCreate and never cleared, so getInstace returns the most recently created
     * MainActivity, or null before any has been created.
     */
    private static MainActivity ins = null;
    /**
     * Recounted on every full MontaStatusCentral pass. The MEM tile reads it to decide between an
     * alert and opening PlantaActivity.
     */
    private Integer ct_mem_disp = 0;

    public Integer getCentralId() {
        return central_id;
    }
    /**
     * central_status is assigned only by MontaStatusCentral, so this method needs one successful
     * render before it is called.
     */
    public Boolean getCentralSttByp(Integer setor) {
        return central_status.getStt_byp(setor);
    }
    /**
     * central_atual comes from carregaCentral or MontaStatusCentral. If the database read fails,
     * it keeps whatever value it held before.
     */
    public String getCentralNome() {
        return central_atual.getNome();
    }
    public Integer getMemDisp() { return ct_mem_disp;}
    public String getCentralFW(){
        return central_atual.getFirmware();
    }

    public static MainActivity getInstace(){
        return ins;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app as not in the foreground, stores an empty Activity name, then closes both
        // data sources. onResume undoes each of these steps.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", false).apply();
        values.edit().putString("Activity", "").apply();
        datasourceHistorico.close();
        datasourceCentrais.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the history source closed in onPause. The centrals source is not reopened here;
        // carregaCentral replaces it with a new opened instance instead.
        datasourceHistorico.open();
        // Mirrors onPause: status_aplicacao becomes true and Activity is set to "MainActivity"
        // while this screen is visible.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "MainActivity").apply();

        Diversos.exibeBadge(this,0);

        carregaCentral();  // carrega a central selecionada
        try {
            // This local variable shadows the field and only probes that the status row can be
            // read. The field itself is filled later by MontaStatusCentral.
            CentralStt central_status = datasourceCentrais.getCentralStt(central_id);
            // An empty label is only logged. Only an exception from the read triggers
            // CorrigeCentralStt.
            if (central_status.getStt_label().length() < 1) {
                Log.w(LOG_TAG, "**** falha em central_stt identificada");
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "falha em central_stt - MainActivity");
            Log.w(LOG_TAG, "**** corrigindo falha em central_status");
            // The repair runs before MontaStatusCentral, so the render that follows reads the
            // corrected row.
            datasourceCentrais.CorrigeCentralStt(central_id);
        }
        MontaStatusCentral();  // monta o status da central na tela
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Assigns the static field through the instance, so the last created activity overwrites
        // any earlier one.
        this.ins = this;

        Toolbar actionBar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);

        //Instanciando o Nav View
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer);
        // Links the toolbar's navigation icon to the drawer. syncState, called after the listener
        // is registered, matches the icon to the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionBar,
                R.string.app_name, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // acessa o banco de dados e logs de eventos
        datasourceHistorico = new DataSourceHistorico(this);
        // This open is paired with the close in onPause. The first onResume after onCreate calls
        // open again on the same instance.
        datasourceHistorico.open();

        // instancia a classe para envio de sms de comandos
        enviaSMS = new EnviaSMS();

        // acessa o arquivo de valores locais
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);

        // listener do ícone selecionar central
        ImageView ivSelCentral = (ImageView) findViewById(R.id.ivSelCentral);
        ivSelCentral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListaCentrais();
            }
        });

        // Listener do campo fone do setor
        RelativeLayout rlUsrSet = (RelativeLayout) findViewById(R.id.rlUsrSet);
        rlUsrSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // central_status is null until the first successful render; -1 then makes the >0
                // test skip the lookup. When a contact is found, its phone number is only logged.
                Integer contact_id = (central_status == null) ? -1 : central_status.getUsr_contact_id();
                 if (contact_id>0) {
                     ConfigUsrSetActivity contato_android = new ConfigUsrSetActivity();
                     String tel_contato = contato_android.getContactTel((long) contact_id, v.getContext());
                     Log.i(LOG_TAG, "contato tel: "+tel_contato);
                 }
            }
        });

        // ARMAR - listener do ícone ARMAR
        RelativeLayout btn1 = (RelativeLayout) findViewById(R.id.btArmar);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only indexes 0 and 1 send a command. Choosing "Cancelar" (index 2) matches
                // neither branch, and the menu simply closes.
                final CharSequence[] opcoes = {"Armar com Bip", "Armar Silencioso", "Cancelar"};
                AlertDialog.Builder menu = new AlertDialog.Builder(MainActivity.this);
                menu.setTitle("Armar Central");
                menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int opcao) {
                        if(opcao==0){
                            // The option index chooses between the command strings "A" and "AS".
                            // The same trailing number is passed for both arming commands.
                            enviaSMS.EnviaSMSfunc(MainActivity.this, "A", "Comando de Arme Normal Enviado.", 15);
                        }else if (opcao==1) {
                            enviaSMS.EnviaSMSfunc(MainActivity.this, "AS", "Comando de Arme Silencioso Enviado.", 15);
                        }
                    }
                });
                menu.show();
            }
        });

        // DESARMAR - listener do ícone DESARMAR
        RelativeLayout btnDes = (RelativeLayout) findViewById(R.id.btDesarmar);
        btnDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] opcoes = {"Desarmar com Bip", "Desarmar Silencioso", "Cancelar"};
                AlertDialog.Builder menu = new AlertDialog.Builder(MainActivity.this);
                menu.setTitle("Desarmar Central");
                menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int opcao) {
                        if(opcao==0){
                            // The disarm commands "D" and "DS" share one trailing number that
                            // differs from the arming one.
                            enviaSMS.EnviaSMSfunc(MainActivity.this, "D", "Comando de Desarme Normal Enviado.", 16);
                        }else if (opcao==1) {
                            enviaSMS.EnviaSMSfunc(MainActivity.this, "DS", "Comando de Desarme Silencioso Enviado.", 16);
                        }
                    }
                });
                menu.show();
            }
        });

        // HISTÓRICO - listener do ícone de HISTÓRICO
        RelativeLayout btn2 = (RelativeLayout) this.findViewById(R.id.btHistorico);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cria um intent de histórico e envia os dados
                Intent intent = new Intent(MainActivity.this,HistoricoActivity.class);
                // The target activity receives the id and the display name. central_atual must
                // already be loaded, since getNome is called on it directly.
                intent.putExtra("central_id", central_id);
                intent.putExtra("central_nome", central_atual.getNome());
                MainActivity.this.startActivity(intent);
            }
        });

        // FALHAS - listener do ícone de FALHAS
        RelativeLayout btn3 = (RelativeLayout) this.findViewById(R.id.btFalhas);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cria um intent de falhas e envia o nome da central e o id
                Intent intent = new Intent(MainActivity.this,FalhasActivity.class);
                intent.putExtra("central_id", central_id);
                intent.putExtra("central_nome",central_atual.getNome());
                MainActivity.this.startActivity(intent);
            }
        });

        // BYP - listener do ícone Bloquear Setores
        RelativeLayout btn5 = (RelativeLayout) this.findViewById(R.id.btBloquear);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the -1 default (no central stored), the tap is only logged and no dialog
                // appears.
                if (central_id<1) {
                    Log.w(LOG_TAG,"falhar BYP central_id = "+String.valueOf(central_id));
                }else {
                    // These plain "n:" labels remain wherever the name lookup fails. If an
                    // exception occurs at sector 4, for example, sectors 1–3 keep their loaded
                    // names and 4–10 keep the defaults.
                    CharSequence[] charSequences = new CharSequence[]{"1:", "2:", "3:", "4:", "5:", "6:", "7:", "8:", "9:", "10:"};
                    // identifica o nome dos setores
                    DataSourceUsr_set datasourceUsr_set = new DataSourceUsr_set(MainActivity.this);
                    try {
                        datasourceUsr_set.open();
                        for (int set=1; set<11; set++) {
                            // Sectors are read one at a time, 1 to 10, and stored at index set-1.
                            // Sector 1 therefore appears in row 0 of the dialog.
                            Usr_set registro = datasourceUsr_set.getUsr_set(central_id,1,set);
                            charSequences[set-1] = set + ": "+ registro.getNome_atribuido();
                        }
                        datasourceUsr_set.close();
                    }catch (Exception e){
                        Log.e(LOG_TAG,"falha ao carregar lista de setores - ver central_id");
                        // The data source is closed on both the success path and the failure path.
                        datasourceUsr_set.close();
                    }
                    // One flag per row, pre-checked from the stored bypass state. Index i
                    // corresponds to the 1-based sector i+1.
                    final boolean[] checados = new boolean[charSequences.length];
                    for (int i=0; i< 10; i++){
                        checados[i] = central_status.getStt_byp(i);
                    }
                        //cria um alert dialog para listar itens de seleção múltiplas
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Bloquear Setores");
                        // Keeps checados in step with the user's toggles, so that the OK handler
                        // sends exactly what is shown on screen.
                        builder.setMultiChoiceItems(charSequences, checados, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int pos, boolean check) {
                                checados[pos] = check;
                            }
                        });

                    //botao negativo
                    builder.setNegativeButton("Cancelar", null);

                    //botao positivo
                    if (!values.getBoolean("aguardando_sms", false))
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a comma-separated list of 1-based sector numbers, with a
                            // comma only before the second and later entries. For example, rows 0,
                            // 2 and 6 checked give i values 1, 3 and 7, producing "1,3,7" and the
                            // command "B1,3,7".
                            StringBuilder setoresByp = new StringBuilder("");
                            Integer i = 0;
                            Integer ctQtdset = 0;
                            for (boolean ch : checados) {
                                i++;
                                if (ch) {
                                    ctQtdset++;
                                    if (ctQtdset > 1) {
                                        setoresByp.append(",");
                                    }
                                    setoresByp.append(i);
                                }
                            }

                            // With nothing checked, setoresByp is empty, so the "H" command is
                            // sent listing all ten sectors and the appended string adds nothing.
                            if (ctQtdset>0) {
                                //envia os dados para a central por SMS
                                enviaSMS.EnviaSMSfunc(MainActivity.this, "B" + setoresByp.toString(), "Comando para Bloquer os Setores " + setoresByp.toString() + " Enviado.", 19);
                            }else{
                                enviaSMS.EnviaSMSfunc(MainActivity.this, "H1,2,3,4,5,6,7,8,9,10" + setoresByp.toString(), "Comando para Desbloquer todos Setores Enviado.", 19);
                            }
                            //grava a alteração na tabela central_stt
                            atualizaByp(checados);
                            //atualiza os dados na tela
                            MontaStatusCentral();
                        }
                    });
                    //cria e exibe o dialog
                    builder.create();
                    builder.show();
                } // if
            }
        });

        // btn6 - listener do ícone PGM
        RelativeLayout btn6 = (RelativeLayout) this.findViewById(R.id.btPgm);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,PgmActivity.class);
                intent.putExtra("central_id", central_id);
                intent.putExtra("central_nome",central_atual.getNome());
                MainActivity.this.startActivity(intent);
            }
        });

        // Atualizar status - listener do ícone
        RelativeLayout btn7 = (RelativeLayout) this.findViewById(R.id.btAtualizar);
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog runs before the status request. "Não" has a null listener
                // and only closes the dialog.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Atualizar Status")
                        .setMessage("Esta função envia um comando para que a central reporte seu estado atual. Deseja continuar?")
                        .setNegativeButton("Não", null)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                enviaSMS.EnviaSMSfunc(MainActivity.this, "?", "Comando de Solicitação de Status Enviado.", 17);
                            }} )
                        .show();
            }
        });


        // ícone MEM - Memória de Disparo
        RelativeLayout btMem = (RelativeLayout) this.findViewById(R.id.btMem);
        btMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the last render. Zero shows an informational alert instead
                // of opening the sensor plan.
                if (ct_mem_disp==0) {
                    Notificacao notificacao = new Notificacao();
                    notificacao.mostraAlerta(MainActivity.this, 0, "Esta central não possui setor violado memorizado.");
                }else {
                    // The MEM and Planta tiles open the same PlantaActivity and differ only in the
                    // planta_title extra.
                    Intent intent = new Intent(MainActivity.this, PlantaActivity.class);
                    intent.putExtra("central_id", central_id);
                    intent.putExtra("central_nome", central_atual.getNome());
                    intent.putExtra("planta_title", "Memória de Disparo");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        // ícone Planta
        RelativeLayout btPlanta = (RelativeLayout) this.findViewById(R.id.btPlanta);
        btPlanta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this,PlantaActivity.class);
                    intent.putExtra("central_id", central_id);
                    intent.putExtra("central_nome",central_atual.getNome());
                    intent.putExtra("planta_title", "Planta da Instalação");
                    MainActivity.this.startActivity(intent);
            }
        });

        // ícone de NOMES - nomes dos setores e usuários
        RelativeLayout btnNomes = (RelativeLayout) this.findViewById(R.id.btNomes);
        btnNomes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,ConfigUsrSetActivity.class);
                intent.putExtra("central_id",central_id);
                intent.putExtra("central_nome",central_atual.getNome());
                MainActivity.this.startActivity(intent);
            }
        });

        // btnInfo - listener do ícone de INFORMAÇÕES
        RelativeLayout btnInfo = (RelativeLayout) this.findViewById(R.id.btInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,InfoCentralActivity.class);
                intent.putExtra("central_id",central_id);
                intent.putExtra("central_nome",central_atual.getNome());
                MainActivity.this.startActivity(intent);
            }
        });

        // btn4 - listener do ícone PÂNICO
        RelativeLayout btn4 = (RelativeLayout) this.findViewById(R.id.btPanico);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Função Pânico")
                        .setMessage("Esta função envia um comando para disparo da central de alarme com o acionamento da sirene. Deseja continuar?")
                        .setNegativeButton("Não", null)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            // The panic command "P" is sent only after the user confirms with
                            // "Sim".
                            enviaSMS.EnviaSMSfunc(MainActivity.this, "P", "Comando de Pânico Enviado.", 18);
                            }} )
                        .show();
            }
        });

        // btnSaldo - listener do ícone CONSULTAR SALDO
        RelativeLayout btSaldo = (RelativeLayout) this.findViewById(R.id.btSaldo);
        btSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null firmware string is treated as empty, so both the length checks and the
                // contains check run without a null value.
                String ver_fw = central_atual.getFirmware();
                if (ver_fw==null) {
                    ver_fw = "";
                }
                String v_char="";
                // v_char is the second character, taken only when the string is longer than 2. For
                // "0203", charAt(1) is '2', which passes the version test.
                if (ver_fw.length()>2) {
                    v_char = Character.toString(ver_fw.charAt(1)); // versão do firmware
                }
                Integer prod_tipo = central_atual.getWeb_prod_id();
                // The balance menu opens only when the firmware contains "010F" or its second
                // character is '2' or '3', and the product id is below 5. The product id is
                // unboxed here, so it must not be null.
                if ((ver_fw.contains("010F")||v_char .equals("2")||v_char.equals("3")) && (prod_tipo<5))
                {
                    final CharSequence[] opcoes = {"CLARO", "TIM"};
                    AlertDialog.Builder menu = new AlertDialog.Builder(MainActivity.this);
                    menu.setTitle("Consultar Saldo");
                    menu.setItems(opcoes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int opcao) {
                            if(opcao==0){
                                // The first menu option sends the first USSD code and the second
                                // option sends the other one. Both use the same confirmation text
                                // and trailing number.
                                enviaSMS.EnviaSMSfunc(MainActivity.this,"SAT+CUSD=1,\"*544#\"", "Comando de Consulta de Saldo Enviado.", 23);
                            }else if (opcao==1) {
                                enviaSMS.EnviaSMSfunc(MainActivity.this,"SAT+CUSD=1,\"*222#\"", "Comando de Consulta de Saldo Enviado.", 23);
                            }
                        }
                    });
                    menu.show();
                }else {
                    Notificacao notificacao = new Notificacao();
                    String msg;
                    // Product ids of 5 and above always get the GSM/gateway message, whatever the
                    // firmware. Below 5, the message says the firmware is too old, or unknown if
                    // the string has 2 characters or fewer.
                    if (prod_tipo<5) {
                        msg = "Esta função requer o firmware versão 1.0.F ou superior.\n";
                        if (ver_fw.length() > 2) {
                            msg = msg +  "Firmware da sua central: " +ver_fw;
                        } else {
                            msg = msg + "A versão do firmware da sua central é desconhecida e será identificada assim que este aplicativo receber alguma mensagem da sua central de alarme.";
                        }
                    }else{
                        msg = "Esta função somente pode ser utilizada em centrais GSM ou através de GATEWAY.";
                    }
                    notificacao.mostraAlerta(MainActivity.this, 0, msg);
                }
            }
        });

        // Configuração do aplicativo e Central de Alarme
        RelativeLayout btnConfig = (RelativeLayout) this.findViewById(R.id.btCfgApp);
        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,CadastroCentralActivity.class);
                // Opens the registration screen with FUNCAO set to 2 and the current central_id.
                intent.putExtra("FUNCAO", 2);
                intent.putExtra("central_id", central_id);
                MainActivity.this.startActivity(intent);
            }
        });

        // ícone de programação remota (sem ação)
        RelativeLayout btnProg = (RelativeLayout) this.findViewById(R.id.btProgRemota);
        btnProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //BOTÕES DO NAV VIEW
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        final View v = navigationView.getHeaderView(0);
        final Menu nav_Menu = navigationView.getMenu();
        // The Wi-Fi configuration entry is hidden every time the drawer is built.
        nav_Menu.findItem(R.id.menuConfigCentralWifi).setVisible(false);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                int id = item.getItemId();

                // Each test below stands on its own rather than forming an else-if chain. Item ids
                // are distinct, so only one branch runs for a tap.
                if (id == R.id.menuHome ){
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } if (id == R.id.menuSelCentral) {
                    ListaCentrais();
                }

                if (id == R.id.menuSobre) {
                    LoginActivity.MostraSobre(v);
                }

                if (id == R.id.menuSair) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The "FINISH" action goes to the LoginActivity brought to the top by
                    // CLEAR_TOP, and then this activity finishes itself.
                    intent.setAction("FINISH");
                    startActivity(intent);
                    finish();
                }

                if (id == R.id.menuConfigApp){
                    // ConfigAppActivity opens only when testaLogin returns true. Otherwise a short
                    // toast reports an invalid login.
                    boolean acesso = LoginActivity.testaLogin(v);
                    if (acesso) {
                        Intent intent = new Intent(v.getContext(), ConfigAppActivity.class);
                        startActivity(intent);
                    } else
                    {
                        Toast.makeText(v.getContext(),"Login Inválido!",Toast.LENGTH_SHORT).show();
                    }
                }

                if(id == R.id.menuNovaCentral){
                    LoginActivity.AdicionarCentral(v);
                }

                if(id == R.id.menuContaUsr){
                    LoginActivity.ContaUsuario(v);
                }

                // The drawer closes after every item. Returning false tells NavigationView not to
                // show the tapped item as selected.
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
                drawer.closeDrawer(GravityCompat.START);
                return false;
            }

        });
        // Fills the drawer's header and login-dependent parts using the header view fetched above.
        LoginActivity.MontaMenuLogin(this.getApplicationContext(),v);


    }


    /**
     * Writes the ten columns stt_byp_1 to stt_byp_10 from checados[0] to checados[9], so the array
     * needs at least ten entries. Each write has its own try, so one failed column does not stop
     * the others.
     */
    public void atualizaByp(boolean[] checados){
        for(int j=1; j<11; j++) {
            try{
                datasourceCentrais.AtualizaCentralStt(central_id, "stt_byp_" + j, "Boolean", null, null, checados[j-1]);
            }catch (Exception e){
                Log.e(LOG_TAG,"falha ao salvar dados de BYP na tabela central_stt");
            }
        }
    }


    // ListaCentrais  *****
    // ListaCentrais  cria uma caixa ALERTA com a lista de centrais cadastradas e
    //                permite a seleção de uma central específica.
    private void ListaCentrais(){
        // Uses the current central_id instead of counting rows. Any id below 1 is treated as "no
        // central registered".
        if (central_id<1) {
            Toast.makeText(getApplicationContext(), "Nenhuma central cadastrada!", Toast.LENGTH_SHORT).show();
        } else { // existem centrais para ser selecionadas
            // lista dos nomes das centrais para exibição
            final ArrayList<String> lista_nomes_centrais = new ArrayList<>();
            // lista dos IDs das centrais
            final ArrayList<Integer> lista_id_centrais = new ArrayList<>();
            // busca lista das centrais
            final ArrayList<Centrais> lista_centrais = datasourceCentrais.getListaCentrais();
            for (Centrais central : lista_centrais){
                lista_nomes_centrais.add(central.getNome());
                lista_id_centrais.add(central.getId());
            }
            ArrayAdapter adapter = new ArrayAdapter<>(MainActivity.this,R.layout.list_centrais,lista_nomes_centrais);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Selecione a Central:");
            // The pre-selected row is the index of the current id in the id list. If the id is
            // missing, indexOf returns -1 and no row is checked.
            builder.setSingleChoiceItems(adapter,lista_id_centrais.indexOf(central_id),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(MainActivity.this.getApplicationContext(),"Alternando exibição para a central:\n"+lista_nomes_centrais.get(which),Toast.LENGTH_LONG).show();
                    // alerta is assigned at builder.create() before the dialog is shown, so it
                    // already refers to this dialog when the user taps a row.
                    alerta.dismiss();
                    // atualiza a tabela de centrais
                    central_id = lista_id_centrais.get(which);
                    // The new id is saved first because carregaCentral and MontaStatusCentral both
                    // read it back from the preferences, not from the field.
                    values.edit().putInt("central_id", central_id).apply();
                    datasourceHistorico.close();
                    // Both sources are closed before carregaCentral replaces datasourceCentrais
                    // with a newly opened instance.
                    datasourceCentrais.close();
                    carregaCentral();
                    MontaStatusCentral();
                }
            });
            alerta = builder.create();
            alerta.show();
        }
    } // ListaCentrais

    // carregaCentral ***** carrega os dados da central e prepara para apresentação
    public void carregaCentral() {
        // acessa o arquivo de valores locais
        central_id = values.getInt("central_id", -1);
        //acessa a tabela de centrais cadastradas
        datasourceCentrais = new DataSourceCentrais(this);
        // This instance replaces the field. Callers close the previous one beforehand, in onPause
        // or ListaCentrais.
        datasourceCentrais.open();
        try {
            // If getCentral throws, central_atual keeps its previous value.
            central_atual = datasourceCentrais.getCentral(central_id);
        } catch (Exception ex){
            Log.e(LOG_TAG,"falha ao carregar os dados da central: central_id = "+central_id);
        }
    }


    //MontaStatusCentral *** monta o STATUS da central na tela do mob
    public void MontaStatusCentral() {
        // busca o central_id para buscar os dados relacionados
        central_id = values.getInt("central_id",-1);
        if (central_id<1) {
            Log.e(LOG_TAG,"falhar montar status da central_id = "+central_id);
        } else {
            // indicador de espera por SMS
            ProgressBar progressBarSMS = (ProgressBar) findViewById(R.id.progressBarSMS);
            // The progress bar mirrors the aguardando_sms flag, which also controls whether the
            // bypass dialog offers OK.
            if(values.getBoolean("aguardando_sms", false)) {
                progressBarSMS.setVisibility(View.VISIBLE);
            }else {
                progressBarSMS.setVisibility(View.INVISIBLE);
            }
            //busca os dados da central na tabela central_stt
            try {
                // If either read fails, the method returns before touching any view, so the screen
                // keeps its previous contents.
                central_atual = datasourceCentrais.getCentral(central_id);
                central_status = datasourceCentrais.getCentralStt(central_id);
            }catch(Exception ex) {
                Log.e(LOG_TAG, "falha ao carregar status da central - central_id = " + central_id+ " MainActivity.MontaStatusCentral()");
                return;
            }
            Log.i(LOG_TAG, "mostrando dados da central: " + central_id);
            // apresenta o nome da central selecionada
            TextView tvNomeCentral = (TextView) this.findViewById(R.id.tvNomeCentral);
            tvNomeCentral.setText(central_atual.getNome());

            // STATUS DA CENTRAL
            //monta o texto da label resumo
            TextView tvSttCentral = (TextView) this.findViewById(R.id.tvSttCentral);
            tvSttCentral.setText(central_status.getStt_label());

            //monta o texto com o cÓDIGO DE USUÁRIO
            String label_usr_set = central_status.getTipo_nome();
            // The numeric code is appended only when it is 0 or more and the event type is not 4.
            // For example, label "X" with code 3 becomes "X 3".
            Integer cod_usr_set = central_status.getStt_cod_usr_set();
            if (cod_usr_set >=0 && central_status.getStt_ev_tipo() != 4) {
                label_usr_set = label_usr_set + " " + cod_usr_set.toString();
            }
            TextView tvSttUsrSet = (TextView) this.findViewById(R.id.tvSttUsrSet);
            tvSttUsrSet.setText(label_usr_set);
            // Padding is reset here because the armed branch below may set it to (5,20,0,0).
            // Without the reset, that padding would remain on later renders.
            tvSttUsrSet.setPadding(0,0,0,0);

            // Monta o nome do setor atribuído
            String nome_atribuido = central_status.getNome_atribuido();
            TextView tvUsrSet_Atribuido = (TextView) this.findViewById(R.id.tvUsrSet_Atribuido);
            tvUsrSet_Atribuido.setText(nome_atribuido);

            ImageView icone_evento = (ImageView) this.findViewById(R.id.icone_evento);
            ImageView icone_usr_set = (ImageView) this.findViewById(R.id.icone_usr_set);

            //alternando ícones dependendo do status da central
            Integer status_central = central_status.getStt_ev_id();
            // aplica um pequeno padding laterel ao ícone do evento para destacar do ícone do setor
            icone_evento.setPadding(10,0,10,0);
            if (status_central==1) {
                //central ARMADA
                icone_evento.setImageResource(R.drawable.ic_ev_arme);

                // For an armed event of type 4, the user icon is swapped and the text is pushed
                // down. This is the same type whose code is left out of the label above.
                if (central_status.getStt_ev_tipo() != 4) {
                    icone_usr_set.setImageResource(R.drawable.ic_usr);
                }else{
                    icone_usr_set.setImageResource(R.drawable.ic_ev_tst);
                    tvSttUsrSet.setPadding(5,20,0,0);
                }
            }
            if (status_central==2) {
                //central DESARMADA
                icone_evento.setImageResource(R.drawable.ic_ev_desarme);
                icone_usr_set.setImageResource(R.drawable.ic_usr);
            }
            if (status_central==3) {
                //central com DISPARO
                icone_evento.setImageResource(R.drawable.ic_ev_disp);
                icone_usr_set.setImageResource(R.drawable.ic_set);
            }
            if (status_central==4) {
                //central em MODO PROGRAMAÇÃO
                icone_evento.setImageResource(R.drawable.ic_ev_programa);
                icone_usr_set.setImageResource(R.drawable.ic_usr);
                icone_evento.setPadding(2,0,2,0);
            }

            //TBL - falhas da central
            TextView tvSttTbl = (TextView) this.findViewById(R.id.tvSttTbl);
            ImageView icone_tbl = (ImageView) this.findViewById(R.id.icone_tbl);
            Integer ct_falhas=0;
            // Counts the true flags among the ten failure indexes. The count drives both the
            // summary text and the badge on the Falhas tile.
            for (int i=0; i<10; i++) {
                if (central_status.getStt_tbl(i)) {
                    ct_falhas++;
                }
            }
            if (ct_falhas>0) {
                tvSttTbl.setText("possui falha");
                icone_tbl.setImageResource(R.drawable.ic_tbl_on);
            }else {
                tvSttTbl.setText("nenhuma falha");
                icone_tbl.setImageResource(R.drawable.ic_tbl_off);
            }

            //SIR - Sirene acionada ou Desligada
            TextView tvSttSir = (TextView) this.findViewById(R.id.tvSttSir);
            ImageView icone_sir = (ImageView) this.findViewById(R.id.icone_sir);
            if (central_status.getStt_sir()) {
                tvSttSir.setText("sirene acionada");
                icone_sir.setImageResource(R.drawable.ic_sir_on);
            }else {
                tvSttSir.setText(" sirene desligada");
                icone_sir.setImageResource(R.drawable.ic_sir_off);
            }

            //ANT - antena de sinal
            ImageView ivAnt = (ImageView) this.findViewById(R.id.ivAnt);
            // The icon is made visible first so that only case -1 hides it. Values not listed keep
            // the earlier image while staying visible.
            ivAnt.setVisibility(View.VISIBLE);
            switch (central_status.getStt_ant()) {
                case -1:
                    ivAnt.setImageResource(R.drawable.stat_ant_unk);
                    ivAnt.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    ivAnt.setImageResource(R.drawable.stat_ant_x);
                    break;
                case 1:
                    ivAnt.setImageResource(R.drawable.stat_ant_1);
                    break;
                case 3:
                    ivAnt.setImageResource(R.drawable.stat_ant_2);
                    break;
                case 7:
                    ivAnt.setImageResource(R.drawable.stat_ant_3);
                    break;
                case 15:
                    ivAnt.setImageResource(R.drawable.stat_ant_4);
                    break;
            }

            // atualiza a DATA && HORA como ÚLTIMA ATUALIZAÇÃO
            TextView tvSttAtualizacao = (TextView) this.findViewById(R.id.tvSttAtualizacao);
            tvSttAtualizacao.setText("Última atualização: "+central_status.getStt_data_hora());

            // tenta carregar informações do contato do setor
            Integer contact_id = central_status.getUsr_contact_id();
            // A linked contact overrides the stored sector name when the contact name is longer
            // than 1 character, and the icon when a photo URI exists. Failures are only logged.
            if (contact_id>0) {
                try {
                    ConfigUsrSetActivity contato_android = new ConfigUsrSetActivity();
                    String nome_contato = contato_android.getContactName((long) contact_id, this);
                    if (nome_contato.length() > 1) {
                        tvUsrSet_Atribuido.setText(nome_contato);
                    }
                    Uri u = contato_android.getContactPhotoUri((long) contact_id, this);
                    if (u != null){
                        icone_usr_set.setImageURI(u);
                    }
                }catch (Exception ex){
                    Log.e(LOG_TAG,"falha ao carregar informações do contato - MainActivity");
                }
            }

            //FALHAS - montar badge dentro do relativelayout btFalhas
            try {
                ImageView imgBadgeFalhas = (ImageView) this.findViewById(R.id.imgBadgeFalhas);
                TextView tvBadgeFalhas = (TextView) this.findViewById(R.id.tvBadgeFalhas);
                if (ct_falhas>0) {
                    tvBadgeFalhas.setText(ct_falhas.toString());
                    imgBadgeFalhas.setVisibility(View.VISIBLE);
                } else {
                    tvBadgeFalhas.setText("");
                    imgBadgeFalhas.setVisibility(View.INVISIBLE);
                }
            }catch (Exception ex){
                Log.e(LOG_TAG,"falha ao montar o badge de falhas");
            }

            //Memória de Disparo - contar setores violados na memória
            ct_mem_disp=0;
            for (int i=0; i<10; i++){
                if (central_status.getStt_mem(i)){
                    ct_mem_disp++;
                }
            }

            // MostraBadge Memória de Disparo
            try {
                ImageView imgBadgeMem = (ImageView) this.findViewById(R.id.imgBadgeMem);
                TextView tvBadgeMem = (TextView) this.findViewById(R.id.tvBadgeMem);
                if (ct_mem_disp > 0) {
                    tvBadgeMem.setText(ct_mem_disp.toString());
                    imgBadgeMem.setVisibility(View.VISIBLE);
                } else {
                    tvBadgeMem.setText("");
                    imgBadgeMem.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                Log.e(LOG_TAG,"falha ao montar o badge memória de disparo");
            }

            // MostraBadge BYP
            try {
                ImageView imgBadgeBYP = (ImageView) this.findViewById(R.id.imgBadgeBYP);
                TextView tvBadgeBYP = (TextView) this.findViewById(R.id.tvBadgeBYP);
                int ctSetorerByp=0;
                // The bypass badge counts the same ten flags that pre-check the bypass dialog.
                for (int i = 0; i < 10; i++) {
                    if (central_status.getStt_byp(i)) {
                        ctSetorerByp++;
                    }
                }
                if (ctSetorerByp > 0) {
                    tvBadgeBYP.setText(String.valueOf(ctSetorerByp));
                    imgBadgeBYP.setVisibility(View.VISIBLE);
                } else {
                    tvBadgeBYP.setText("");
                    imgBadgeBYP.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                Log.e(LOG_TAG,"falha ao montar o badge dos setores BYP");
            }

            CentralCount central_count;
            try {
                // If this read fails, the method returns before the history badge is drawn. The
                // other badges above are already updated.
                central_count = datasourceCentrais.getCentralCount(central_id);
            }catch (Exception e){
                Log.e(LOG_TAG, "falha na tabela [central_cont] / MainActivity.MontaStatusCentral()");
                return;
            }
            Integer qtd_novos_eventos = central_count.getQtd_novos_ev();

            // MostraBadge Histórico
            try {
                ImageView imgBadgeHistorico = (ImageView) this.findViewById(R.id.imgBadgeHistorico);
                TextView tvBadgeHistorico = (TextView) this.findViewById(R.id.tvBadgeHistorico);
                if (qtd_novos_eventos > 0) {
                    // Counts of 100 or more show "+99"; for example, 150 shows "+99" and 99 shows
                    // "99". Zero or less hides the badge.
                    if (qtd_novos_eventos < 100) {
                        tvBadgeHistorico.setText(qtd_novos_eventos.toString());
                    } else {
                        tvBadgeHistorico.setText("+99");
                    }
                    imgBadgeHistorico.setVisibility(View.VISIBLE);
                } else {
                    tvBadgeHistorico.setText("");
                    imgBadgeHistorico.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                Log.e(LOG_TAG,"falha ao montar o badge historico");
            }
        } //else
    } //MontaStatusCentral *** monta o STATUS da central na tela do mob


} //MainActivity
