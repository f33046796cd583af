/*
 * Robolectric tests of the central panel in MainActivity. The first test registers two centrals
 * and writes a status row and counters for only one of them. It stores that central's id in the
 * "myPrefs" preferences, then checks the labels, icons and badges built from that data. It then
 * switches to the other central through the selection dialog and drives each drawer entry. The
 * second test opens the screen with central_id -1 and taps controls that depend on status data.
 * Everything the activity reads at setup (database rows and preferences) must be written before
 * buildActivity is called.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ind.tem.temflex.mob.sql.DataSourceCentrais;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PainelCentralTest {

    @Test
    public void mostraStatusTrocaDeCentralEUsaAGaveta() {
        Apoio.loga("ana@tem.ind", "segredo");
        int casa = Apoio.cadastraCentral("Casa", "+5511999990000", "1234", 1);
        int loja = Apoio.cadastraCentral("Loja", "+5511977776666", "5678", 1);
        // Ten flags per array: falhas is true at 1 and 3, bloqueados at 4, and memoria at 0 to 2.
        // That gives two, one and three set flags, which is why the failure, BYP and memory badges
        // expect "2", "1" and "3".
        Boolean[] falhas = new Boolean[10], bloqueados = new Boolean[10], memoria = new Boolean[10];
        for (int i = 0; i < 10; i++) {
            falhas[i] = i == 1 || i == 3;
            bloqueados[i] = i == 4;
            memoria[i] = i < 3;
        }
        DataSourceCentrais ds = new DataSourceCentrais(Apoio.contexto());
        ds.open(); // status e contadores como o SMS da central os grava (RecebeSMS)
        // Only casa gets a status row, so loja has none. That is why, after the switch, the panel
        // shows "Aguardando Evento", "nenhuma falha" and a hidden antenna icon.
        ds.AtualizaCentralStt_total(casa, 1, "Central Armada", 0, 2, "10/12/2026 08:00", true, falhas, bloqueados, memoria, false, false, 15);
        // 120 new events is more than the history badge shows in full, so the badge reads "+99"
        // and its image is visible. Loja has no count, so its badge image is hidden.
        ds.AtualizaCentralCount(casa, "qtd_novos_ev", 120);
        ds.close();
        // The central_id preference chooses which central the activity shows when it starts;
        // writing casa here makes "Casa" the first one displayed.
        Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("central_id", casa).apply();

        // setup() runs the create, start and resume steps, so the panel is already filled from the
        // seeded data when the assertions run.
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Casa", texto(tela, R.id.tvNomeCentral));
        assertEquals("Central Armada", texto(tela, R.id.tvSttCentral));
        assertEquals("Usuário 2", texto(tela, R.id.tvSttUsrSet));
        assertEquals(R.drawable.ic_ev_arme, icone(tela, R.id.icone_evento));
        assertEquals("possui falha", texto(tela, R.id.tvSttTbl));
        assertEquals(R.drawable.ic_tbl_on, icone(tela, R.id.icone_tbl));
        assertEquals("sirene acionada", texto(tela, R.id.tvSttSir));
        assertEquals(R.drawable.stat_ant_4, icone(tela, R.id.ivAnt));
        assertEquals("Última atualização: 10/12/2026 08:00", texto(tela, R.id.tvSttAtualizacao));
        assertEquals("2", texto(tela, R.id.tvBadgeFalhas));
        assertEquals("3", texto(tela, R.id.tvBadgeMem));
        assertEquals("1", texto(tela, R.id.tvBadgeBYP));
        assertEquals("+99", texto(tela, R.id.tvBadgeHistorico));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.imgBadgeHistorico).getVisibility());

        tela.findViewById(R.id.ivSelCentral).performClick(); // selecionar central
        AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 is checked because Casa is listed first, which makes item 1 Loja.
        assertEquals(0, lista.getListView().getCheckedItemPosition()); // marcada a central exibida
        shadowOf(lista).clickOnItem(1);
        assertEquals("Alternando exibição para a central:\nLoja", ShadowToast.getTextOfLatestToast());
        assertEquals("Loja", texto(tela, R.id.tvNomeCentral));
        assertEquals("Aguardando Evento", texto(tela, R.id.tvSttCentral));
        assertEquals("nenhuma falha", texto(tela, R.id.tvSttTbl));
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.ivAnt).getVisibility());
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.imgBadgeHistorico).getVisibility());
        // The selection is kept: the preference now holds loja's id instead of casa's.
        assertEquals(loja, Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("central_id", 0));

        ((EditText) tela.findViewById(R.id.etLoginSenha)).setText("segredo");
        tocaNaGaveta(tela, "Configurações");
        assertEquals(ConfigAppActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        tocaNaGaveta(tela, "Sobre");
        assertEquals("TEM Flex Mob", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tocaNaGaveta(tela, "Início");
        Intent inicio = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), inicio.getComponent().getClassName());
        // The flags are masked so that only the CLEAR_TOP bit is checked and any other flags on
        // the intent are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tocaNaGaveta(tela, "Sair");
        // "Sair" starts an intent whose action is "FINISH", and the activity itself is finishing.
        assertEquals("FINISH", shadowOf(tela).getNextStartedActivity().getAction());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void semCentralOsToquesNaoDerrubamATela() {
        Apoio.loga("ana@tem.ind", "segredo"); // nenhuma central cadastrada: o status não é carregado
        // A central_id extra of -1 opens the screen with no central selected.
        MainActivity tela = Robolectric.buildActivity(MainActivity.class,
                new Intent(Apoio.contexto(), MainActivity.class).putExtra("central_id", -1)).setup().get();
        tela.findViewById(R.id.rlUsrSet).performClick(); // campo fone do setor
        // With no status loaded, the memory button answers with an informational dialog; a crash
        // here would fail the test.
        tela.findViewById(R.id.btMem).performClick();
        assertEquals("Esta central não possui setor violado memorizado.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Opens the drawer, then finds the entry by its visible text inside nav_view and clicks it.
     */
    private static void tocaNaGaveta(MainActivity tela, String entrada) {
        ((DrawerLayout) tela.findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
        Apoio.texto(tela.findViewById(R.id.nav_view), entrada).performClick();
    }

    private static String texto(MainActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the ImageView's image was
     * created from, so icons are compared by resource id rather than by bitmap.
     */
    private static int icone(MainActivity tela, int id) {
        return shadowOf(((ImageView) tela.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
