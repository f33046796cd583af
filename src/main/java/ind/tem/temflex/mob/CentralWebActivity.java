/*
 * Registration screen for a central of the model chosen before: it shows the model name and a
 * hideable description, and shows only the IMEI, MAC, serial-number and web-key rows that fit the
 * model text. The validate menu checks the typed values against length rules for prod_id and only
 * then passes them to HTTPClient.CheckDevice. The QR menu starts a ZXing scan, and
 * onActivityResult parses the label, works out a model id from it and fills the fields only when
 * that id matches prod_id. The static ins is set in onCreate, cleared in onDestroy and used as the
 * Context inside callbacks. onResume and onPause record in "myPrefs" whether this screen is in
 * front.
 */
package ind.tem.temflex.mob;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ind.tem.temflex.mob.util.Fx;
import ind.tem.temflex.mob.util.HTTPClient;
import ind.tem.temflex.mob.util.Notificacao;

public class CentralWebActivity extends AppCompatActivity {

    /**
     * Preferences handle, fetched again in both onResume and onPause before it is written.
     */
    private SharedPreferences values;
    /**
     * These four rows are shown or hidden in onCreate from the keywords in the model name.
     */
    LinearLayout llImeiCentral;
    LinearLayout llMacCentral;
    LinearLayout llNSCentral;
    LinearLayout llWebKeyCentral;

    /**
     * 1-based model id from the "prod_id" extra; it picks the model name, the description, the
     * validation rules and the id a scanned label must match.
     */
    private Integer prod_id;

    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * Latest created instance; getInstace returns null before any onCreate and after that
     * instance's onDestroy.
     */
    private static CentralWebActivity ins;

    public static CentralWebActivity getInstace() {
        return ins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_central_web);
        ins = this;

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        assert actionBar != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The caller must pass a "prod_id" extra from 1 up to the number of models, because the
        // next lookup indexes the model array with prod_id - 1.
        prod_id = getIntent().getExtras().getInt("prod_id");
        Log.i(LOG_TAG, "prod_id: " + prod_id);

        // Converts the 1-based id to an array index, e.g. prod_id 3 reads element 2.
        final String produto = CadastroCentralActivity.getModelosCentrais()[prod_id - 1].toString();
        TextView textViewModeloCentral = (TextView) findViewById(R.id.textViewModeloCentral);
        textViewModeloCentral.setText(produto);

        final TextView txtDescModeloCentral = (TextView) findViewById(R.id.textViewDescModeloCentral);

        String descricao = "";

        // Ids 1–2 get the SMS description, 3–4 the gateway one and 5–8 the web one; any other id
        // leaves the description empty.
        switch (prod_id) {
            case (1): {
                descricao = getInstace().getResources().getString(R.string.desc_sms);
                break;
            }
            case (2): {
                descricao = getInstace().getResources().getString(R.string.desc_sms);
                break;
            }
            case (3): {
                descricao = getInstace().getResources().getString(R.string.desc_gat);
                break;
            }
            case (4): {
                descricao = getInstace().getResources().getString(R.string.desc_gat);
                break;
            }
            case (5): {
                descricao = getInstace().getResources().getString(R.string.desc_web);
                break;
            }
            case (6): {
                descricao = getInstace().getResources().getString(R.string.desc_web);
                break;
            }
            case (7): {
                descricao = getInstace().getResources().getString(R.string.desc_web);
                break;
            }
            case (8): {
                descricao = getInstace().getResources().getString(R.string.desc_web);
                break;
            }
        }
        txtDescModeloCentral.setText(descricao);


        llImeiCentral = (LinearLayout) findViewById(R.id.llImeiCentral);
        llMacCentral = (LinearLayout) findViewById(R.id.llMacCentral);
        llNSCentral = (LinearLayout) findViewById(R.id.llNSCentral);
        llWebKeyCentral = (LinearLayout) findViewById(R.id.llWebKeyCentral);

