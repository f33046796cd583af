/*
 * Robolectric tests of the Firebase push paths. Messages are built as Bundles and started on
 * PushNotification, and their effects are checked in the central database, history, notifications,
 * scheduled alarms and the SMS shadow. Token renewal and login are checked to post update_token to
 * a MockWebServer. Each test gets a fresh server and a logged-in user in prepara, and the server
 * is shut down in encerra. The web central used by the first test is created through
 * CadastroCentralActivity against the mock server. The activity is then paused so that later
 * events are shown as notifications.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import ind.tem.temflex.mob.push.MyInstanceIDListenerService;
import ind.tem.temflex.mob.push.PushNotification;
import ind.tem.temflex.mob.sms.EnviaSMS;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.CentralStt;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceEventos;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.sql.Historico;
import ind.tem.temflex.mob.util.DialogActivity;

import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Push do servidor pelo serviço PushNotification e token de push (/user_mobile update_token). */
@RunWith(RobolectricTestRunner.class)
public class PushServidorTest {

    private static final String REMETENTE = "YOUR_GCM_SENDER_ID"; // o que PushNotification aceita

    /**
     * Receives the app's HTTP calls. Queued MockResponses are consumed in order, and takeRequest
     * returns what the app posted, blocking until a request arrives.
     */
    private MockWebServer servidor;
    /**
     * The app's "myPrefs" store, read here for central_id, Token_Server, appVersion and
     * contador_novos_eventos.
     */
    private SharedPreferences values;

    @Before
    public void prepara() throws Exception {
        servidor = Apoio.servidor();
        values = Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        Apoio.loga("ana@ex.com", "segredo1");
    }

    @After
    public void encerra() throws Exception {
        servidor.shutdown();
    }

    @Test
    public void eventoEStatusAtualizamCentralWeb() throws Exception {
        new DataSourceEventos(Apoio.contexto()).criaEventos(); // como o primeiro início do app
        // device_id 77 is what ties the following pushes to this central.
        int central = cadastraCentralWeb(77);

        // All event fields travel as string extras; device_id must match the registered central or
        // the push has nothing to update.
        recebePush(REMETENTE, "tag", "device_event", "device_id", "77", "evento_id", "1", "evento_tipo", "0",
                "cod_usr_set", "0", "cod_rf", "0", "evento_time", "1700000000");
        // status: sirene, PGM1, PGM2, antena, falhas (AC = último dígito), setores em BYP, memória de disparo
        recebePush(REMETENTE, "tag", "device_status", "device_id", "77",
                "status", "STATUS:  0 1 0 4 00000001 1000000000 0000000000");

        // Traced against the assertions below: the second status field 1 turns PGM1 on, the fourth
        // field 4 sets the antenna to 4, the trailing 1 in the failure field sets tbl(0), and the
        // leading 1 in the BYP field sets byp(0).
        DataSourceCentrais centrais = new DataSourceCentrais(Apoio.contexto());
        centrais.open();
        CentralStt status = centrais.getCentralStt(central);
        assertEquals("Central Armada", status.getStt_label());
        assertTrue(status.getStt_tbl(0));
        assertTrue(status.getStt_byp(0) && status.getStt_pgm_1());
        assertEquals(Integer.valueOf(4), status.getStt_ant());
        // One event of type index 0, one failure, and four event entries counted for the central.
        CentralCount contadores = centrais.getCentralCount(central);
        assertEquals(Integer.valueOf(1), contadores.getQtd_ev(0));
        assertEquals(Integer.valueOf(1), contadores.getQtd_tbl(0));
        assertEquals(Integer.valueOf(4), contadores.getQtd_ev_ent());
        DataSourceHistorico historico = new DataSourceHistorico(Apoio.contexto());
        historico.open();
        List<Historico> eventos = historico.getAllHistorico(central, false, false);
        historico.close();
        // The history holds four rows for the central, the same number as qtd_ev_ent.
        assertEquals(4, eventos.size());
        NotificationManager notificacoes = (NotificationManager) Apoio.contexto().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Central Armada", shadowOf(shadowOf(notificacoes).getNotification(1)).getContentTitle()); // id = evento
        assertEquals("Falha na Central", shadowOf(shadowOf(notificacoes).getNotification(11)).getContentTitle());

        // TimerEventoWEB soma os 4 eventos novos aos contadores
        AlarmManager alarmes = (AlarmManager) Apoio.contexto().getSystemService(Context.ALARM_SERVICE);
        // Robolectric only records scheduled alarms and does not fire them, so the TimerEventoWEB
        // alarm's saved intent is found and broadcast by hand.
        for (ShadowAlarmManager.ScheduledAlarm alarme : shadowOf(alarmes).getScheduledAlarms()) {
            Intent disparo = shadowOf(alarme.operation).getSavedIntent();
            if (disparo.getComponent().getClassName().endsWith("TimerEventoWEB")) {
                Apoio.contexto().sendBroadcast(disparo);
            }
        }
        // Waits for the preference to reach 4, because the timer's update is not finished when
        // sendBroadcast returns.
        Apoio.espera(() -> values.getInt("contador_novos_eventos", 0) == 4);
        assertEquals(Integer.valueOf(4), centrais.getCentralCount(central).getQtd_novos_ev());
        centrais.close();
    }

