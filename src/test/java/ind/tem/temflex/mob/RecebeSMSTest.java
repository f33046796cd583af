/*
 * Robolectric tests of incoming-SMS handling. Before each test the app is opened fresh and the
 * central "Casa" is registered at TEL. Texts are delivered through Apoio.entregaSMS and the
 * results are checked in toasts, MainActivity labels, history rows, counters, status flags and
 * notifications. Other tests cover a valid SMS from an unknown number and a plain SMS that goes to
 * the system inbox. They also cover gateway mode, where decoded events are posted as new_event to
 * a MockWebServer. While offline, those events are held in DataSourceGatEventBuffer and sent once
 * connectivity returns. The eventos helper lists the newest history rows oldest first, so each
 * expected list reads in time order.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Telephony;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.CentralStt;
import ind.tem.temflex.mob.sql.DataSourceGatEventBuffer;
import ind.tem.temflex.mob.sql.GatEventBuffer;
import ind.tem.temflex.mob.sql.Historico;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** SMS da central entregue pelo host, decodificado por RecebeSMS. */
@RunWith(RobolectricTestRunner.class)
public class RecebeSMSTest {

    /**
     * Number the central is registered with and the sender of its SMS.
     */
    private static final String TEL = "11987654321";
    private final Context ctx = Apoio.contexto();
    /**
     * Id of the central registered in abreApp, used by every lookup.
     */
    private int id;
    /**
     * Only the gateway tests create the server, hence the null check in fecha.
     */
    private MockWebServer servidor;

    @After
    public void fecha() throws Exception {
        if (servidor != null) {
            servidor.shutdown();
        }
    }

    @Before
    public void abreApp() {
        Apoio.primeiraAbertura();
        id = Apoio.cadastraCentral("Casa", TEL, "1234", 1);
    }

    @Test
    public void statusDaCentralVaiParaTelaHistoricoENotificacao() {
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity tela = controle.get();
        // The first status SMS creates one event, updates the panel and shows a toast counting the
        // new events.
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral armada\nUsuario: 3\nSirene: OFF\nPGM1: OFF\nPGM2: OFF\nANT: 7\nID: 12");

        assertEquals("Mensagem SMS Recebida!\n1 novo evento.", ShadowToast.getTextOfLatestToast());
        assertEquals("Central Armada", texto(tela, R.id.tvSttCentral));
        assertEquals("Usuário 3", texto(tela, R.id.tvSttUsrSet));
        assertEquals("[Central Armada | Usuário 3]", eventos(1).toString());
        CentralCount conta = Apoio.centrais().getCentralCount(id);
        // The counters are traced as one SMS received, one event entry, and one event of type
        // index 0.
        assertEquals("1 1 1", conta.getQtd_sms_ent() + " " + conta.getQtd_ev_ent() + " " + conta.getQtd_ev(0));
        // No notification is posted while the activity is in the foreground.
        assertNull(notificacao(1));
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nANT: 9"); // só a antena muda: nenhum evento
        conta = Apoio.centrais().getCentralCount(id);
        // The SMS counter rises to 2 while the event entry count stays at 1.
        assertEquals("2 1", conta.getQtd_sms_ent() + " " + conta.getQtd_ev_ent());

        controle.pause(); // app em segundo plano
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral Disparada\nSetor: 4\nSirene: ON\nID: 13");
        // Once the app is in the background, the triggered alarm becomes notification 3, whose
        // second action is "Ver Planta".
        assertEquals("Central Disparada", titulo(3));
        assertEquals("Ver Planta", notificacao(3).actions[1].title.toString());
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral Disparada\nSetor: 4\nSirene: ON\nID: 13"); // repetido
        // The repeated SMS with the same ID 13 adds no row, so the history keeps only the armed
        // and triggered events.
        assertEquals(2, Apoio.historico(id).size());
    }