        // The three checks run in order, so a name with several keywords ends with the last match,
        // WEB winning over GATEWAY and GPRS; a name with none of them keeps the layout's default
        // visibility.
        if (produto.contains("GATEWAY")) {
            llImeiCentral.setVisibility(View.VISIBLE);
            llMacCentral.setVisibility(View.GONE);
            llNSCentral.setVisibility(View.VISIBLE);
            llWebKeyCentral.setVisibility(View.GONE);
        }
        if (produto.contains("GPRS")) {
            llImeiCentral.setVisibility(View.VISIBLE);
            llMacCentral.setVisibility(View.GONE);
            llNSCentral.setVisibility(View.VISIBLE);
            llWebKeyCentral.setVisibility(View.GONE);
        }
        if (produto.contains("WEB")) {
            llImeiCentral.setVisibility(View.GONE);
            llMacCentral.setVisibility(View.VISIBLE);
            llNSCentral.setVisibility(View.VISIBLE);
            llWebKeyCentral.setVisibility(View.VISIBLE);
        }
        // The description starts hidden and is opened only by the help button below.
        txtDescModeloCentral.setVisibility(View.GONE);

        final ImageView imageBtDesCentral = (ImageView) findViewById(R.id.bt_expand_desc_central);
        imageBtDesCentral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides after slide_up and makes visible before slide_down; the icon shows bt_up
                // while open and bt_help while closed.
                if (txtDescModeloCentral.isShown()) {
                    Fx.slide_up(getInstace(), txtDescModeloCentral);
                    txtDescModeloCentral.setVisibility(View.GONE);
                    imageBtDesCentral.setImageResource(R.drawable.bt_help);
                } else {
                    txtDescModeloCentral.setVisibility(View.VISIBLE);
                    Fx.slide_down(getInstace(), txtDescModeloCentral);
                    imageBtDesCentral.setImageResource(R.drawable.bt_up);
                }
            }
        });


        LinearLayout llMenuValidar = (LinearLayout) findViewById(R.id.llMenuValidar);
        llMenuValidar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText editTextImei = (EditText) findViewById(R.id.editTextImei);
                EditText editTextMac = (EditText) findViewById(R.id.editTextMac);
                // isShown decides which field is read, so a field in a hidden row is ignored; if
                // both are shown the MAC text wins, and if neither is shown the value stays empty.
                String mac_imei = "";
                if (editTextImei.isShown())
                    mac_imei = editTextImei.getText().toString().toUpperCase();
                if (editTextMac.isShown())
                    mac_imei = editTextMac.getText().toString().toUpperCase();

                // Text is upper-cased before the length checks. The IMEI, serial-number and
                // web-key limits are minimums; only the MAC length must be exact.
                String ns = ((EditText) findViewById(R.id.editTextNS)).getText().toString().toUpperCase();
                String web_key = ((EditText) findViewById(R.id.editTextWebKey)).getText().toString().toUpperCase();

                Notificacao mostraAlerta = new Notificacao();

                // Ids 3–6 need at least 15 IMEI characters and 8 serial characters; ids 7–8 need
                // exactly 12 MAC characters, 8 serial and 16 web-key characters. Ids 1–2 skip
                // every check. The first failed check shows an alert and returns without calling
                // the server.
                if (prod_id == 3 || prod_id == 4) {
                    if (mac_imei.length() < 15) {
                        mostraAlerta.mostraAlerta(CentralWebActivity.getInstace(), 0, "Informe o código IMEI do modem GSM da central!\n(15 dígitos)");
                        return;
                    }
                    if (ns.length() < 8) {
                        mostraAlerta.mostraAlerta(CentralWebActivity.getInstace(), 0, "Informe o número de série da central!\n(8 dígitos)");
                        return;
                    }
                }
                if (prod_id == 5 || prod_id == 6) {
                    if (mac_imei.length() < 15) {
                        mostraAlerta.mostraAlerta(CentralWebActivity.getInstace(), 0, "Informe o código IMEI do modem GSM da central!\n(15 dígitos)");
                        return;
                    }
                    if (ns.length() < 8) {
                        mostraAlerta.mostraAlerta(CentralWebActivity.getInstace(), 0, "Informe o número de série da central!\n(8 dígitos)");
                        return;
                    }
                }

                if (prod_id == 7 || prod_id == 8) {
                    if (mac_imei.length() != 12) {
                        mostraAlerta.mostraAlerta(CentralWebActivity.getInstace(), 0, "Informe o código MAC do módulo WEB da central!\n(12 dígitos)");
                        return;
                    }
                    if (ns.length() < 8) {
                        mostraAlerta.mostraAlerta(CentralWebActivity.getInstace(), 0, "Informe o número de série da central!\n(8 dígitos)");
                        return;
                    }
                    if (web_key.length() < 16) {
                        mostraAlerta.mostraAlerta(CentralWebActivity.getInstace(), 0, "Informe a Chave Web configurada na central!\nPadrão é [0000000000000000].");
                        return;
                    }
                }

                // Runs only after every check for this prod_id has passed, with the upper-cased
                // values.
                HTTPClient httpClient = new HTTPClient();
                httpClient.CheckDevice(CentralWebActivity.getInstace(), 0, mac_imei, ns, web_key, prod_id);

            }
        });


        LinearLayout llMenuQRCode = (LinearLayout) findViewById(R.id.llMenuQRCode);
        llMenuQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result returns to this activity through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(CentralWebActivity.this);
                integrator.setPrompt("Aponte para a etiqueta QRCode com os dados da central");
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that are not from a scan, and those are
        // handed to the superclass at the end.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            // Null contents means the user closed the scanner without reading a code.
            if (scanningResult.getContents() == null) {
                Log.i(LOG_TAG, "QRCode Cancelled");
            } else {
                try {
                    String qrcode = scanningResult.getContents();
                    Log.i(LOG_TAG, "QRCode Scanned: " + qrcode);

                    // The id starts at -1, becomes 1 for FLEX-1080 or 2 for FLEX-1085 (1085 wins
                    // if both occur), then gains 2 for GATEWAY, 4 for GPRS and 6 for WEB. For
                    // example, a "FLEX-1085" label with "WEB" gives 2 + 6 = 8, and "FLEX-1080"
                    // with "GATEWAY" gives 3. If both keywords appear they add up.
                    Integer qr_prod_id = -1;
                    if (qrcode.contains("FLEX-1080"))
                        qr_prod_id = 1;
                    if (qrcode.contains("FLEX-1085"))
                        qr_prod_id = 2;
                    if (qrcode.contains("GATEWAY"))
                        qr_prod_id = qr_prod_id + 2;
                    if (qrcode.contains("GPRS"))
                        qr_prod_id = qr_prod_id + 4;
                    if (qrcode.contains("WEB"))
                        qr_prod_id = qr_prod_id + 6;

                    String qr_imei = ExtraiCampo(qrcode, "IMEI:");
                    String qr_mac = ExtraiCampo(qrcode, "MAC:");
                    String qr_ns = ExtraiCampo(qrcode, "NS:");

                    // A label is accepted only with an id above 2, a serial of exactly 8
                    // characters and either a 15-character IMEI or a 12-character MAC.
                    if ((qr_prod_id > 2) && (qr_ns.length() == 8) && ((qr_imei.length() == 15) || (qr_mac.length() == 12))) {
                        // The first line of the label names its model; a label with no newline
                        // makes substring throw, which the catch below only logs.
                        String prod_tipo = qrcode.substring(0, qrcode.indexOf('\n'));
                        // A label for another model only shows a toast. A matching label fills all
                        // three fields, and a field the label lacks is set to empty text.
                        if (qr_prod_id != prod_id) {
                            Toast.makeText(this, "Leitura válida, porém a etiqueta corresponde a uma central " + prod_tipo, Toast.LENGTH_LONG).show();
                        } else {
                            ((EditText) getInstace().findViewById(R.id.editTextImei)).setText(qr_imei);
                            ((EditText) getInstace().findViewById(R.id.editTextMac)).setText(qr_mac);
                            ((EditText) getInstace().findViewById(R.id.editTextNS)).setText(qr_ns);
                        }
                    } else {
                        Toast.makeText(this, "Leitura inválida, tente novamente.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parsing error is logged only; the user sees no message.
                    Log.e(LOG_TAG, "Erro na decodificação QRCode");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the text between the first occurrence of qr_seek and the next newline or the end of
     * the string, or "" when qr_seek is absent. For example, "NS:12345678\nMAC:..." with "NS:"
     * gives "12345678". The value is not trimmed, so a trailing space or carriage return counts
     * toward the length checks.
     */
    private String ExtraiCampo(String qrcode, String qr_seek) {
        String s = "";
        if (qrcode.contains(qr_seek)) {
            Integer pos_inic = qrcode.indexOf(qr_seek);
            pos_inic += qr_seek.length();
            Integer pos_final = qrcode.indexOf("\n", pos_inic);
            if (pos_final < 0)
                pos_final = qrcode.length();
            s = qrcode.substring(pos_inic, pos_final);
            if (s == null)
                s = "";
            Log.i(LOG_TAG, qr_seek + " -> " + s + " (" + s.length() + ") caracteres");
        }
        return s;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in front with this screen's name; onPause resets both keys to false and
        // empty.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "CentralWebActivity").apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", false).apply();
        values.edit().putString("Activity", "").apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (ins == this) ins = null;
    }
}
