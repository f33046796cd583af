/*
 * Robolectric tests for the central's screens: the history list with its filters and
 * pull-to-refresh, the failure panel, PGM outputs, the floor plan, a notification's Ver Planta
 * action, and the info screen with its QR code and statistics. Each test first seeds state through
 * the DataSource classes, files or the myPrefs preferences, and closes them. It then builds the
 * activity with Robolectric and checks views, toasts and dialogs. Sent SMS are read from the
 * SmsManager shadow and alarms from the AlarmManager shadow. The central registered in central()
 * is shared by every test through the id field.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceEventos;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.util.Notificacao;

/** Telas da central: histórico, falhas, PGM, planta e informações. */
@RunWith(RobolectricTestRunner.class)
public class TelasCentralTest {

    /**
     * Used both when registering the central and as the destination expected on every sent SMS, so
     * the two stay in step.
     */
    private static final String TEL = "+5511999990000";
    /**
     * JUnit creates a fresh instance for each test, so this holds the id of the central registered
     * for the current test only.
     */
    private int id;

    @Before
    public void central() {
        // Runs before every test, so each one starts from a central named Casa with TEL and the
        // 1234 that reappears after "Senha:" in every expected SMS text.
        new DataSourceEventos(Apoio.contexto()).criaEventos();
        id = Apoio.cadastraCentral("Casa", TEL, "1234", 1);
    }