    @Test
    public void decodificaDisparoFalhasSetoresSaidasEDadosDaCentral() {
        // One SMS carrying trigger, memory, BYP, failures, PGM, antenna and device data produces
        // the six events checked below.
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral Disparada\nSetor: 4 SSF 12\nMEM Disparo:\nSet4\nSet7\nSetor BYP:\nSet2\n"
                + "Falhas:\nAC\nBAT SSF\nSirene: ON\nPGM1: ON\nPGM2: OFF\nANT: 15\nIMEI:123456789012345\nNS: A1234567\n"
                + "FW:V3.02\nID: 21");
        assertEquals("[Setor Bloqueado | Setor 2, Falha na Central | Energia Elétrica / AC 0, "
                + "Falha na Central | Dispositivo sem Fio com Bateria Fraca 4, Acionamento de PGM | Saída PGM1 1, "
                + "Central Disparada | Sensor Sem Fio 12, Central Disparada | Setor 4]", eventos(6).toString());
        CentralStt stt = Apoio.centrais().getCentralStt(id);
        assertEquals("Central Disparada", stt.getStt_label());
        // Sector n lands at index n-1: Set2 gives byp1, and Set4 and Set7 give mem3 and mem6. The
        // AC failure gives tbl0 and BAT SSF gives tbl4.
        String marcados = "";
        for (int i = 0; i < 10; i++) {
            marcados += (stt.getStt_byp(i) ? " byp" + i : "") + (stt.getStt_mem(i) ? " mem" + i : "") + (stt.getStt_tbl(i) ? " tbl" + i : "");
        }
        assertEquals(" tbl0 byp1 mem3 tbl4 mem6 sir pgm1 ant15", marcados + (stt.getStt_sir() ? " sir" : "")
                + (stt.getStt_pgm_1() ? " pgm1" : "") + (stt.getStt_pgm_2() ? " pgm2" : "") + " ant" + stt.getStt_ant());
        // IMEI, NS and FW lines are stored on the central record itself, not in the status.
        Centrais central = Apoio.centrais().getCentral(id);
        assertEquals("123456789012345 A1234567 V3.02", central.getImei() + " " + central.getNS() + " " + central.getFirmware());
        assertEquals(2, (int) Apoio.centrais().getCentralCount(id).getQtd_ev(2));