    @Test
    public void gatewayEventSoDoRemetenteAceitoViraSms() throws Exception {
        int central = Apoio.cadastraCentral("Portão", "+5511988887777", "1234", 1);
        DataSourceCentrais centrais = new DataSourceCentrais(Apoio.contexto());
        centrais.open();
        centrais.AtualizaCentralWeb(central, 88, 3, null); // como HTTPClient.CadastraGateway grava
        // Gateway SMS is switched on for the central, which is what makes gateway_event pushes
        // send an SMS.
        centrais.AtualizaGateway_SMS(central, true);
        centrais.close();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clears any earlier SMS record, so the null checks below reflect only this test's pushes.
        sms.clearLastSentTextMessageParams();

        // The sender "123456789" differs from REMETENTE, so this push must not produce an SMS.
        recebePush("123456789", "tag", "gateway_event", "device_id", "88", "pass", "9999", "func", "*");
        assertNull(sms.getLastSentTextMessageParams());
        EnviaSMS envia = new EnviaSMS(); // como PushNotification o chama, para um device_id sem central
        envia.setWebDeviceId(77);
        envia.setSenhaGateway("9999");
        // Device id 77 matches no central here (the gateway central is 88), so nothing is sent.
        envia.EnviaSMSfunc(Apoio.contexto(), "*", null, 24);
        assertNull(sms.getLastSentTextMessageParams());

        // With the accepted sender and device 88, the SMS goes to the central's phone. Its text is
        // built as "Senha:" plus pass and "Func:" plus func, each followed by a newline.
        recebePush(REMETENTE, "tag", "gateway_event", "device_id", "88", "pass", "9999", "func", "*");
        assertEquals("+5511988887777", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Senha:9999\nFunc:*\n", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void notificacaoSimplesAbreDialogo() {
        // A payload carrying only gcm.notification keys opens DialogActivity. The title is shown
        // as the dialog title, and the tag and body are joined by a newline as the message.
        recebePush(REMETENTE, "gcm.notification.title", "Aviso", "gcm.notification.tag", "TEM",
                "gcm.notification.body", "Servidor em manutenção");

        Intent aberta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), aberta.getComponent().getClassName());
        // The dialog only appears once DialogActivity is built with the started intent and run
        // through setup.
        Robolectric.buildActivity(DialogActivity.class, aberta).setup();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso", shadowOf(dialogo).getTitle().toString());
        assertEquals("TEM\nServidor em manutenção", shadowOf(dialogo).getMessage().toString());
    }

    @Test
    public void tokenRenovadoVaiAoServidor() throws Exception {
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"update_token\",\"success\":\"1\",\"error\":\"0\"}"));
        // The INSTANCE_ID_EVENT intent starts the token listener service, which posts the token to
        // the server.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        confereUpdateToken(servidor.takeRequest());
        // Token_Server turns true only after the server's success reply has been handled, so the
        // test polls for it.
        Apoio.espera(() -> values.getBoolean("Token_Server", false));
    }

    @Test
    public void loginEnviaTokenSoQuandoVersaoMuda() throws Exception {
        // A stored version of 30 with Token_Server true; the app's version is 31, per the
        // assertions, so the first login must resend the token.
        values.edit().putBoolean("Token_Server", true).putInt("appVersion", 30).apply();
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"update_token\",\"success\":\"1\",\"error\":\"0\"}"));
        Robolectric.buildActivity(LoginActivity.class).setup();

        confereUpdateToken(servidor.takeRequest());
        Apoio.espera(() -> values.getBoolean("Token_Server", false));
        assertEquals(31, values.getInt("appVersion", 0));

        Robolectric.buildActivity(LoginActivity.class).setup(); // mesma versão, token já no servidor: nada a enviar
        assertTrue(values.getBoolean("Token_Server", false)); // TokenManager o zera ao enviar
        // Exactly one request across both logins proves the second login sent nothing.
        assertEquals(1, servidor.getRequestCount());
    }

    /**
     * Form fields are parsed from the request body. user_mobile_id "9" and app_ver "31" are the
     * values expected from the login fixture and the app version, and so_token must equal the
     * current Firebase token.
     */
    private void confereUpdateToken(RecordedRequest pedido) throws Exception {
        Map<String, String> campos = Apoio.campos(pedido);
        assertEquals("/user_mobile", pedido.getPath());
        assertEquals("update_token", campos.get("tag"));
        assertEquals("9", campos.get("user_mobile_id"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), campos.get("so_token"));
        assertEquals("31", campos.get("app_ver"));
    }

    /** Central WEB como o app a cadastra depois da verificação em /devices (HTTPClient.CheckDevice). */
    private int cadastraCentralWeb(int deviceId) throws Exception {
        // Extras shaped like the data returned by the device check; FUNCAO 1 and central_id 0 open
        // the screen for a new central.
        Intent intent = new Intent(Apoio.contexto(), CadastroCentralActivity.class).putExtra("FUNCAO", 1)
                .putExtra("central_id", 0).putExtra("mac_imei", "AABBCCDDEEFF").putExtra("ns", "A1234567")
                .putExtra("usr_key", "0123456789ABCDEF").putExtra("prod_id", 7).putExtra("device_id", deviceId)
                .putExtra("name", "Loja").putExtra("ver_fw", "1.00");
        ActivityController<CadastroCentralActivity> controle = Robolectric.buildActivity(CadastroCentralActivity.class, intent).setup();
        CadastroCentralActivity tela = controle.get();
        ((EditText) tela.findViewById(R.id.editTextSenhaUsr)).setText("1234");
        // Reply consumed by the /push_user request made when the central is saved.
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"add\",\"success\":\"1\",\"error\":\"0\"}"));
        shadowOf(tela).clickMenuItem(R.id.criar_central);
        assertEquals("/push_user", servidor.takeRequest().getPath());
        Apoio.espera(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null); // volta ao login
        controle.pause().stop(); // app em segundo plano: eventos viram notificação
        // After saving, the central_id preference holds the new central's id.
        return values.getInt("central_id", 0);
    }

    /** Entrega a mensagem ao serviço do app como o Firebase faz (extras lidos pelo RemoteMessage). */
    private static void recebePush(String remetente, String... extras) {
        Bundle dados = new Bundle();
        dados.putString("from", remetente);
        // Extras come as key/value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            dados.putString(extras[i], extras[i + 1]);
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(dados);
        // Builds the service with the intent and calls onStartCommand, as the platform would when
        // a message arrives.
        Robolectric.buildService(PushNotification.class, intent).create().startCommand(0, 1);
    }
}