    /**
     * Casts to TextView, so an id naming another kind of view fails with ClassCastException, and a
     * missing id fails with NullPointerException, rather than with an assertion.
     */
    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Only the most recent message is kept, so a refused command is detected by this text staying
     * the same as before; with no SMS sent at all the params are null and the call throws.
     */
    private static String ultimoSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    /**
     * Robolectric records the resource a drawable was built from, so icons are compared by their
     * R.drawable id instead of by pixels.
     */
    private static int recurso(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Asks the adapter for a new row with no view to recycle, so a row can be inspected even if
     * the ListView has not laid it out.
     */
    private static View linha(ListView lista, int pos) {
        return lista.getAdapter().getView(pos, null, lista);
    }

    /**
     * Counts adapter items, not child views on screen, so the result does not depend on how many
     * rows fit on the display.
     */
    private static int linhas(Activity tela) {
        return ((ListView) tela.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void historicoMostraEventosFiltraEAtualiza() {
        DataSourceHistorico his = new DataSourceHistorico(Apoio.contexto());
        his.open();
        his.InserirHistorico(id, 0, 6, 4, 1, "", 0L);       // teste periódico
        his.InserirHistorico(id, 0, 23, 0, 0, "12,50", 0L); // saldo
        his.InserirHistorico(id, 0, 2, 0, 1, "", 0L);       // desarme pelo usuário 1
        his.close();
        DataSourceCentrais ds = Apoio.centrais();
        // The per-central counter and the global one in myPrefs are both set to 3, so the checks
        // after opening the screen can show that it resets both to 0.
        ds.AtualizaCentralCount(id, "qtd_novos_ev", 3);
        ds.close();
        Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("contador_novos_eventos", 3).apply();

        HistoricoActivity tela = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        ListView lista = tela.findViewById(R.id.list);
        // Rows appear in reverse order of insertion: the desarme inserted last is at position 0
        // and the saldo at position 1.
        assertEquals(3, linhas(tela));
        View desarme = linha(lista, 0);
        assertEquals("Central Desarmada", ((TextView) desarme.findViewById(R.id.tvSttCentral)).getText().toString());
        assertEquals("Usuário 1", ((TextView) desarme.findViewById(R.id.tvSttUsrSet)).getText().toString());
        assertEquals(R.drawable.ic_ev_desarme, recurso(desarme.findViewById(R.id.ic_ev)));
        // The "12,50" passed to InserirHistorico is shown as "Saldo: R$ 12,50".
        assertEquals("Saldo: R$ 12,50", ((TextView) linha(lista, 1).findViewById(R.id.tvSttUsrSet)).getText().toString());
        ds = Apoio.centrais();
        assertEquals(0, (int) ds.getCentralCount(id).getQtd_novos_ev());
        ds.close();
        assertEquals(0, tela.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("contador_novos_eventos", -1));

        // filtros do menu: ocultar testes periódicos, depois limpar o filtro; apenas saldo
        Menu menu = ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu();
        // The same menu item toggles the filter: 3 rows become 2 with the periodic test hidden,
        // and choosing it again restores 3.
        tela.onOptionsItemSelected(menu.findItem(R.id.sem_testePeriodico));
        assertEquals(2, linhas(tela));
        tela.onOptionsItemSelected(menu.findItem(R.id.sem_testePeriodico));
        assertEquals(3, linhas(tela));
        // Only the saldo row remains, 1 row.
        tela.onOptionsItemSelected(menu.findItem(R.id.apenas_saldo));
        assertEquals(1, linhas(tela));

        // puxar a lista para baixo traz o comando enviado entretanto
        his.open();
        // Inserted while the screen is open, so the row shows only after a reload; the count then
        // goes from 1 to 4, which means the refresh also drops the apenas_saldo filter.
        his.InserirHistorico(id, 1, 20, 4, 3, "", 0L);
        his.close();
        View puxa = tela.findViewById(R.id.swipeContainer);
        // All three events share down time t, so they form one gesture: a drag at x 50 from y 10
        // to y 300 within 100 ms, which the swipe container treats as a pull from the top.
        long t = SystemClock.uptimeMillis();
        puxa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        puxa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        puxa.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        assertEquals(4, linhas(tela));
        // The row that came in with the refresh is newest and sits at position 0.
        assertEquals(R.drawable.ic_ev_out, recurso(linha(tela.findViewById(R.id.list), 0).findViewById(R.id.ic_ev_origem)));
    }

    @Test
    public void historicoDeCentralSemRegistroNaoDerrubaATela() {
        DataSourceCentrais ds = Apoio.centrais();
        ds.ExcluiCentral(id); // a central selecionada (myPrefs central_id) não está mais em [centrais]
        ds.close();

        HistoricoActivity tela = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        // An empty adapter and a visible tvEmpty show that the screen opened and fell back to its
        // empty state.
        assertEquals(0, linhas(tela));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void falhasDaCentral() {
        DataSourceCentrais ds = Apoio.centrais();
        // From the checks below, slot 0 shows on the AC row and slot 5 on the communication row;
        // BAT, left unset, keeps ic_ok.
        ds.AtualizaCentralStt(id, "stt_tbl_0", "Boolean", null, null, true);
        ds.AtualizaCentralStt(id, "stt_tbl_5", "Boolean", null, null, true);
        ds.close();

        FalhasActivity tela = Robolectric.buildActivity(FalhasActivity.class).setup().get();
        assertEquals("Casa", texto(tela, R.id.tvNomeCentral));
        assertEquals(R.drawable.ic_no_ok, recurso(tela.findViewById(R.id.imgTblAC)));
        // A failure turns the AC label red as well as changing its icon.
        assertEquals(Color.RED, ((TextView) tela.findViewById(R.id.tvTblAC)).getCurrentTextColor());
        assertEquals(R.drawable.ic_no_ok, recurso(tela.findViewById(R.id.imgTblComunic)));
        assertEquals(R.drawable.ic_ok, recurso(tela.findViewById(R.id.imgTblBAT)));
    }

    @Test
    public void saidasPgmLigamEDesligam() {
        DataSourceCentrais ds = Apoio.centrais();
        // Set before the screen opens, so PGM 2 starts as ligada while the unset PGM 1 starts as
        // desligada.
        ds.AtualizaCentralStt(id, "stt_pgm_2", "Boolean", null, null, true);
        ds.close();

        PgmActivity tela = Robolectric.buildActivity(PgmActivity.class).setup().get();
        assertEquals("PGM 1: nome cadastrado", texto(tela, R.id.tvPgm1));
        assertEquals("desligada", texto(tela, R.id.tvSttPgm1));
        assertEquals("ligada", texto(tela, R.id.tvSttPgm2));

        // The click sends the password and PGM1-L to TEL and shows PGM 1 as ligada at once, before
        // any reply from the central.
        tela.findViewById(R.id.btLigarPgm1).performClick();
        assertEquals(TEL, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Senha:1234\nFunc:PGM1-L\n", ultimoSms());
        assertEquals("ligada", texto(tela, R.id.tvSttPgm1));

        // enquanto espera o retorno da central, outro comando é recusado
        tela.findViewById(R.id.btDesligarPgm2).performClick();
        // While the first command waits, the second only raises a dialog: no new SMS goes out and
        // PGM 2 keeps its state.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Não é possível"));
        assertEquals("Senha:1234\nFunc:PGM1-L\n", ultimoSms());
        assertEquals("ligada", texto(tela, R.id.tvSttPgm2));

        // sem retorno no tempo limite o aviso libera novos comandos
        AlarmManager alarmes = (AlarmManager) tela.getSystemService(Context.ALARM_SERVICE);
        // The timeout alarm scheduled by the send is fired by broadcasting its saved intent, and
        // the looper is idled so the receiver runs before the next click.
        tela.sendBroadcast(shadowOf(shadowOf(alarmes).getNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.btDesligarPgm2).performClick();
        // After the timeout, the same button is accepted and sends PGM2-D.
        assertEquals("Senha:1234\nFunc:PGM2-D\n", ultimoSms());
        assertEquals("desligada", texto(tela, R.id.tvSttPgm2));
    }

    @Test
    public void plantaComSetoresENomes() throws Exception {
        File foto = new File(Apoio.contexto().getFilesDir(), "planta.png");
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            // A blank 40x30 PNG written to the app's files dir serves as the plan photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        Integer[] x = new Integer[10];
        Integer[] y = new Integer[10];
        for (int i = 0; i < 10; i++) {
            // Sector i+1 sits at x 10i+5, y 20i, so sector 1 is at (5, 0) and sector 4 at (35,
            // 60).
            x[i] = 10 * i + 5;
            y[i] = 20 * i;
        }
        DataSourceCentrais ds = Apoio.centrais();
        ds.EditaCentral(id, "", "", "", "", "", "", "", "", -1, foto.getPath(), "", "");
        ds.EditaCentralPosSet(id, 0, 0, x, y);
        // From the checks below, memory on sector 3 gives a red badge, bypass on sector 2 a yellow
        // one, and sector 1 with neither stays gray.
        ds.AtualizaCentralStt(id, "stt_mem_3", "Boolean", null, null, true);
        ds.AtualizaCentralStt(id, "stt_byp_2", "Boolean", null, null, true);
        ds.close();

        Intent intent = new Intent(Apoio.contexto(), PlantaActivity.class).putExtra("central_id", id)
                .putExtra("central_nome", "Casa").putExtra("planta_title", "Planta da Instalação");
        ActivityController<PlantaActivity> controle = Robolectric.buildActivity(PlantaActivity.class, intent).setup();
        PlantaActivity tela = controle.get();
        ImageView planta = tela.findViewById(R.id.imageViewPlanta);
        // A width of 40 shows the bitmap was decoded from the written file at full size.
        assertEquals(40, ((BitmapDrawable) planta.getDrawable()).getBitmap().getWidth());
        FrameLayout s1 = tela.findViewById(R.id.frameS1);
        FrameLayout s4 = tela.findViewById(R.id.frameS4);
        // The left margin is the stored x itself (5 and 35), while the top margin is the stored y
        // added to where the bitmap starts inside the ImageView: sector 1 (y 0) sits at that
        // offset and sector 4 (y 60) 60 below it.
        assertEquals(5, ((FrameLayout.LayoutParams) s1.getLayoutParams()).leftMargin);
        assertEquals(35, ((FrameLayout.LayoutParams) s4.getLayoutParams()).leftMargin);
        assertEquals(PlantaActivity.getBitmapPositionInsideImageView(planta)[1], // setor 1 (y 0) no topo da foto
                ((FrameLayout.LayoutParams) s1.getLayoutParams()).topMargin);
        assertEquals(60, ((FrameLayout.LayoutParams) s4.getLayoutParams()).topMargin
                - ((FrameLayout.LayoutParams) s1.getLayoutParams()).topMargin);
        assertEquals(R.drawable.badge_gray, recurso(tela.findViewById(R.id.ivSetor1)));
        assertEquals(R.drawable.badge_yellow, recurso(tela.findViewById(R.id.ivSetor2)));
        assertEquals(R.drawable.badge_red, recurso(tela.findViewById(R.id.ivSetor3)));
        s1.performClick();
        // A sector with no name set still answers a tap, with "nome não definido".
        assertEquals("Setor 1: nome não definido", ShadowToast.getTextOfLatestToast());
        controle.pause().resume(); // sai da tela e volta: a planta é desenhada de novo
        shadowOf(Looper.getMainLooper()).idle();
        // After pause and resume the plan is the same 40-pixel-wide bitmap again.
        assertEquals(40, ((BitmapDrawable) planta.getDrawable()).getBitmap().getWidth());
        controle.pause();
    }

    @Test
    public void notificacaoVerPlantaAbreMemoriaELimpa() throws Exception {
        int loja = Apoio.cadastraCentral("Loja", "+5511977776666", "9999", 1); // a última central vista é outra
        DataSourceCentrais ds = Apoio.centrais();
        // Only Casa has memory set on sector 3, so only that sector should blink on the plan.
        ds.AtualizaCentralStt(id, "stt_mem_3", "Boolean", null, null, true);
        ds.close();
        new Notificacao().geraNotificacao(Apoio.contexto(), "Central Disparada", "Casa", "Setor 3", "", 1, 7, 1,
                false, false, false, "", id);
        new Notificacao().geraNotificacao(Apoio.contexto(), "Central Armada", "Loja", "Usuário 1", "", 1, 1, 1,
                false, false, false, "", loja); // depois, a notificação de outra central
        NotificationManager nm = (NotificationManager) Apoio.contexto().getSystemService(Context.NOTIFICATION_SERVICE);
        // The Casa notification is read back with id 7; the Loja one, generated after it, must not
        // change where its intents point.
        Notification casa = shadowOf(nm).getNotification(7);
        assertEquals(id, shadowOf(casa.contentIntent).getSavedIntent().getIntExtra("central_id", 0));
        // The Ver Planta action is the second one, index 1.
        Notification.Action verPlanta = casa.actions[1];
        assertEquals("Ver Planta", verPlanta.title.toString());

        Intent abre = shadowOf(verPlanta.actionIntent).getSavedIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, abre).setup().get();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // If no DISPARO intent was started, getNextStartedActivity gives null and the loop ends
        // with a NullPointerException instead of spinning.
        while (!"DISPARO".equals(intent.getAction())) {
            intent = shadowOf(login).getNextStartedActivity(); // antes vem o pedido de permissões do onStart
        }
        assertEquals(PlantaActivity.class.getName(), intent.getComponent().getClassName());
        // The plan opens for Casa, whose id the action carried, even though Loja was the central
        // seen last.
        assertEquals(id, intent.getIntExtra("central_id", 0));

        ActivityController<PlantaActivity> controle = Robolectric.buildActivity(PlantaActivity.class, intent).setup();
        PlantaActivity tela = controle.get();
        assertEquals("Memória de Disparo", texto(tela, R.id.toolbar_title));
        assertEquals(R.drawable.modelo_planta, recurso(tela.findViewById(R.id.imageViewPlanta))); // sem foto escolhida
        View s1 = tela.findViewById(R.id.frameS1);
        View s3 = tela.findViewById(R.id.frameS3);
        // Sector 3's visibility changes over time, so a single check could land while it is
        // hidden; the condition is handed to Apoio.espera instead.
        Apoio.espera(() -> s3.getVisibility() == View.VISIBLE); // só o setor disparado pisca
        assertTrue(s1.getVisibility() != View.VISIBLE);
        shadowOf(tela).clickMenuItem(R.id.limpar_mem_disp);
        // Clearing the memory asks for confirmation first; only after the positive button and an
        // idle looper does the L command go to Casa's number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TEL, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Senha:1234\nFunc:L\n", ultimoSms());
        controle.pause();
    }

    @Test
    public void infoComQrCodeEEstatisticas() throws Exception {
        DataSourceCentrais ds = Apoio.centrais();
        // From the decoded QR text, the fourth string is shown as IMEI and the eleventh as NS.
        ds.EditaCentral(id, "", "", "", "123456789012345", "", "", "", "", -1, "", "A1234567", "");
        ds.AtualizaCentralCount(id, "qtd_sms_ent", 4);
        ds.AtualizaCentralCount(id, "qtd_ev_3", 2);
        ds.close();

        Intent intent = new Intent(Apoio.contexto(), InfoCentralActivity.class).putExtra("central_id", id);
        ActivityController<InfoCentralActivity> controle = Robolectric.buildActivity(InfoCentralActivity.class, intent).setup();
        InfoCentralActivity tela = controle.get();
        assertEquals("FLEX-1080 GSM", texto(tela, R.id.editTextProduto));
        Bitmap qr = ((BitmapDrawable) ((ImageView) tela.findViewById(R.id.ivQrCodeCentral)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing reads the ARGB pixels back as luminance and decodes them; decode throws if the
        // image is not a readable QR code, so an unreadable image fails the test as well.
        String lido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("FLEX-1080 GSM\nIMEI:123456789012345\nNS:A1234567", lido);

        ((ViewGroup) tela.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        assertEquals("4", texto(tela, R.id.editTextQtd_sms_ent));
        assertEquals("2", texto(tela, R.id.editTextQtd_ev_3));
        controle.pause().resume(); // tela apagada e acesa antes de limpar
        shadowOf(tela).clickMenuItem(R.id.limpar_estatisticas);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the confirmation, both counters, seeded as 4 and 2, read "0".
        assertEquals("Estatísticas zeradas!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", texto(tela, R.id.editTextQtd_sms_ent));
        assertEquals("0", texto(tela, R.id.editTextQtd_ev_3));
    }
}
