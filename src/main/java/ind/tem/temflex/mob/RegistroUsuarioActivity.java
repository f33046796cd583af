/*
 * Runs one account form in four modes picked by the int extra "FUNCAO": 1 new account, 2 edit
 * name, email and newsletter, 3 account recovery, 4 account update. onCreate reads device details
 * (IMEI, line number, carrier, SDK level, model plus account user part) into fields and hides
 * widgets per mode. It then wires the button, whose handler validates the input and passes it,
 * with the device details and the Firebase token, to HTTPClient. The exception is mode 1 with the
 * local-account box checked, where the handler writes the credentials straight to the "myPrefs"
 * preferences and closes. A static instance and a static token let outside code reach the current
 * screen and push a refreshed token, while onResume and onPause mark in the same preferences
 * whether this screen is in front.
 */
package ind.tem.temflex.mob;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import ind.tem.temflex.mob.util.HTTPClient;

import java.util.LinkedList;
import java.util.List;

public class RegistroUsuarioActivity extends AppCompatActivity {

    /**
     * Form inputs; etSenha2 is the password confirmation compared against etSenha1 in
     * ConfereDados.
     */
    private EditText etNome, etEmail, etSenha1, etSenha2;
    private CheckBox checkBoxNews, checkBoxLocalAccount;
    /**
     * Handle to "myPrefs", shared with the rest of the app through the stored keys; re-fetched in
     * onResume and onPause.
     */
    private SharedPreferences values;
    private static final String LOG_TAG = "TEM FLEX MOB";
    private String titulo = "";
    /**
     * Mode 1 to 4 read from the intent; it selects both the layout set-up in onCreate and the
     * branch taken on each button click.
     */
    private Integer funcao;
    /**
     * Empty defaults so the server calls receive "" when the telephony reads fail or return null.
     */
    private String telIMEI = "";
    private String telNUMBER = "";
    private String mobile_name;
    /**
     * Stays null if the telephony block throws before it is assigned.
     */
    private String operadora;
    private String android_ver;
    /**
     * Most recently created instance, set in onCreate and handed to HTTPClient; null until the
     * first onCreate runs.
     */
    private static RegistroUsuarioActivity ins;
    /**
     * Static and therefore shared by all instances; written at the end of onCreate, on every
     * click, and by SetToken.
     */
    private static String so_token;


    public static RegistroUsuarioActivity getInstace() {
        return ins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_registro);
        Log.i(LOG_TAG, "RegistroUsuarioActivity onCreate");

        // Set first so getInstace() already returns this screen when the click handler calls
        // HTTPClient.
        ins = this;

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        // The title is shown through the custom toolbar_title view instead, filled from titulo in
        // onStart.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            etNome = (EditText) findViewById(R.id.etNome);
            etEmail = (EditText) findViewById(R.id.etEmail);
            etSenha1 = (EditText) findViewById(R.id.etSenha1);
            etSenha2 = (EditText) findViewById(R.id.etSenha2);
            checkBoxNews = (CheckBox) findViewById(R.id.checkBoxNews);
            checkBoxLocalAccount = (CheckBox) findViewById(R.id.checkBoxLocalAccount);
            Button btRegister = (Button) findViewById(R.id.btRegister);
            LinearLayout llNome = (LinearLayout) findViewById(R.id.llNome);
            LinearLayout llSenha1 = (LinearLayout) findViewById(R.id.llSenha1);
            LinearLayout llSenha2 = (LinearLayout) findViewById(R.id.llSenha2);

            // getInt returns 0 when the key is missing, and then no mode branch matches, so the
            // title stays empty and clicks do nothing. If the intent has no extras at all, the
            // resulting exception jumps to the outer catch and skips the rest of the set-up.
            funcao = getIntent().getExtras().getInt("FUNCAO");

            values = getSharedPreferences("myPrefs", MODE_PRIVATE); // mode privado: 0

