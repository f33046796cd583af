/*
 * Exercises the login screen's list of centrals: the first-launch contents of the list, toolbar
 * and drawer, the ending of timer threads on pause, entering a central only with the right
 * password, and deleting a web-registered central. The deletion test first creates the central
 * through CadastroCentralActivity against a mock server and adds a history row. It then removes
 * the central from the login list and checks that no table keeps rows for its id and that a delete
 * post reaches /push_user. Only that test starts a server, so teardown shuts it down only when it
 * is set.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ind.tem.temflex.mob.sql.DataSourceEventos;
import ind.tem.temflex.mob.sql.DataSourceHistorico;

import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaCentraisTest {

    /**
     * Stays null in tests that make no HTTP calls.
     */
    private MockWebServer servidor;

    @After
    public void paraServidor() throws Exception {
        if (servidor != null) {
            servidor.shutdown();
        }
    }

    @Test
    public void abreListaDeCentraisNaPrimeiraVez() {
        // One central is saved, so the list must show exactly one row.
        Apoio.cadastraCentral("Casa", "+5511999990000", "1234", 2);
        // Launched with a launcher intent, as a first start from the home screen would be.
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ListView lista = tela.findViewById(R.id.list);
        assertEquals(1, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Casa", ((TextView) linha.findViewById(R.id.tvNomeCentral)).getText().toString());
        assertEquals("SMS", ((TextView) linha.findViewById(R.id.tvModeloCentral)).getText().toString());
        assertEquals("Aguardando Evento", ((TextView) linha.findViewById(R.id.tvSttCentral)).getText().toString());
        assertTrue(tela.findViewById(R.id.toolbar).isShown());
        assertTrue(tela.findViewById(R.id.float_button).isShown());
        assertTrue(tela.findViewById(R.id.ivBanner).isShown());
        // The version text includes a trailing space.
        assertEquals("v05.31 ", ((TextView) tela.findViewById(R.id.tvVersao)).getText().toString());

        ((DrawerLayout) tela.findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
        View gaveta = tela.findViewById(R.id.nav_view);
        assertEquals("Nome do Usuário", ((TextView) gaveta.findViewById(R.id.tvLoginNome)).getText().toString());
        for (String entrada : new String[]{"Nova Central", "Conta", "Configurações", "Configurar Central WiFi", "Sobre", "Sair"}) {
            assertNotNull(entrada, Apoio.texto(gaveta, entrada));
        }
        // "Selecionar Central" must be absent from this drawer.
        assertNull(Apoio.texto(gaveta, "Selecionar Central"));
        DataSourceEventos eventos = new DataSourceEventos(tela);
        eventos.open();
        // More than 20 event rows must already exist in the database after the first start.
        assertTrue(eventos.getListaEventos().size() > 20);
        eventos.close();
    }

    @Test
    public void pausaParaOsTimersDoBannerEDaGaveta() throws Exception {
        // Snapshot of the live threads, so that only timers started by this activity are checked.
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(LoginActivity.class).setup().pause().resume().pause(); // animar_menu padrão: ligado
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-N"; each new one gets up to 2 seconds to
            // end after the last pause.
            if (t.getName().startsWith("Timer-") && !antes.contains(t)) {
                t.join(2000);
                assertFalse(t.getName(), t.isAlive());
            }
        }
    }

    @Test
    public void entraNaCentralTocadaSoComLoginCerto() {
        Apoio.loga("ana@tem.ind", "segredo");
        Apoio.cadastraCentral("Casa", "+5511999990000", "1234", 1);
        // The id returned for the second central is what row 1 must pass as central_id.
        int loja = Apoio.cadastraCentral("Loja", "+5511977776666", "5678", 1);
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListView lista = tela.findViewById(R.id.list);
        EditText senha = tela.findViewById(R.id.etLoginSenha);
        assertEquals("ana@tem.ind", ((EditText) tela.findViewById(R.id.etLoginEmail)).getText().toString());
        senha.setText("errada");
        // Clears the intents from setup, so the null check below sees only what the wrong-password
        // click started.
        shadowOf(tela).clearNextStartedActivities();
        // Row 1 is the second central saved, "Loja".
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        assertEquals("Login Inválido!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());

        senha.setText("segredo");
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(loja, aberta.getIntExtra("central_id", 0));
    }

    @Test
    public void excluiCentralWebComTodasAsLinhas() throws Exception {
        servidor = Apoio.servidor();
        Apoio.responde(servidor);
        Apoio.loga("ana@tem.ind", "segredo");
        Apoio.cadastraCentral("Casa", "+5511999990000", "1234", 1);
        // The device_id 12 given here is what the later delete post must carry.
        Intent doServidor = new Intent(Apoio.contexto(), CadastroCentralActivity.class).putExtra("FUNCAO", 1)
                .putExtra("prod_id", 7).putExtra("mac_imei", "AABBCCDDEEFF").putExtra("ns", "A1234567")
                .putExtra("usr_key", "0000000000000000").putExtra("device_id", 12).putExtra("name", "Loja")
                .putExtra("ver_fw", "1.00"); // como HTTPClient.CheckDevice abre o cadastro
        CadastroCentralActivity cadastro = Robolectric.buildActivity(CadastroCentralActivity.class, doServidor).setup().get();
        ((EditText) cadastro.findViewById(R.id.editTextSenhaUsr)).setText("5678");
        shadowOf(cadastro).clearNextStartedActivities();
        shadowOf(cadastro).clickMenuItem(R.id.criar_central);
        // The central id this screen saved to preferences, read right after the create click; the
        // history row and the table checks use it.
        int loja = Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("central_id", 0);
        // Waits until the creation flow starts its next screen before the database is touched.
        Apoio.espera(() -> shadowOf(cadastro).peekNextStartedActivity() != null);
        DataSourceHistorico historico = new DataSourceHistorico(Apoio.contexto());
        historico.open();
        // Adds a history row for the new central, so the deletion must also clear historico.
        historico.InserirHistorico(loja, 1, 17, 4, 3, "", 0L);
        historico.close();

        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.etLoginSenha)).setText("segredo");
        ListView lista = tela.findViewById(R.id.list);
        // Two rows: the central saved first and the one just created.
        assertEquals(2, lista.getAdapter().getCount());
        // A long click on row 1 opens the options dialog, where item 1 is "Excluir central".
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(1, null, lista), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Excluir central
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Central excluída com sucesso!", ShadowToast.getTextOfLatestToast());
        // Each table is counted for the deleted id through CadastroCentralTest.conta, and every
        // count must be zero.
        for (String tabela : new String[]{"centrais", "central_stt", "central_count", "central_pos_set", "usr_set", "historico"}) {
            assertEquals(tabela, 0, CadastroCentralTest.conta(tabela, loja));
        }
        // The other central, whose id is one less, keeps its row.
        assertEquals(1, CadastroCentralTest.conta("centrais", loja - 1));
        assertEquals(1, lista.getAdapter().getCount());
        RecordedRequest pedido;
        // takeRequest blocks until a request arrives, and earlier posts from the creation are
        // skipped until one body starts with tag=del. clone() reads a copy so the body can be read
        // again below.
        do {
            pedido = servidor.takeRequest();
        } while (!pedido.getBody().clone().readUtf8().startsWith("tag=del"));
        assertEquals("/push_user", pedido.getPath());
        // The full form body of the delete post: the device_id given at creation and
        // user_mobile_id 9.
        assertEquals("tag=del&device_id=12&user_mobile_id=9", pedido.getBody().clone().readUtf8());
    }
}
