/*
 * Sends the app's requests to an HTTP IoT server as POST forms and applies the JSON replies to the
 * local database, the shared preferences and the open screens. Every public method except
 * UpdateToken first checks connectivity. Most then show a progress dialog held in the shared
 * pDialog field, build a form whose tag field names the operation, and enqueue it with OkHttp, so
 * the reply arrives on a background thread. Most callbacks dismiss the dialog, accept a reply only
 * when its tag, success and error fields match, and post view work to the main looper.
 * EnviaEventoGateway sends a local buffer of gateway events one request at a time and schedules
 * the next send after each accepted event.
 */
package ind.tem.temflex.mob.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.Toast;

import ind.tem.temflex.mob.CadastroCentralActivity;
import ind.tem.temflex.mob.LoginActivity;
import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.RegistroUsuarioActivity;
import ind.tem.temflex.mob.sms.RecebeSMS;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceGatEventBuffer;
import ind.tem.temflex.mob.sql.GatEventBuffer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {

    /**
     * Root of every request URL. The system property iot.base.url overrides the built-in default,
     * and each method appends its own endpoint: /gateway_web, /devices, /push_user, /users or
     * /user_mobile.
     */
    private static final String IOT_BASE_URL = System.getProperty("iot.base.url", "http://gateway.example:8000");

    /**
     * Tag used on every log line written by this class.
     */
    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * Reply field checked by nearly every callback. A reply counts as accepted when its success
     * value contains "1", its error value contains "0" and its tag contains the request's tag.
     */
    private static final String KEY_SUCCESS = "success";

    /**
     * Reply field holding the error code. SendCommand maps the exact values "1" to "6" to
     * messages, and AddPushUser also accepts code "3" as a positive outcome.
     */
    private static final String KEY_ERROR = "error";

    /**
     * Reply field read for the message shown after a rejected request. If the reply lacks it,
     * getString throws JSONException and the catch block shows the generic server failure instead.
     */
    private static String KEY_MSG = "error_msg";

    /**
     * Dialog of the most recent request. Each method that shows progress replaces it, and each
     * callback dismisses whatever dialog the field holds when the reply arrives, after checking
     * that it is non-null and still showing.
     */
    private ProgressDialog pDialog;

    /**
     * Returns true when the active network is connected or connecting. With no active network,
     * getActiveNetworkInfo returns null and the result is false. Callers stop before building any
     * request when this is false.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    //timer retorno
    private void finalizaTimerRetorno(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecebeSMS.finalizaTimerRetorno(context);
                Diversos.atualiza_telas(context);
            }
        });
    }

    /** CADASTRA CENTRAL - Gateway SMS
     *
     * @param context               Method Context
     * @param ns                String Número de Série
     * @param imei              String IMEI
     * @param ver_fw            String Versão do Firmware
     * @param prod_id           Integer Código do Produto
     * @param user_id           Integer Código do Usuário (web)
     * @param user_mobile_id    Integer Código do dispositivo móvel do usuário (web)
     * @param nome              String Nome da Central
     * @param central_id        Integer ID da Central no banco do app
     */
    public void CadastraGateway(final Context context, String ns, String imei, String ver_fw, final Integer prod_id, final Integer user_id, final Integer user_mobile_id, String nome, final Integer central_id) {

        // With no network, the gateway checkbox is unchecked at once and only a toast is shown; no
        // dialog appears and no request is made.
        if (!isOnline(context)) {
            updateCbGateway(context, false);
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            // Indeterminate and not cancelable, so the dialog stays on screen until one of the
            // callbacks below dismisses it.
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Cadastrando central para função Gateway SMS...", true, false);

            // A null name is sent as "---" so that the form always carries a name field.
            if (nome == null) {nome = "---";}

            RequestBody formBody;
            // The tag add_device selects the registration operation at /gateway_web. The three
            // Integer ids are sent as their decimal text.
            formBody = new FormBody.Builder()
                    .add("tag", "add_device")
                    .add("ns", ns)
                    .add("imei", imei)
                    .add("ver_fw", ver_fw)
                    .add("prod_id", prod_id.toString())
                    .add("user_id", user_id.toString())
                    .add("user_mobile_id", user_mobile_id.toString())
                    .add("name", nome)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/gateway_web")
                    .post(formBody)
                    .build();
            // Client with OkHttp's default timeouts. enqueue returns immediately, and either
            // onFailure or onResponse later runs on an OkHttp worker thread.
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "add_device onFailure ");
                    // A transport failure leaves the box unchecked, because nothing was registered
                    // on the server.
                    updateCbGateway(context, false);
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    // The box is cleared on every reply and is set again only by the two positive
                    // outcomes below, so any other reply leaves it unchecked.
                    updateCbGateway(context, false);
                    // The dialog is dismissed and the failure notice is shown before the throw,
                    // because nothing after the throw in this callback runs.
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "add_device onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        // The body can be read only once, so its text is kept in responseData for
                        // both logging and parsing.
                        String responseData = response.body().string();
                        Log.i(LOG_TAG, "add_device onResponse: " + responseData);
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        // device_id and prod_id are read before the outcome is decided. A reply
                        // missing either one goes straight to the JSONException branch and shows
                        // the generic failure, even when success is set.
                        Integer web_device_id = json.getInt("device_id");
                        Integer web_prod_id = json.getInt("prod_id");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);

                        // The server ids are saved on the local central row whenever the tag
                        // matches and device_id is positive, whatever success says. Example: tag
                        // add_device, device_id 42, success "0", error "1" updates the row, and
                        // then the already-registered branch runs. A database exception is only
                        // logged and does not change the outcome shown.
                        if (_tag.contains("add_device") && (web_device_id > 0)) {
                            try {
                                DataSourceCentrais dataSourceCentrais = new DataSourceCentrais(context);
                                dataSourceCentrais.open();
                                dataSourceCentrais.AtualizaCentralWeb(central_id, web_device_id, web_prod_id, null);
                                dataSourceCentrais.close();
                                Log.i(LOG_TAG, " informações WEB da central atualizados: web_device_id = " + web_device_id + ", web_prod_id = " + web_prod_id);
                            }catch (Exception e){
                                Log.e(LOG_TAG, "falha ao atualizar web_device_id na tabela [centrais]");
                            }
                        }

                        // Two outcomes enable the gateway and re-check the box: a new registration
                        // (success "1", error "0", with the tag checked) and an existing one
                        // (success "0", error "1", without a tag check). Any other reply shows a
                        // server failure, and the box stays unchecked.
                        if (_tag.contains("add_device") && success.contains("1") && error.contains("0")) {
                            updateCbGateway(context, true);
                            Notificacao.backgroundToast(context, "Central cadastrada com sucesso! Gateway SMS ativado.", false);
                        } else if (success.contains("0") && error.contains("1")){
                            updateCbGateway(context, true);
                            Notificacao.backgroundToast(context, "Central já cadastrada! Gateway SMS ativado.", false);
                        } else {
                            Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        }

                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * Sets the gateway checkbox on the main thread, since callers include OkHttp callbacks. The
     * context has to be an Activity whose layout contains checkBoxGatewaySMS for the cast and
     * lookup to work. A null context skips the update.
     */
    private static void updateCbGateway(final Context context, final Boolean valor) {
        if (context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CheckBox cbGatewaySMS = ((Activity) context).findViewById(R.id.checkBoxGatewaySMS);
                    cbGatewaySMS.setChecked(valor);
                }
            });
        }
    }

    /**
     * Envia para o Gateway SMS eventos ainda não enviados
     * armazenados no buffer local
     * @param context               Method Context
     */
    public void EnviaEventoGateway(final Context context) {
        // When offline, the call only logs and returns, and every buffered event stays for a later
        // call.
        if (!isOnline(context)) {
                Log.w(LOG_TAG, "EnviaEventoGateway can´t send now -> device´s off-line");
            return;
        }
        // The data source stays open across the asynchronous request. Whichever path ends the call
        // closes it: one of the callbacks after a send, or this method when nothing is left to
        // send.
        final DataSourceGatEventBuffer datasourceGatEventBuffer = new DataSourceGatEventBuffer(context);
        datasourceGatEventBuffer.open();
        // getGatEventBuffer yields one buffered event, or null when the buffer is empty. The loops
        // below work on that single event and fetch the next one only after deleting the current
        // one.
        GatEventBuffer gatEventBuffer = datasourceGatEventBuffer.getGatEventBuffer();

        if (gatEventBuffer != null){

            do{
                // An event is sendable only with an 8-character ns and a 15-character imei. Any
                // other event is deleted and the next one is fetched, so a malformed row cannot
                // hold up the rows behind it.
                if ((gatEventBuffer.getNs().length() == 8) && (gatEventBuffer.getImei().length() == 15)) {

                    // The attempt counter is written back already incremented before the request,
                    // so an attempt counts even if no reply ever comes. Example: a stored ct_try
                    // of 50 passes the <= 50 test and is saved as 51; on a later call, 51 fails
                    // the test and the event is deleted. An event stored with 0 is therefore sent
                    // at most 51 times.
                    Integer ct_try = gatEventBuffer.getCt_try();
                        do {
                            if (ct_try <= 50) {
                                // Final copy of the row id, so that the callback deletes exactly
                                // the row it sent after an accepted reply.
                                final Long gatEventBuffer_id = gatEventBuffer.getId();
                                datasourceGatEventBuffer.UpdateGatEventBufferCtTry(gatEventBuffer_id, ++ct_try);
                                Log.i(LOG_TAG, "EnviaEventoGateway: encaminhando evento para web (gateway sms) buffer id: " + gatEventBuffer_id + ", ct_try: " + ct_try);
                                RequestBody formBody;
                                // Each field of the stored event is sent as text under the
                                // new_event tag. The date goes as stored, and the numeric fields
                                // as their decimal text.
                                formBody = new FormBody.Builder()
                                        .add("tag", "new_event")
                                        .add("ns", gatEventBuffer.getNs())
                                        .add("imei", gatEventBuffer.getImei())
                                        .add("user_id", gatEventBuffer.getUser_id().toString())
                                        .add("user_mobile_id", gatEventBuffer.getUser_mobile_id().toString())
                                        .add("seq_id", gatEventBuffer.getSeq_id().toString())
                                        .add("event_id", gatEventBuffer.getEvento_id().toString())
                                        .add("event_type", gatEventBuffer.getEvento_tipo().toString())
                                        .add("cod_usr_set", gatEventBuffer.getCod_usr_set().toString())
                                        .add("cod_rf", gatEventBuffer.getCod_rf().toString())
                                        .add("date_event", gatEventBuffer.getDate_reg())
                                        .build();
                                okhttp3.Request request = new okhttp3.Request.Builder()
                                        .url(IOT_BASE_URL + "/gateway_web")
                                        .post(formBody)
                                        .build();
                                // Connect, write and read are each limited to 15 seconds. A
                                // timeout ends in onFailure and leaves the row in the buffer with
                                // its raised counter.
                                OkHttpClient client = new OkHttpClient.Builder()
                                        .connectTimeout(15, TimeUnit.SECONDS)
                                        .writeTimeout(15, TimeUnit.SECONDS)
                                        .readTimeout(15, TimeUnit.SECONDS)
                                        .build();
                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // The event stays buffered and no retry is scheduled here.
                                        // The next send happens only when EnviaEventoGateway is
                                        // called again.
                                        Log.e(LOG_TAG, "new_event onFailure ");
                                        datasourceGatEventBuffer.close();
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A non-2xx status closes the data source before the
                                        // throw, because nothing after the throw runs and the row
                                        // must stay for a later attempt.
                                        if (!response.isSuccessful()) {
                                            Log.w(LOG_TAG, "new_event onResponse error");
                                            datasourceGatEventBuffer.close();
                                            throw new IOException("Unexpected code " + response);
                                        }
                                        try {
                                            String responseData = response.body().string();
                                            Log.i(LOG_TAG, "EnviaEventoGateway onResponse: " + responseData);
                                            JSONObject json = new JSONObject(responseData);
                                            String _tag = json.getString("tag");
                                            String success = json.getString(KEY_SUCCESS);
                                            String error = json.getString(KEY_ERROR);
                                            // Only an accepted new_event reply removes the row. If
                                            // another event remains, the next send is posted to
                                            // the main looper rather than looping here, so events
                                            // go out strictly one request after another.
                                            if (_tag.contains("new_event") && success.contains("1") && error.contains("0")) {
                                                datasourceGatEventBuffer.ExcluiGatEventBuffer(gatEventBuffer_id);
                                                GatEventBuffer gatEventBuffer = datasourceGatEventBuffer.getGatEventBuffer();
                                                if (gatEventBuffer == null) {
                                                    Log.i(LOG_TAG, "EnviaEventoGateway: no more GatEventBuffer to send");
                                                }else{
                                                    EnviaEventoGatewayNewEvent(context);
                                                }
                                            }
                                            // Closed after the next call has been posted. That
                                            // call builds and opens its own
                                            // DataSourceGatEventBuffer, so this instance is no
                                            // longer needed.
                                            datasourceGatEventBuffer.close();
                                        } catch (JSONException e) {
                                            Log.e(LOG_TAG, "JSON error: " + e);
                                            datasourceGatEventBuffer.close();
                                        }
                                    }
                                });
                                // Returns right after enqueueing. From here the callback owns the
                                // open data source, so this path must not close it.
                                return;
                            }else{
                                // The attempt limit is passed, so the row is deleted and the next
                                // one is fetched. If none is left, the source is closed here,
                                // because no request will be sent to close it.
                                Log.e(LOG_TAG, "EnviaEventoGateway: event max try (deleted) -> buffer id: " + gatEventBuffer.getId() + ", ct_try: " + ct_try);
                                datasourceGatEventBuffer.ExcluiGatEventBuffer(gatEventBuffer.getId());
                                gatEventBuffer = datasourceGatEventBuffer.getGatEventBuffer();
                                if (gatEventBuffer == null) {
                                    Log.w(LOG_TAG, "EnviaEventoGateway: no more GatEventBuffer to send");
                                    datasourceGatEventBuffer.close();
                                    return;
                                }
                                ct_try = gatEventBuffer.getCt_try();
                                break; //o próximo evento passa pela validação de NS e IMEI
                            }
                        } while (true);

                }else{
                    // Logs the ns as it is but only the length of the imei for the rejected row.
                    Log.e(LOG_TAG, "EnviaEventoGateway: invalid event -> buffer id: " + gatEventBuffer.getId() + ", ns: " + gatEventBuffer.getNs() + ", imei: " + gatEventBuffer.getImei().length());
                    datasourceGatEventBuffer.ExcluiGatEventBuffer(gatEventBuffer.getId());
                    gatEventBuffer = datasourceGatEventBuffer.getGatEventBuffer();
                }
            } while (gatEventBuffer != null);
            // Reached only after every remaining row has been deleted as invalid or over the
            // limit, with no request sent.
            Log.w(LOG_TAG, "EnviaEventoGateway: no more GatEventBuffer to send");
            datasourceGatEventBuffer.close();

        } else {
            // The buffer was empty from the start.
            Log.w(LOG_TAG, "EnviaEventoGateway: no more GatEventBuffer record to send");
            datasourceGatEventBuffer.close();
        }
    }

    /**
     * Starts a new EnviaEventoGateway with a fresh HTTPClient on the main looper. It is called
     * from an OkHttp callback, so the next send's connectivity check and database work leave the
     * callback thread and do not use the data source that callback is about to close. A null
     * context ends the chain.
     */
    private static void EnviaEventoGatewayNewEvent(final Context context) {
        if (context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HTTPClient httpClient = new HTTPClient();
                    httpClient.EnviaEventoGateway(context);
                }
            });
        }
    }

    /**
     * CHECK DEVICE WEB
     * --------------
     * url - /devices
     * @param  context          Method context
     * @param  operacao         Integer -> 0 Cadastrar nova central
     *                             -> 1 Apenas verificar se a chave WEB é válida
     * @param  mac_imei         String mac ou imei
     * @param  ns               String número de série do dispositivo
     * @param  usr_key          String chave web gerada no servidor p/ ter acesso ao dispositivo
     * @param  ask_prod_id      Integer código do produto selecionado
     */

    public void CheckDevice(final Context context, final Integer operacao, String mac_imei, String ns, String usr_key, final Integer ask_prod_id) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            // Non-cancelable dialog shown until a callback dismisses it. Offline calls return
            // above with a toast only.
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Procurando central...", true, false);

            RequestBody formBody;

            // The identifier's length picks its form field: 12 characters are sent as mac, 15 as
            // imei, and any other length sends neither. usr_key is added only when it has exactly
            // 16 characters; otherwise the server receives no key.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("tag", "check")
                    .add("ns", ns);
            if (mac_imei.length() == 12) formBuilder.add("mac", mac_imei);
            if (mac_imei.length() == 15) formBuilder.add("imei", mac_imei);
            if (usr_key.length() == 16) formBuilder.add("usr_key", usr_key);

            formBody = formBuilder.build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/devices")
                    .post(formBody)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // Callbacks run on an OkHttp worker thread. Screen work goes through
            // Notificacao.backgroundToast or startActivity with FLAG_ACTIVITY_NEW_TASK.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "check onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    // The dialog is dismissed and the notice is shown before the throw, since
                    // nothing after it runs.
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "check onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        Log.i(LOG_TAG, "check onResponse: " + responseData);
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // An accepted reply must also carry device_id, prod_id, ver_fw and name.
                        // If one is missing, getInt or getString throws JSONException and the
                        // generic failure is shown.
                        if (_tag.contains("check") && success.contains("1") && error.contains("0")) {
                            Integer device_id = json.getInt("device_id");
                            Integer prod_id = json.getInt("prod_id");
                            String ver_fw = json.getString("ver_fw");
                            String name = json.getString("name");
                            // A name whose text contains "null" is replaced with the default
                            // "Minha Central" before it is shown or passed on.
                            if (name.contains("null") || (name == null)) name = "Minha Central";
                            if (operacao == 0) {//Cadastrar nova central
                                // compatibilizando o prod_id do servidor com a base do App: 1 -> 3, 2 -> 4
                                if (prod_id == 1) prod_id = 3;
                                if (prod_id == 2) prod_id = 4;
                                // The mapped server code is tested with == against ask_prod_id.
                                // Example: the server sends prod_id 2, which becomes 4; with
                                // ask_prod_id 4 the test holds and CadastroCentralActivity opens
                                // with FUNCAO 1, central_id 0 and the server data as extras.
                                // Otherwise only the model-mismatch warning appears.
                                if (ask_prod_id == prod_id) {
                                    Intent i = new Intent(context, CadastroCentralActivity.class);
                                    i.putExtra("FUNCAO", 1);
                                    i.putExtra("central_id", 0);
                                    i.putExtra("mac_imei", mac_imei);
                                    i.putExtra("ns", ns);
                                    i.putExtra("usr_key", usr_key);
                                    i.putExtra("prod_id", ask_prod_id);
                                    i.putExtra("device_id", device_id);
                                    i.putExtra("name", name);
                                    i.putExtra("ver_fw", ver_fw);
                                    // This flag lets startActivity work even when the context is
                                    // not an Activity; here the call is made from the OkHttp
                                    // thread.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } else {
                                    Notificacao.backgroundToast(context, "Falha: Central cadastrada no servidor é diferente do modelo de central selecionado.", true);
                                }
                            }

                            // Operation 1 only confirms the key. For an operacao other than 0 or
                            // 1, an accepted reply shows nothing.
                            if (operacao == 1)//validar chave WEB
                                Notificacao.backgroundToast(context, "Chave WEB válida!", false);

                        } else {
                            // A rejection shows the server's error_msg text after "Falha: ".
                            Notificacao.backgroundToast(context, "Falha: " + json.getString(KEY_MSG), true);
                        }

                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * SEND COMMAND - envia um comando à central pelo servidor (web)
     */

    public void SendCommand(Context context, String mac_imei, String ns, String usr_key, String pass, String func) {

        // When offline, RecebeSMS's reply timer is ended right away, as on every failure path
        // below.
        if (!isOnline(context)) {
            finalizaTimerRetorno(context);
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Enviando comando...", true, false);

            RequestBody formBody;
            // tag, ns, pass and func are always sent. mac, imei and usr_key follow the same length
            // rules as in CheckDevice: 12 or 15 characters for the identifier and 16 for the key.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("tag", "send_command")
                    .add("ns", ns)
                    .add("pass", pass)
                    .add("func", func);
            if (mac_imei.length() == 12) formBuilder.add("mac", mac_imei);
            if (mac_imei.length() == 15) formBuilder.add("imei", mac_imei);
            if (usr_key.length() == 16) formBuilder.add("usr_key", usr_key);
            formBody = formBuilder.build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/devices")
                    .post(formBody)
                    .build();

            // Read timeout of 30 seconds against 10 for connect and write, so the request can wait
            // up to 30 seconds for the reply once it has been sent.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "send_command onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    // The timer is ended and screens refreshed on the main looper before the
                    // transport-failure notice.
                    finalizaTimerRetorno(context);
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    // Dismiss, timer end and notice all come before the throw, which ends the
                    // callback.
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "send_command onResponse error");
                        finalizaTimerRetorno(context);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        Log.i(LOG_TAG, "send_command onResponse: " + responseData);
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // An accepted command shows the success notice and does not call
                        // finalizaTimerRetorno; every other outcome does.
                        if (_tag.contains("send_command") && success.contains("1") && error.contains("0"))
                            Notificacao.backgroundToast(context, "Comando enviado com sucesso!", false);
                        else {
                            // error is compared exactly. Each of "1" to "6" picks its message, and
                            // any other value keeps "Erro desconhecido.". Example: error "3" gives
                            // the off-line message, while "13" keeps the unknown-error text.
                            String err_msg = "Erro desconhecido.";
                            if (error.equals("1"))
                                err_msg = "Falha: Central não localizada no servidor.";
                            if (error.equals("2"))
                                err_msg = "Falha: Central localizada, porém a Chave WEB é inválida. Altere na configuração da central.";
                            if (error.equals("3"))
                                err_msg = "Falha: A central está off-line. Tente novamente mais tarde.";
                            if (error.equals("4"))
                                err_msg = "Comando enviado mas seu recebimento não foi confirmado pela central.";
                            if (error.equals("5"))
                                err_msg = "Falha: A central está bloqueada para receber comandos. Entre em contato com nosso suporte técnico.";
                            if (error.equals("6"))
                                err_msg = "Falha no cadastro da central. Necessário realizar novo cadastro.";
                            finalizaTimerRetorno(context);
                            Notificacao.backgroundToast(context, err_msg, true);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        finalizaTimerRetorno(context);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * ADICIONA USUÁRIOS para Receber Push de Eventos (web):
     *
     * @param context           Method Context
     * @param operacao          Integer
     *                          -> 1 usuário principal (master) está sendo definido após o
     *                          registro da central no servidor web; ao final abre a tela de login
     * @param user_mobile_id    ID do usuário destinado a receber os eventos
     * @param device_id         ID da central
     * @param central_id        ID da central na base local, para atualização de estado
     */
    public void AddPushUser(final Context context, final Integer operacao, Integer device_id, Integer user_mobile_id, final Integer central_id) {
        // With operacao 1, every failure path, offline included, sends the user to the login
        // screen with the failure action. Other operacao values only show the notice.
        if (!isOnline(context)) {
            if (operacao == 1)
                FailAddPush(context);
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Adicionando dispositivo do usuário para receber eventos da central...", true, false);
            RequestBody formBody;
            // The tag add, together with the central's server id and the user's mobile id, asks
            // /push_user to start sending this device's events to that mobile.
            formBody = new FormBody.Builder()
                    .add("tag", "add")
                    .add("device_id", device_id.toString())
                    .add("user_mobile_id", user_mobile_id.toString())
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/push_user")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "add onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (operacao == 1)
                        FailAddPush(context);
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The dialog is dismissed first on every reply, then the failure notice and
                    // the login redirect for operacao 1 run before the throw.
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "add onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        if (operacao == 1)
                            FailAddPush(context);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        Log.i(LOG_TAG, "add onResponse: " + responseData);
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // Two replies count as positive: tag add with success "1" and error "0",
                        // or success "0" with error "3", where the second alternative does not
                        // depend on the tag. Anything else, with operacao 1, goes to FailAddPush.
                        if ((_tag.contains("add") && success.contains("1") && error.contains("0")) || ("add".contains("add") && success.contains("0") && error.contains("3"))) {
                            // web_push is set true on the local central row for both positive
                            // outcomes, before any screen change.
                            UpdateWebPush(context, central_id, true);
                            if (operacao == 1) {
                                // CLEAR_TOP with NEW_TASK brings LoginActivity to the front and
                                // removes activities above it in its task. The action
                                // CAD_CENTRAL_OK marks the completed registration, as opposed to
                                // the failure action set in FailAddPush.
                                Intent i = new Intent(context, LoginActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setAction("CAD_CENTRAL_OK");
                                context.startActivity(i);
                            }
                        } else {
                            if (operacao == 1)
                                FailAddPush(context);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        // A parse failure shows the generic notice and, with operacao 1, also
                        // redirects to login.
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        if (operacao == 1)
                            FailAddPush(context);
                    }
                }
            });
        }
    }

    /**
     * Opens LoginActivity with the same flags as AddPushUser's success path but with the action
     * CAD_CENTRAL_FAIL_ADD_PUSH. NEW_TASK lets this work from the OkHttp callbacks and from a
     * non-Activity context.
     */
    private void FailAddPush(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("CAD_CENTRAL_FAIL_ADD_PUSH");
        context.startActivity(i);
    }

    /**
     * Writes the web_push flag of local central central_id through a DataSourceCentrais opened and
     * closed here. AddPushUser passes true after a positive reply, and DelPushUser passes false.
     * Any exception is logged and swallowed, so callers' notices are unaffected.
     */
    private void UpdateWebPush(Context context, Integer central_id, Boolean valor){
        try {
            Log.i(LOG_TAG, "atualizando web_push na tabela [centrais] -> HttpClient");
            DataSourceCentrais dataSourceCentrais = new DataSourceCentrais(context);
            dataSourceCentrais.open();
            dataSourceCentrais.AtualizaWeb_Push(central_id, valor);
            dataSourceCentrais.close();

        }catch (Exception e){
            Log.e(LOG_TAG, "falha ao atualizar web_push na tabela [centrais] -> HttpClient");
        }
    }

    /**
     * Remove Usuário da Recepção de Push de Eventos (web) de Uma Certa Central
     *
     * @param context           Method Context
     * @param device_id         ID da central
     * @param user_mobile_id    ID do usuário que não mais receberá os eventos
     * @param central_id        ID da central na base local, para atualização de estado
     */
    public void DelPushUser(Context context, Integer device_id, Integer user_mobile_id, Integer central_id) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            // Non-cancelable dialog until a callback dismisses it.
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Removendo dispositivo do usuário da recepção de eventos da central...", true, false);
            RequestBody formBody;
            // The tag del, with the same two ids used by AddPushUser, asks /push_user to stop
            // sending the central's events to that mobile.
            formBody = new FormBody.Builder()
                    .add("tag", "del")
                    .add("device_id", device_id.toString())
                    .add("user_mobile_id", user_mobile_id.toString())
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/push_user")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "del onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "del onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        Log.i(LOG_TAG, "del onResponse: " + responseData);
                        JSONObject json = new JSONObject(responseData);
                        // These reads only require that tag, success and error exist. Their values
                        // are not compared, so any reply that has all three clears web_push
                        // locally.
                        json.getString("tag");
                        json.getString(KEY_SUCCESS);
                        json.getString(KEY_ERROR);

                        UpdateWebPush(context, central_id, false);

                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * REGISTRA NOVO USUÁRIO (web):
     * @param context           Method Context
     * @param nome              String Nome do Usuário
     * @param email             String Email de Login do Usuário
     * @param senha             String Senha do Usuário
     * @param news              Boolean Receber News
     * @param imei              String IMEI do Aparelho Móvel
     * @param mobile_name       String Nome do Aparelho Móvel
     * @param tel               String Número do Telefone
     * @param operadora         String Operadora de Celular
     * @param android_ver       String Versão do Android
     * @param token             String TOKEN Firebase
     * @param funcao            Integer código da função; com 4, o erro 2 do servidor
     *                          leva à recuperação da conta
     */
    public void CadastraUsuario(final Context context, String nome, String email, String senha, final Boolean news, String imei, String mobile_name, String tel, String operadora, String android_ver, String token, final Integer funcao) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Registrando novo usuário...", true, false);
            // A null token is replaced with an empty value so the form can still be built. The
            // other fields are sent as given.
            if (token == null) token = "";
            RequestBody formBody;
            // Registration form for /users under the tag register. receive_news carries the
            // Boolean as the text "true" or "false".
            formBody = new FormBody.Builder()
                    .add("tag", "register")
                    .add("name", nome)
                    .add("email", email)
                    .add("password", senha)
                    .add("receive_news", news.toString())
                    .add("imei", imei)
                    .add("mobile_name", mobile_name)
                    .add("tel", tel)
                    .add("sim_operator", operadora)
                    .add("so", "1")
                    .add("so_ver", android_ver)
                    .add("so_token", token)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/users")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "register onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "register onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        // a resposta traz a senha do usuário, por isso não é registrada no log
                        Log.i(LOG_TAG, "register onResponse");
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // On acceptance, the new account is saved in the myPrefs preferences.
                        // user_id and user_mobile_id are read as integers, and the stored password
                        // is the reply's user_password. If one of these fields is missing, the
                        // lines before it have already saved their values when JSONException is
                        // raised.
                        if (_tag.contains("register") && success.contains("1") && error.contains("0")) {
                            Log.i(LOG_TAG, "user_id: " + json.getString("user_id"));
                            Log.i(LOG_TAG, "user_mobile_id: " + json.getString("user_mobile_id"));
                            SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                            // Each line commits its own editor with apply, which updates the
                            // in-memory values at once and writes to disk asynchronously.
                            values.edit().putInt("Login_user_id", json.getInt("user_id")).apply();
                            values.edit().putInt("Login_user_mobile_id", json.getInt("user_mobile_id")).apply();
                            values.edit().putString("Login_nome", json.getString("user_name")).apply();
                            values.edit().putString("Login_email", json.getString("user_email")).apply();
                            values.edit().putString("Login_senha", json.getString("user_password")).apply();
                            values.edit().putBoolean("Login_news", news).apply();
                            // Remember-password, servidor_iot and Token_Server are all set true,
                            // and Login_news takes the caller's news choice.
                            values.edit().putBoolean("login_lembrar_senha", true).apply();
                            values.edit().putBoolean("servidor_iot", true).apply();
                            values.edit().putBoolean("Token_Server", true).apply();

                            Notificacao.backgroundToast(context, "Usuário registrado com sucesso!", false);

                            // finish is posted to the main thread. It depends on
                            // RegistroUsuarioActivity.getInstace() returning the registration
                            // screen that is still open when the post runs.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RegistroUsuarioActivity.getInstace().finish();
                                }
                            });
                        } else if (error.contains("2") && (funcao == 4)) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RegistroUsuarioActivity.getInstace().RecuperaConta();
                                }
                            });
                        } else {
                            Notificacao.backgroundToast(context, "Falha: " + json.getString(KEY_MSG), true);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * Atualiza dados do Usuário (web):
     * @param context           Method Context
     * @param nome              String Nome do Usuário
     * @param email             String Email de Login do Usuário
     * @param news              Boolean Receber News
     * @param imei              String IMEI do Aparelho Móvel
     * @param mobile_name       String Nome do Aparelho Móvel
     * @param tel               String Número do Telefone
     * @param operadora         String Operadora de Celular
     * @param android_ver       String Versão do Android
     * @param token             String TOKEN Firebase
     */
    public void AlteraUsuario(final Context context, String nome, String email, final Boolean news, String imei, String mobile_name, String tel, String operadora, String android_ver, String token) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Alterando conta do usuário...", true, false);
            // A null token is replaced before the form is built. No password is sent by this
            // operation.
            if (token == null) token = "";
            RequestBody formBody;
            formBody = new FormBody.Builder()
                    .add("tag", "edit")
                    .add("name", nome)
                    .add("email", email)
                    .add("receive_news", news.toString())
                    .add("imei", imei)
                    .add("mobile_name", mobile_name)
                    .add("tel", tel)
                    .add("sim_operator", operadora)
                    .add("so", "1")
                    .add("so_ver", android_ver)
                    .add("so_token", token)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/users")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "edit onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "edit onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        Log.i(LOG_TAG, "edit onResponse: " + responseData);
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // Unlike registration, only the mobile id, name, email, news choice and
                        // Token_Server are updated. Login_user_id, the stored password and the
                        // remember-password flag are left as they were.
                        if (_tag.contains("edit") && success.contains("1") && error.contains("0")) {
                            SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                            values.edit().putInt("Login_user_mobile_id", json.getInt("user_mobile_id")).apply();
                            values.edit().putString("Login_nome", json.getString("user_name")).apply();
                            values.edit().putString("Login_email", json.getString("user_email")).apply();
                            values.edit().putBoolean("Login_news", news).apply();
                            values.edit().putBoolean("Token_Server", true).apply();

                            Notificacao.backgroundToast(context, "Usuário editado com sucesso!", false);

                            // The registration screen is closed on the main thread after the
                            // toast, as in CadastraUsuario.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RegistroUsuarioActivity.getInstace().finish();
                                }
                            });
                        } else {
                            Notificacao.backgroundToast(context, "Falha: " + json.getString(KEY_MSG), true);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * RECUPERAR CONTA (web):
     * Este método recupera uma conta de usuário para outro dispositivo móvel
     * @param context           Method Context
     * @param email             String Conta de Login do Usuário
     * @param senha             String Senha
     * @param imei              String IMEI do Aparelho Móvel
     * @param tel               String Número do Telefone
     * @param operadora         String Operadora de Celular
     * @param android_ver       String Versão do Android
     * @param token             String TOKEN Firebase
     * @param mobile_name       String Nome do Aparelho Móvel
     */
    public void RecuperaConta(final Context context, String email, String senha, String imei, String tel, String operadora, String android_ver, String token, String mobile_name) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Recuperando conta do usuário...", true, false);
            // A null token is replaced before the form is built. Email and password identify the
            // account to move to this device.
            if (token == null) token = "";
            RequestBody formBody;
            formBody = new FormBody.Builder()
                    .add("tag", "recovery")
                    .add("email", email)
                    .add("password", senha)
                    .add("imei", imei)
                    .add("mobile_name", mobile_name)
                    .add("tel", tel)
                    .add("sim_operator", operadora)
                    .add("so", "1")
                    .add("so_ver", android_ver)
                    .add("so_token", token)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/users")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "recovery onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "recovery onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        // a resposta traz a senha do usuário, por isso não é registrada no log
                        Log.i(LOG_TAG, "recovery onResponse");
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // Stores the same fields as registration, except that Login_news is set
                        // true here instead of taken from a parameter, since recovery receives
                        // none.
                        if (_tag.contains("recovery") && success.contains("1") && error.contains("0")) {
                            SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                            values.edit().putInt("Login_user_id", json.getInt("user_id")).apply();
                            values.edit().putInt("Login_user_mobile_id", json.getInt("user_mobile_id")).apply();
                            values.edit().putString("Login_nome", json.getString("user_name")).apply();
                            values.edit().putString("Login_email", json.getString("user_email")).apply();
                            values.edit().putString("Login_senha", json.getString("user_password")).apply();
                            values.edit().putBoolean("Login_news", true).apply();

                            values.edit().putBoolean("login_lembrar_senha", true).apply();
                            values.edit().putBoolean("servidor_iot", true).apply();
                            values.edit().putBoolean("Token_Server", true).apply();

                            Notificacao.backgroundToast(context, "Conta recuperada com sucesso!", false);

                            // The registration screen is closed on the main thread through
                            // RegistroUsuarioActivity.getInstace(), which must still refer to an
                            // open screen.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RegistroUsuarioActivity.getInstace().finish();
                                }
                            });
                        } else {
                            Notificacao.backgroundToast(context, "Falha: " + json.getString(KEY_MSG), true);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * SENHA ESQUECIDA? (web):
     * Este método solicita o envio da senha por email
     * @param context           Method Context
     * @param usr_id            Integer ID do Usuário
     */
    public void SendSenha(final Context context, final Integer usr_id) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Solicitando envio da senha por email...", true, false);
            RequestBody formBody;
            // The tag send_pass, with only the user id, asks /users to email the password.
            formBody = new FormBody.Builder()
                    .add("tag", "send_pass")
                    .add("id", usr_id.toString())
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/users")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "send_pass onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "send_pass onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        Log.i(LOG_TAG, "send_pass onResponse: " + responseData);
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // user_email is read before the outcome check, so a rejection without it
                        // ends in the generic failure instead of error_msg.
                        String email = json.getString("user_email");
                        if (_tag.contains("send_pass") && success.contains("1") && error.contains("0")) {
                            Notificacao.backgroundToast(context, "Senha enviada para o email\n" + email, false);
                        } else {
                            Notificacao.backgroundToast(context, "Falha: " + json.getString(KEY_MSG), true);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * ALTERAR SENHA (web):
     * Este método solicita uma nova senha para o usuário
     * @param context           Method Context
     * @param usr_id            Integer ID do Usuário
     * @param senha             String Nova Senha
     */
    public void AlteraSenha(final Context context, final Integer usr_id, final String senha) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Sem conexão a rede!\nVerifique o WIFI ou Dados Móveis.", Toast.LENGTH_SHORT).show();
        } else {
            pDialog = ProgressDialog.show(context, "Conectando ao Servidor", "Solicitando alteração de senha ...", true, false);
            RequestBody formBody;
            // Sends the new password under the tag change_pass for the given user id.
            formBody = new FormBody.Builder()
                    .add("tag", "change_pass")
                    .add("id", usr_id.toString())
                    .add("password", senha)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(IOT_BASE_URL + "/users")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "change_pass onFailure ");
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Notificacao.backgroundToast(context, "Falha no servidor!", false);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (!response.isSuccessful()) {
                        Log.w(LOG_TAG, "change_pass onResponse error");
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        String responseData = response.body().string();
                        // a resposta traz a senha do usuário, por isso não é registrada no log
                        Log.i(LOG_TAG, "change_pass onResponse");
                        JSONObject json = new JSONObject(responseData);
                        String _tag = json.getString("tag");
                        String success = json.getString(KEY_SUCCESS);
                        String error = json.getString(KEY_ERROR);
                        // The password saved and passed to the login screen is the one in the
                        // reply, read before the outcome check. It shadows the senha parameter,
                        // and a reply without it ends in the generic failure.
                        final String senha = json.getString("user_password");
                        if (_tag.contains("change_pass") && success.contains("1") && error.contains("0")) {
                            SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                            values.edit().putString("Login_senha", senha).apply();

                            Notificacao.backgroundToast(context, "Senha alterada com sucesso!", false);

                            // setSenha runs on the main thread and depends on
                            // LoginActivity.getInstace() returning the login screen that is still
                            // open.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    LoginActivity.getInstace().setSenha(senha);
                                }
                            });
                        } else {
                            Notificacao.backgroundToast(context, "Falha: " + json.getString(KEY_MSG), true);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "JSON error: " + e);
                        Notificacao.backgroundToast(context, "Falha no servidor!", false);
                    }
                }
            });
        }
    }

    /**
     * Atualiza o TOKEN para Push no servidor (web):
     * @param context           Method Context
     * @param user_mobile_id    Integer ID do celular do usuario
     * @param token             String TOKEN de autenticação para push
     */
    public void UpdateToken(Context context, Integer user_mobile_id, String token) {
        // Runs with no connectivity check, no dialog and no notices; failures only reach the log.
        // app_ver is always the fixed text 31, and user_mobile_id goes as decimal text.
        RequestBody formBody;
        formBody = new FormBody.Builder()
                .add("tag", "update_token")
                .add("user_mobile_id", user_mobile_id.toString())
                .add("so_token", token)
                .add("app_ver", String.valueOf(31))
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(IOT_BASE_URL + "/user_mobile")
                .post(formBody)
                .build();
        // Default client. Either callback runs later on an OkHttp worker thread, after this method
        // has returned.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure leaves Token_Server unchanged.
                Log.e(LOG_TAG, "update_token onFailure ");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status throws after logging and leaves Token_Server unchanged.
                if (!response.isSuccessful()) {
                    Log.w(LOG_TAG, "update_token onResponse error");
                    throw new IOException("Unexpected code " + response);
                }
                try {
                    String responseData = response.body().string();
                    Log.i(LOG_TAG, "update_token onResponse: " + responseData);
                    JSONObject json = new JSONObject(responseData);
                    String _tag = json.getString("tag");
                    String success = json.getString(KEY_SUCCESS);
                    String error = json.getString(KEY_ERROR);
                    // Only an accepted update_token reply sets Token_Server true. A rejection or
                    // an unparsable body changes nothing in myPrefs.
                    if (_tag.contains("update_token") && success.contains("1") && error.contains("0")) {
                        SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                        values.edit().putBoolean("Token_Server", true).apply();
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "JSON error: " + e);
                }
            }
        });
    }
}