            // Telephony reads can throw without phone permission; catching them here lets the rest
            // of the set-up continue with the "" defaults.
            try {
                TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                telIMEI = mngr.getDeviceId();
                if (telIMEI == null) {
                    telIMEI = "";
                }
                telNUMBER = mngr.getLine1Number();
                if (telNUMBER == null) {
                    telNUMBER = "";
                }
                operadora = mngr.getSimOperatorName();
                if (operadora == null) {
                    operadora = "";
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Erro oncreate RegistroUsuarioActivity -> IMEI / LINENumber / Operadora");
            }

            // SDK level as text, e.g. "23" on API 23.
            android_ver = String.valueOf(Build.VERSION.SDK_INT);
            if (android_ver == null) {
                android_ver = "";
            }
            mobile_name  = getUsername() + ":" + Build.MODEL;
            if (mobile_name == null) {
                mobile_name = "";
            }

            if (funcao == 1) { //Nova conta
                titulo = "Registro de Usuário";
                checkBoxLocalAccount.setVisibility(View.GONE);
            } else if (funcao == 2) { //Alteração de Dados
                titulo = "Alteração da Conta";
                llSenha1.setVisibility(View.GONE);
                llSenha2.setVisibility(View.GONE);
                btRegister.setText("Salvar");

                etNome.setText(values.getString("Login_nome", ""));
                etEmail.setText(values.getString("Login_email", ""));

                checkBoxNews.setChecked(values.getBoolean("Login_news", true));
                checkBoxLocalAccount.setVisibility(View.GONE);

            } else if (funcao == 3) { //Recuperação de Conta
                titulo = "Recuperação de Conta";
                llNome.setVisibility(View.GONE);
                llSenha2.setVisibility(View.GONE);
                checkBoxNews.setVisibility(View.GONE);
                checkBoxLocalAccount.setVisibility(View.GONE);
                btRegister.setText("Recuperar Conta");
            } else if (funcao == 4) {//Atualização de Conta
                titulo = "Atualização de Conta";
                llSenha2.setVisibility(View.GONE);
                checkBoxLocalAccount.setVisibility(View.GONE);
                btRegister.setText("Salvar");

                etNome.setText(values.getString("Login_nome", ""));
                etEmail.setText(values.getString("Login_email", ""));
                etSenha1.setText(values.getString("Login_senha", ""));
                etSenha2.setText(values.getString("Login_senha", ""));

                checkBoxNews.setChecked(values.getBoolean("Login_news", true));
            }

            btRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failure to hide the keyboard is only logged, so the submission still goes
                    // ahead.
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(findViewById(R.id.etNome).getWindowToken(), 0);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Erro RegistroUsuarioActivity.btRegister.setOnClickListener -> ocultação do teclado");
                    }

                    // Re-read on each click because a token may have been issued after onCreate;
                    // getToken can return null when no token exists yet, and that null is passed
                    // on. This also overwrites any value set through SetToken.
                    so_token = FirebaseInstanceId.getInstance().getToken();