        // "Panico CR 5" gives two rows, a remote-control entry with code 5 and a sector entry with
        // code 900, and sets the assigned name to "Pânico".
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral Disparada\nSetor: Panico CR 5\nID: 22");
        assertEquals("[Central Disparada | Cont.Remoto 5, Central Disparada | Setor 900]", eventos(2).toString());
        assertEquals("Pânico", Apoio.centrais().getCentralStt(id).getNome_atribuido());
        // A user given as "CR 7" is recorded as a remote-control entry with code 7.
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral desarmada\nUsuario: CR 7\nID: 23");
        assertEquals("[Central Desarmada | Cont.Remoto 7]", eventos(1).toString());
        // "Central PGM" is recorded as programming mode, and user "I" gets code 900.
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral PGM\nUsuario: I\nID: 24");
        assertEquals("[Central em Programação | Usuário 900]", eventos(1).toString());
    }

    @Test
    public void decodificaAvisosAutomaticosESaldo() {
        // The open MainActivity keeps the app in the foreground for these SMS.
        Robolectric.buildActivity(MainActivity.class).setup();
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nAutoTeste\nCentral desarmada\nUsuario: Auto\nID: 31");
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nAutoTeste\nCentral desarmada\nUsuario: Auto\nID: 32");
        Apoio.entregaSMS(TEL, "TEM FLEX-1085:\nAutoRST\nID: 33");
        ctx.sendOrderedBroadcast(Apoio.intentSMS(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, TEL, // receptor antigo
                "TEM FLEX-1080:\nAutoSMS\nCentral armada\nUsuario: Liga\nID: 34"), null);
        // The ordered broadcast is handled on the main looper, so it is drained before the history
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Seven rows come from the four automatic messages. The expected string fixes their order
        // and the type and code each text maps to.
        assertEquals("[Teste Periódico | Automatico por Tempo 1, Central Desarmada | Automatico por Tempo 1, "
                + "Teste Periódico | Automatico por Tempo 1, RESET da Central | Usuário 0, Central Desarmada | ... -1, "
                + "Retorno de Operação | Enviado pela Central 0, Central Armada | Entrada Liga 2]", eventos(7).toString());

        // A balance SMS shows the amount in a toast and adds a "Consulta Saldo" row holding the
        // value. It leaves the status label as the last SMS set it.
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nRS:R$15,30\nID: 35");
        assertEquals("Saldo: R$ 15,30", ShadowToast.getTextOfLatestToast());
        assertEquals("Consulta Saldo 15,30", Apoio.historico(id).get(0).getDescricao() + " " + Apoio.historico(id).get(0).getSaldo());
        assertEquals("Central Armada", Apoio.centrais().getCentralStt(id).getStt_label());
    }

    @Test
    public void centralNaoCadastradaOfereceCadastro() {
        Apoio.entregaSMS("11955554444", "TEM FLEX-1085:\nCentral armada\nUsuario: 1\nID: 3"); // app aberto
        assertEquals("SMS válido recebido, número de telefone não cadastrado!", ShadowToast.getTextOfLatestToast());
        // With the app open, an unknown sender starts an activity with the CAD_CENTRAL_DIALOG
        // action instead of posting a notification.
        Intent oferta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("CAD_CENTRAL_DIALOG", oferta.getAction());
        Robolectric.buildActivity(LoginActivity.class, oferta).setup();
        // The dialog's positive button leads to CadastroCentralActivity, with the sender number
        // and a prod_id of 2 for this header as extras.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent cadastro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CadastroCentralActivity.class.getName(), cadastro.getComponent().getClassName());
        assertEquals("11955554444 2", cadastro.getStringExtra("telefone") + " " + cadastro.getIntExtra("prod_id", 0));

        // status_aplicacao false marks the app as closed, so the same kind of SMS now becomes
        // notification 0 with a "Cadastrar Central" action.
        ctx.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("status_aplicacao", false).apply();
        Apoio.entregaSMS("11955554444", "TEM FLEX-1085:\nCentral armada\nUsuario: 1\nID: 4"); // app fechado
        assertEquals("Central não Cadastrada", titulo(0));
        assertEquals("Cadastrar Central", notificacao(0).actions[0].title.toString());
    }

    @Test
    public void smsComumVaiParaCaixaDeEntradaENotifica() {
        Apoio.entregaSMS("11933332222", "Oi, tudo bem?");
        // A text without the central header is written to the system SMS inbox with its address
        // and body, and is notified under id 99 titled with the sender.
        ShadowContentResolver.InsertStatement gravado = shadowOf(ctx.getContentResolver()).getInsertStatements().get(0);
        assertEquals(Telephony.Sms.Inbox.CONTENT_URI, gravado.getUri());
        assertEquals("11933332222 Oi, tudo bem?", gravado.getContentValues().getAsString("address") + " "
                + gravado.getContentValues().getAsString("body"));
        assertEquals("11933332222", titulo(99));
    }

    @Test
    public void centralGatewayRepassaEventoAoServidor() throws Exception {
        ativaGateway();
        // Reply for the new_event post; the buffer must be empty once it succeeds.
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"new_event\",\"success\":\"1\",\"error\":\"0\"}"));
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral armada\nUsuario: 2\nID: 30");
        // The form body is traced from the SMS: "ID: 30" gives seq_id=30 and "Usuario: 2" gives
        // cod_usr_set=2. The device fields come from the SMS delivered in ativaGateway.
        assertTrue(servidor.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().startsWith("tag=new_event&ns=A1234567&imei=123456789012345"
                + "&user_id=5&user_mobile_id=9&seq_id=30&event_id=1&event_type=0&cod_usr_set=2&cod_rf=-1&date_event="));
        Apoio.espera(() -> buffer() == null);
    }

    @Test
    public void redeDeVoltaEnviaEventosGuardados() throws Exception {
        ativaGateway();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored once the offline case has been
        // checked.
        NetworkInfo conectada = cm.getActiveNetworkInfo();
        ShadowConnectivityManager rede = shadowOf(cm);
        rede.setActiveNetworkInfo(null);
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral desarmada\nUsuario: 4\nID: 31");
        // With no active network, the event is kept in the buffer; a disarm maps to evento_id 2
        // here.
        assertEquals(2, (int) buffer().getEvento_id());

        rede.setActiveNetworkInfo(conectada);
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"new_event\",\"success\":\"1\",\"error\":\"0\"}"));
        // The connectivity broadcast triggers the resend, and idling the looper lets the receiver
        // run.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(servidor.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("&seq_id=31&event_id=2&event_type=0&cod_usr_set=4&"));
        Apoio.espera(() -> buffer() == null);
    }

    /** Central com IMEI/NS/firmware vindos por SMS; Gateway SMS ligado na aba Avançado da tela da central. */
    private void ativaGateway() throws Exception {
        servidor = Apoio.servidor();
        Apoio.loga("ana@exemplo.com", "segredo");
        // This SMS supplies the IMEI, NS and firmware that the add_device request sends.
        Apoio.entregaSMS(TEL, "TEM FLEX-1080:\nCentral desarmada\nUsuario: M\nIMEI:123456789012345\nNS: A1234567\nFW:V3.02\nID: 1");
        // The server reply assigns device_id 77 and prod_id 3 to the central.
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"add_device\",\"device_id\":77,\"prod_id\":3,\"success\":\"1\",\"error\":\"0\"}"));
        // FUNCAO 2 together with the existing id opens the screen for the registered central.
        CadastroCentralActivity tela = Robolectric.buildActivity(CadastroCentralActivity.class,
                new Intent(ctx, CadastroCentralActivity.class).putExtra("FUNCAO", 2).putExtra("central_id", id)).setup().get();
        TabLayout abas = tela.findViewById(R.id.tabLayout);
        abas.getChildAt(2).performClick(); // toque na aba Avançado
        // Lets the tab change settle before the gateway checkbox is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.checkBoxGatewaySMS).performClick();
        assertTrue(servidor.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().startsWith("tag=add_device"));
        // The box is only checked after the add_device reply has been handled, so the test polls
        // for it.
        Apoio.espera(() -> ((CheckBox) tela.findViewById(R.id.checkBoxGatewaySMS)).isChecked());
        abas.getChildAt(0).performClick();
        // Back on the first tab, saving with criar_central stores the gateway flag on the central.
        shadowOf(tela).clickMenuItem(R.id.criar_central);
        assertTrue(Apoio.centrais().getCentral(id).getGateway_sms());
    }

    /**
     * Returns the buffered gateway event, or null when the buffer is empty; it opens and closes
     * its own data source.
     */
    private GatEventBuffer buffer() {
        DataSourceGatEventBuffer ds = new DataSourceGatEventBuffer(ctx);
        ds.open();
        GatEventBuffer evento = ds.getGatEventBuffer();
        ds.close();
        return evento;
    }

    /** Os n eventos mais recentes, do mais antigo ao mais novo: "descrição | tipo código". */
    private List<String> eventos(int n) {
        List<String> lista = new ArrayList<>();
        // subList(0, n) fails if there are fewer than n rows; inserting at index 0 reverses the
        // newest-first rows into oldest-first order.
        for (Historico h : Apoio.historico(id).subList(0, n)) {
            lista.add(0, h.getDescricao() + " | " + h.getTipo_nome() + " " + h.getCod_usr_set());
        }
        return lista;
    }

    private static String texto(MainActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no notification has that id, which the assertNull checks rely on.
     */
    private Notification notificacao(int idNotificacao) {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(idNotificacao);
    }

    private String titulo(int idNotificacao) {
        return notificacao(idNotificacao).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
