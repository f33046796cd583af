/*
 * Tests the communication watchdog set up in the Avançado tab of CadastroCentralActivity. The test
 * sets a one-hour limit, saves the central and pauses the screen. It then checks that an alarm
 * aimed at TimerComunicacao is due about 65 minutes later and fires it. Firing in the background
 * yields a notification, a history entry, failure slot 5 set and its counter at 1. Sending the
 * same intent again while MainActivity is open shows a toast and updates the main screen's failure
 * text.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import ind.tem.temflex.mob.sms.TimerComunicacao;
import ind.tem.temflex.mob.sql.Historico;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Vigia de comunicação (TimerComunicacao) configurado na aba Avançado da central. */
@RunWith(RobolectricTestRunner.class)
public class TimerComunicacaoTest {

    /**
     * Every Context call in the test goes through this one context: alarms, notifications and the
     * broadcast.
     */
    private final Context ctx = Apoio.contexto();

    @Test
    public void semComunicacaoNoTempoRegistraFalhaENotifica() {
        Apoio.primeiraAbertura();
        int id = Apoio.cadastraCentral("Casa", "11987654321", "1234", 1);
        ActivityController<CadastroCentralActivity> controle = Robolectric.buildActivity(CadastroCentralActivity.class,
                new Intent(ctx, CadastroCentralActivity.class).putExtra("FUNCAO", 2).putExtra("central_id", id)).setup();
        CadastroCentralActivity config = controle.get();
        TabLayout abas = config.findViewById(R.id.tabLayout);
        abas.getChildAt(2).performClick(); // aba Avançado
        // The looper is idled so work queued by the tab change runs before the tab's button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        config.findViewById(R.id.bt_npTpTblComunic_more).performClick(); // 1 hora
        abas.getChildAt(0).performClick();
        shadowOf(config).clickMenuItem(R.id.criar_central);
        controle.pause(); // app em segundo plano

        ShadowAlarmManager alarmes = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm leaves the alarm scheduled, so the same one can still be fired
        // below.
        ShadowAlarmManager.ScheduledAlarm alarme = alarmes.peekNextScheduledAlarm();
        Intent disparo = shadowOf(alarme.operation).getSavedIntent();
        assertEquals(TimerComunicacao.class.getName(), disparo.getComponent().getClassName());
        // 65 * 60 * 1000 = 3,900,000 ms, the one-hour setting plus five minutes, with 5000 ms of
        // tolerance because it is measured against the current wall clock.
        assertEquals(65 * 60 * 1000, alarme.triggerAtTime - System.currentTimeMillis(), 5000);
        alarmes.fireAlarm(alarme);
        // fireAlarm sends the alarm's PendingIntent, and idling the looper lets the receiver
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Notification aviso = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Falha na Central", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Casa Sem comunicação!", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The newest history entry is at index 0.
        Historico falha = Apoio.historico(id).get(0);
        assertEquals("Falha na Central | Falha de Comunicação", falha.getDescricao() + " | " + falha.getTipo_nome());
        assertEquals(true, Apoio.centrais().getCentralStt(id).getStt_tbl(5));
        // A count of 1 shows that this single firing was recorded once.
        assertEquals(1, (int) Apoio.centrais().getCentralCount(id).getQtd_tbl(5));

        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get(); // app aberto
        // The same saved intent is sent again, now with the app open, to check the foreground
        // path.
        ctx.sendBroadcast(disparo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Falha. Estouro do tempo limite para receber comunicação da central.", ShadowToast.getTextOfLatestToast());
        // The open MainActivity already shows the failure set by the first firing.
        assertEquals("possui falha", ((TextView) tela.findViewById(R.id.tvSttTbl)).getText().toString());
    }
}