                    if (funcao == 1) { //Nova conta
                        if (ConfereDados()) {
                            // Local account: no server call. The credentials are stored with a
                            // fixed user id of 1, password remembering on, newsletter off and the
                            // local flag set, then the screen closes.
                            if (!checkBoxLocalAccount.isChecked()) {
                                try {
                                    HTTPClient httpClient = new HTTPClient();
                                    httpClient.CadastraUsuario(getInstace(), etNome.getText().toString(), etEmail.getText().toString(),
                                            etSenha1.getText().toString(), checkBoxNews.isChecked(), telIMEI, mobile_name, telNUMBER, operadora, android_ver, so_token, funcao);
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "Erro RegistroUsuarioActivity.btRegister.setOnClickListener -> envio dados usuario ao servidor (funcao 1)");
                                }
                            } else {
                                values.edit().putString("Login_nome", etNome.getText().toString()).apply();
                                values.edit().putString("Login_email", etEmail.getText().toString()).apply();
                                values.edit().putString("Login_senha", etSenha1.getText().toString()).apply();
                                values.edit().putInt("Login_user_id", 1).apply();
                                values.edit().putBoolean("login_lembrar_senha", true).apply();
                                values.edit().putBoolean("Login_news", false).apply();
                                values.edit().putBoolean("Login_local_account", true).apply();

                                ToastMessage("Usuário registrado com sucesso!");

                                getInstace().finish();
                            }
                        }

                    } else if (funcao == 2) { //Alteração de Dados
                        // Mode 2 validates inline and checks only name and email, because the
                        // password fields are hidden. A name of "abcd" is rejected and "abcde" is
                        // accepted.
                        if (etNome.getText().toString().equals("") || etEmail.getText().toString().equals("")) {
                            ToastMessage("Um ou mais campos estão vazios.");
                        } else if (etNome.getText().toString().length() < 5) {
                            ToastMessage("O nome deve conter pelo menos 5 caracteres");
                        } else {
                            AlteraConta();
                        }
                    } else if (funcao == 3) { //Recuperação de Conta
                        // Both the email and the password must be non-empty before the recovery
                        // request is sent.
                        if (etSenha1.getText().toString().equals("") || etEmail.getText().toString().equals("")) {
                            ToastMessage("Um ou mais campos estão vazios.");
                        } else {
                            RecuperaConta();
                        }
                    } else if (funcao == 4) { //Atualização de Conta
                        etSenha2.setText(etSenha1.getText()); // campo de confirmação oculto nesta função
                        if (ConfereDados()) {
                            try {
                                HTTPClient httpClient = new HTTPClient();
                                httpClient.CadastraUsuario(getInstace(), etNome.getText().toString(), etEmail.getText().toString(),
                                        etSenha1.getText().toString(), checkBoxNews.isChecked(), telIMEI, mobile_name, telNUMBER, operadora, android_ver, so_token, funcao);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Erro RegistroUsuarioActivity.btRegister.setOnClickListener -> envio dados usuario ao servidor (funcao 4)");
                            }
                        }
                    }
                }
            });

            // Reads the token once more after set-up, so so_token is filled even before the first
            // click.
            so_token = FirebaseInstanceId.getInstance().getToken();

        } catch (Exception e) {
            Log.e(LOG_TAG, "Erro oncreate RegistroUsuarioActivity");
        }
    }

    /**
     * Sends email, password and device details but no name; the outcome is handled by HTTPClient
     * with this screen as context.
     */
    public void RecuperaConta() {
        HTTPClient httpClient = new HTTPClient();
        httpClient.RecuperaConta(getInstace(), etEmail.getText().toString(), etSenha1.getText().toString(), telIMEI, telNUMBER, operadora, android_ver, so_token, mobile_name);
    }

    /**
     * Sends the profile and device details without any password.
     */
    private void AlteraConta() {
        HTTPClient httpClient = new HTTPClient();
        httpClient.AlteraUsuario(getInstace(), etNome.getText().toString(), etEmail.getText().toString(), checkBoxNews.isChecked(), telIMEI, mobile_name, telNUMBER, operadora, android_ver, so_token);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on each restart; titulo is "" when the mode was not recognised.
        final TextView textView_titulo = (TextView) findViewById(R.id.toolbar_title);
        textView_titulo.setText(titulo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "RegistroUsuarioActivity onResume");

        // These two keys let code reading the preferences know this screen is in the foreground;
        // onPause clears them.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE); // mode privado: 0
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "RegistroUsuarioActivity").apply();

        ProgressBar progressBarSMS = (ProgressBar) findViewById(R.id.progressBarSMS);
        // The bar reflects "aguardando_sms" only at resume time, so later changes to the flag show
        // only after the next resume.
        if (values.getBoolean("aguardando_sms", false)) {
            progressBarSMS.setVisibility(View.VISIBLE);
        } else {
            progressBarSMS.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "InfoCentralActivity onPause");

        // Marks the app as not in front and clears the current-activity name set in onResume.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE); // mode privado: 0
        values.edit().putBoolean("status_aplicacao", false).apply();
        values.edit().putString("Activity", "").apply();
    }

    /**
     * Uses the application context, so the toast shown just before finish() in the local-account
     * path does not depend on this activity staying alive.
     */
    private void ToastMessage(String msg) {
        try {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Erro RegistroUsuarioActivity.ToastMessage");
        }
    }

    /**
     * Runs three checks in order: all four fields non-empty, passwords equal, name longer than 4
     * characters. The first check that fails shows its toast and returns false, and an exception
     * in any check also yields false. For example, "abcd" with matching passwords gives false,
     * while "abcde" gives true.
     */
    private Boolean ConfereDados() {
        try {
            if (etNome.getText().toString().equals("") || etEmail.getText().toString().equals("") || etSenha1.getText().toString().equals("")
                    || etSenha2.getText().toString().equals("")) {
                ToastMessage("Um ou mais campos estão vazios.");
                return false;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Erro RegistroUsuarioActivity.ConfereDados -> 1");
            return false;
        }

        try {
            if (!etSenha1.getText().toString().equals(etSenha2.getText().toString())) {
                ToastMessage("A senha não confere.");
                return false;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Erro RegistroUsuarioActivity.ConfereDados -> 2");
            return false;
        }

        // Stays false if reading the name throws, so an error counts as invalid input.
        Boolean b = false;
        try {
            if (etNome.getText().toString().length() > 4) {
                b = true;
            } else {
                ToastMessage("O nome deve conter pelo menos 5 caracteres");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Erro RegistroUsuarioActivity.ConfereDados -> 3");
        }
        return b;
    }

    private String getUsername() {
        String email = null;
        try {
            AccountManager manager = AccountManager.get(this);
            // Runtime permission exists only from API 23; below that the account list is read
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                Log.w(LOG_TAG, "getUserName -> no permission");
            } else {
                Account[] accounts = manager.getAccountsByType("com.google");
                List<String> possibleEmails = new LinkedList<>();

                for (Account account : accounts) {
                    possibleEmails.add(account.name);
                }

                if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                    String aux = possibleEmails.get(0);
                    String[] parts = aux.split("@");
                    // "abc" splits into one part and yields null; "a@b@c" yields "a".
                    if (parts.length > 1) {
                        email = parts[0];
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "não pode acessar AccountManager");
        }
        return email;
    }

    /**
     * Static, so a new token can be stored even when no screen exists; the next click overwrites
     * it with FirebaseInstanceId's current token.
     */
    public static void SetToken(String token) {
        so_token = token;
        Log.d(LOG_TAG, "RegistroUsuarioActivity: token updated");
    }
}
