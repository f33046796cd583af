/*
 * Tests the commands sent from MainActivity. A button opens a dialog, escolhe picks items and
 * confirms, and the command goes out as an SMS read back through the shadow SmsManager or, for a
 * web central, as a POST to a MockWebServer. func pulls the value of the "Func:" field out of the
 * last SMS, so a null result means nothing was sent. The first test covers the wait for a reply: a
 * second command is refused, then the timeout alarm fires and the failure is recorded in the
 * history, the counters and the screen. Each test starts from primeiraAbertura and shares the
 * prefs, tela and sms fields.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import ind.tem.temflex.mob.sql.Historico;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Comandos enviados pela tela da central (SMS ou servidor) e o tempo limite do retorno. */
@RunWith(RobolectricTestRunner.class)
public class ComandosCentralTest {

    private final Context ctx = Apoio.contexto();
    /**
     * The shadow of the default SmsManager, which records the last sent text for assertions.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    private SharedPreferences prefs;
    private MainActivity tela;

    @Before
    public void abreApp() {
        Apoio.primeiraAbertura();
        prefs = ctx.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void armaAguardaRetornoERegistraFalhaPorTempo() {
        int id = Apoio.cadastraCentral("Casa", "11987654321", "1234", 1);
        // With return to another phone enabled, the SMS gains a Tel line naming that number.
        prefs.edit().putBoolean("retorno_sms_outro_tel", true).putString("telefone_retorno_sms", "11911112222").apply();
        tela = Robolectric.buildActivity(MainActivity.class).setup().get();

        escolhe(R.id.btArmar, 0);
        assertEquals("11987654321", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The format is a Tel line with the return number in quotes, a Senha line with the
        // central's password, and a Func line with the command, each ending in a newline.
        assertEquals("Tel:\"11911112222\"\nSenha:1234\nFunc:A\n", sms.getLastSentTextMessageParams().getText());
        assertEquals("Comando de Arme Normal Enviado.", ShadowToast.getTextOfLatestToast());
        // Index 0 is the newest history entry: the same call returns the failure entry once the
        // timeout has fired.
        Historico enviado = Apoio.historico(id).get(0);
        assertEquals("Solicitação de Arme | Enviado pelo Aplicativo", enviado.getDescricao() + " | " + enviado.getTipo_nome());
        assertEquals(1, (int) Apoio.centrais().getCentralCount(id).getQtd_ev_sai());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.progressBarSMS).getVisibility());
        assertEquals("1", texto(R.id.tvBadgeHistorico));

        sms.clearLastSentTextMessageParams();
        // The parameters were cleared just above, so null proves that no SMS left. A blocking
        // dialog appears instead.
        assertNull(escolhe(R.id.btDesarmar, 0)); // segundo comando antes do retorno
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Não é possível enviar este comando agora!"));

        ShadowAlarmManager alarmes = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm now runs the timeout handling without waiting for the real
        // delay.
        alarmes.fireAlarm(alarmes.peekNextScheduledAlarm()); // TimerRetornoSMS
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Falha. Estouro do tempo limite para receber mensagem de retorno da central.",
                ShadowToast.getTextOfLatestToast());
        Historico falha = Apoio.historico(id).get(0);
        assertEquals("Falha na Central | Sem Resposta a Comando Enviado", falha.getDescricao() + " | " + falha.getTipo_nome());
        assertEquals(1, (int) Apoio.centrais().getCentralCount(id).getQtd_tbl(6));
        // Once the timeout ends the wait, the progress indicator hides again.
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.progressBarSMS).getVisibility());
        assertEquals("possui falha", texto(R.id.tvSttTbl));
    }

    @Test
    public void cadaBotaoEnviaSeuComando() {
        Apoio.cadastraCentral("Casa", "11987654321", "1234", 1);
        // Without this, each command would block the next one, as the first test shows.
        prefs.edit().putInt("tempo_limite_retorno_sms", 0).apply(); // configurado para não aguardar retorno
        tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoio.entregaSMS("11987654321", "TEM FLEX-1080:\nCentral desarmada\nUsuario: M\nFW:V2.01\nID: 5"); // firmware, com a tela aberta

        // With a single item the dialog acts on the item click alone, and no positive click is
        // made.
        assertEquals("AS", escolhe(R.id.btArmar, 1));
        assertEquals("D", escolhe(R.id.btDesarmar, 0));
        assertEquals("DS", escolhe(R.id.btDesarmar, 1));
        // With no items, escolhe only presses the positive button, which serves as a plain
        // confirmation.
        assertEquals("P", escolhe(R.id.btPanico));
        assertEquals("?", escolhe(R.id.btAtualizar));
        assertEquals("SAT+CUSD=1,\"*544#\"", escolhe(R.id.btSaldo, 0));
        // Items 1 and 4 of the multi-choice list become zones 2 and 5, one more than the item
        // index, and the badge counts the two marked zones.
        assertEquals("B2,5", escolhe(R.id.btBloquear, 1, 4));
        assertEquals("2", texto(R.id.tvBadgeBYP));
        // Clicking the same two items again unchecks them, and the command changes form to list
        // all ten zones.
        assertEquals("H1,2,3,4,5,6,7,8,9,10", escolhe(R.id.btBloquear, 1, 4)); // desmarca os dois

        toca(R.id.btPgm);
        Intent pgm = shadowOf(tela).getNextStartedActivity();
        Robolectric.buildActivity(PgmActivity.class, pgm).setup().get().findViewById(R.id.btLigarPgm1).performClick();
        // The PGM screen opened from the intent sends its command through the same SMS path.
        assertEquals("PGM1-L", func());
    }

    @Test
    public void centralWebEnviaPeloServidor() throws Exception {
        MockWebServer servidor = Apoio.servidor();
        sms.clearLastSentTextMessageParams();
        try {
            // Replies are served in queue order: this one answers the push_user request made on
            // creation, the next one answers send_command.
            servidor.enqueue(new MockResponse().setBody("{\"tag\":\"add\",\"success\":\"1\",\"error\":\"0\"}"));
            servidor.enqueue(new MockResponse().setBody("{\"tag\":\"send_command\",\"success\":\"1\",\"error\":\"0\"}"));
            Intent web = new Intent(ctx, CadastroCentralActivity.class).putExtra("FUNCAO", 1).putExtra("prod_id", 7)
                    .putExtra("mac_imei", "AABBCCDDEEFF").putExtra("ns", "A1234567").putExtra("usr_key", "0123456789ABCDEF")
                    .putExtra("device_id", 42).putExtra("name", "Loja").putExtra("ver_fw", "0301");
            CadastroCentralActivity cadastro = Robolectric.buildActivity(CadastroCentralActivity.class, web).setup().get();
            ((TextView) cadastro.findViewById(R.id.editTextSenhaUsr)).setText("4321");
            shadowOf(cadastro).clickMenuItem(R.id.criar_central);
            // Consumes the push_user request, so the next takeRequest sees the command.
            servidor.takeRequest(5, TimeUnit.SECONDS); // push_user
            tela = Robolectric.buildActivity(MainActivity.class).setup().get();

            escolhe(R.id.btArmar, 0);
            // The pass field is the 4321 typed into the form, and mac, ns and usr_key come from
            // the intent extras.
            assertEquals("tag=send_command&ns=A1234567&pass=4321&func=A&mac=AABBCCDDEEFF&usr_key=0123456789ABCDEF",
                    servidor.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
            Apoio.espera(() -> "Comando enviado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(sms.getLastSentTextMessageParams());
            assertEquals("Solicitação de Arme", Apoio.historico(prefs.getInt("central_id", 0)).get(0).getDescricao());
        } finally {
            servidor.shutdown();
        }
    }

    /** Toca o botão, escolhe os itens do diálogo (e "Sim"/"OK" se não for um só); devolve o comando enviado. */
    private String escolhe(int botao, int... itens) {
        // Zero items means a plain confirmation and several items mean a multi-choice list; both
        // need the positive button. A single-item list is handled on the click.
        toca(botao);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        for (int item : itens) {
            shadowOf(dialogo).clickOnItem(item);
        }
        if (itens.length != 1) {
            dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return func();
    }

    private void toca(int botao) {
        tela.findViewById(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private String func() {
        ShadowSmsManager.TextSmsParams enviado = sms.getLastSentTextMessageParams();
        // The text after "Func:", which is 5 characters, up to the last character, which drops the
        // trailing newline. For example, "...Func:A\n" becomes "A".
        return enviado == null ? null : enviado.getText().substring(enviado.getText().indexOf("Func:") + 5, enviado.getText().length() - 1);
    }
}
