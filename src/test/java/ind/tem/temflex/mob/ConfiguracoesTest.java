/*
 * Tests the naming and contact screens of a central and the app settings. Each test checks the
 * visible list rows, then the values stored once the activity pauses, then where those values show
 * up elsewhere: the main screen label, the next SMS command and its timeout alarm. @Before creates
 * the event table and one central, whose id every test uses. The Agenda provider takes the place
 * of the contacts provider in the contact test. Stored values are read only after
 * controle.pause(), since the screens write their changes when they pause.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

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
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.sql.Usr_set;

/** Nomes e contatos da central e configurações do aplicativo. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

    private int id;

    /** Agenda do Android (o provedor de contatos é do host): um contato, sem foto. */
    public static class Agenda extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] colunas, String selecao, String[] args, String ordem) {
            // The column set stays fixed, whatever projection the caller passes.
            MatrixCursor c = new MatrixCursor(new String[] {BaseColumns._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (selecao == null || !selecao.contains(ContactsContract.Data.MIMETYPE)) {
                c.addRow(new Object[] {7, "Maria", "+5511988887777"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: insert, delete and update change nothing and report no
         * result.
         */
        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selecao, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String selecao, String[] args) {
            return 0;
        }
    }

    @Before
    public void central() {
        // The event table must exist before the tests; the notifications tab lists these events,
        // with "Teste Periódico" at row 5.
        new DataSourceEventos(Apoio.contexto()).criaEventos();
        id = Apoio.cadastraCentral("Casa", "+5511999990000", "1234", 1);
    }

    private ActivityController<ConfigUsrSetActivity> abreNomes() {
        Intent intent = new Intent(Apoio.contexto(), ConfigUsrSetActivity.class)
                .putExtra("central_id", id).putExtra("central_nome", "Casa");
        // setup() runs the activity through resume, so the tabs and their fragment lists are
        // ready.
        return Robolectric.buildActivity(ConfigUsrSetActivity.class, intent).setup();
    }

    private static ListView lista(Fragment pagina) {
        // The pages come from the static getInstace() instances; each page's root view holds a
        // list with the platform list id.
        return pagina.getView().findViewById(android.R.id.list);
    }

    private static View linha(ListView lista, int pos) {
        // A null convertView builds a fresh row from the adapter's current data, so the row is
        // fetched again after each change instead of reusing an old view.
        return lista.getAdapter().getView(pos, null, lista);
    }

    private static void ociosa() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Usr_set gravado(int tipo, int cod) {
        // Opens and closes its own data source and returns the row for this central with the given
        // type and code.
        DataSourceUsr_set ds = new DataSourceUsr_set(Apoio.contexto());
        ds.open();
        Usr_set usr = ds.getUsr_set(id, tipo, cod);
        ds.close();
        return usr;
    }

    @Test
    public void renomeiaNasCincoAbasEApareceNaTelaDaCentral() {
        ActivityController<ConfigUsrSetActivity> controle = abreNomes();
        ViewGroup abas = controle.get().findViewById(R.id.tabLayout);
        Fragment[] paginas = {ConfigUsuarioFragment.getInstace(), ConfigSetorFragment.getInstace(),
                ConfigCRFragment.getInstace(), ConfigSSFFragment.getInstace(), ConfigPGMFragment.getInstace()};
        String[] nomes = {"Ana", "Sala", "Chaveiro", "Janela", "Portão"};
        for (int aba = 0; aba < 5; aba++) {
            abas.getChildAt(aba).performClick();
            ListView lista = lista(paginas[aba]);
            // Clicks position 1, with id 1, which opens the rename dialog whose view is the
            // EditText.
            lista.performItemClick(linha(lista, 1), 1, 1);
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialogo).getView()).setText(nomes[aba]);
            dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ociosa();
            assertEquals(nomes[aba], ((TextView) linha(lista, 1).findViewById(R.id.tvNomeAtribuido)).getText().toString());
        }
        // Pausing writes the names to the database and shows the toast asserted next.
        controle.pause();
        assertEquals("Nomes editados com sucesso!", ShadowToast.getTextOfLatestToast());
        int[] tipos = {0, 1, 2, 3, 6}; // usuário 1; setor, CR, SSF e PGM 2
        for (int i = 0; i < 5; i++) {
            assertEquals(nomes[i], gravado(tipos[i], i == 0 ? 1 : 2).getNome_atribuido());
        }

        // a central disparou pelo setor 2: a tela da central mostra o nome dado
        DataSourceCentrais ds = Apoio.centrais();
        ds.AtualizaCentralStt_web(id, 3, "Central Disparada", 1, 2, "agora");
        ds.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Sala", ((TextView) main.findViewById(R.id.tvUsrSet_Atribuido)).getText().toString());
    }

    @Test
    public void associaChamaEDesassociaContato() {
        // Registers Agenda under the contacts authority so that the app's contact queries reach
        // it.
        Robolectric.buildContentProvider(Agenda.class).create(ContactsContract.AUTHORITY);
        ActivityController<ConfigUsrSetActivity> controle = abreNomes();
        ConfigUsrSetActivity tela = controle.get();
        ListView lista = lista(ConfigUsuarioFragment.getInstace());

        linha(lista, 1).findViewById(R.id.ivContact).performClick();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pedido.getAction());
        // Id 7 in the picked URI matches the id of Agenda's single row.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        // The name is read from Agenda's row, so "Maria" appears on the row at once.
        assertEquals("Maria", ((TextView) linha(lista, 1).findViewById(R.id.tvNomeAtribuido)).getText().toString());

        linha(lista, 1).findViewById(R.id.ivContact).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Chamar Contato
        Intent chamada = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, chamada.getAction());
        // The dialed number is the one in Agenda's row.
        assertEquals("tel:+5511988887777", chamada.getDataString());
        controle.pause();
        // The contact id is written to the database only by the pause above.
        assertEquals(7, (int) gravado(0, 1).getUsr_contact_id());

        // Resuming again before clearing lets the next pause write the cleared state.
        controle.resume();
        linha(lista, 1).findViewById(R.id.ivContact).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Limpar Associação
        assertEquals("nome não definido", ((TextView) linha(lista, 1).findViewById(R.id.tvNomeAtribuido)).getText().toString());
        controle.pause();
        // Clearing the association stores -1 as the contact id.
        assertEquals(-1, (int) gravado(0, 1).getUsr_contact_id());
    }

    @Test
    public void configuracoesGravadasEUsadasNoComando() {
        ActivityController<ConfigAppActivity> controle = Robolectric.buildActivity(ConfigAppActivity.class).setup();
        ConfigAppActivity tela = controle.get();
        ((NumberPicker) tela.findViewById(R.id.numberPickerTpRetorno)).setValue(45);
        // Enables return to another phone; the number typed next becomes the Tel line of later
        // commands.
        tela.findViewById(R.id.checkBoxTelRetSMS).performClick();
        ((EditText) tela.findViewById(R.id.editTextTelRetSms)).setText("+5511977776666");
        tela.findViewById(R.id.checkBoxAnimarMenu).performClick(); // estava marcado

        // aba de notificações: passa a notificar o teste periódico (evento 6)
        ((ViewGroup) tela.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        ListView lista = lista(ConfigAppNotificacoesFragment.getInstace());
        View teste = linha(lista, 5);
        assertEquals("Teste Periódico", ((TextView) teste.findViewById(R.id.tvDescricaoEv)).getText().toString());
        teste.findViewById(R.id.cbNotificarEv).performClick();
        // One pause saves both the preferences and the event's notify flag.
        controle.pause();
        assertEquals("Configuração salva!", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = tela.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        assertEquals(45, prefs.getInt("tempo_limite_retorno_sms", 0));
        assertFalse(prefs.getBoolean("animar_menu", true));
        DataSourceEventos eventos = new DataSourceEventos(tela);
        eventos.open();
        assertEquals(1, (int) eventos.getEvento(6).getNotificar());
        eventos.close();

        // o próximo comando leva o telefone de retorno e espera 45 s pela resposta
        PgmActivity pgm = Robolectric.buildActivity(PgmActivity.class).setup().get();
        pgm.findViewById(R.id.btLigarPgm1).performClick();
        // The central's password 1234 from @Before appears in the Senha line, and the return
        // number comes from the settings just saved.
        assertEquals("Tel:\"+5511977776666\"\nSenha:1234\nFunc:PGM1-L\n",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        AlarmManager alarmes = (AlarmManager) pgm.getSystemService(Context.ALARM_SERVICE);
        // The trigger time is set when the command is sent, 45000 ms ahead. The few milliseconds
        // that pass before this line leave the remaining time just under 45000, for example 44988.
        long espera = shadowOf(alarmes).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(espera > 44000 && espera <= 45000);
    }
}
