/*
 * Runs the whole web-central registration flow under Robolectric, from the add-central menu on the
 * login screen to the registered central in the list. Each activity is built from the intent the
 * one before it started. The shared `servidor` mock HTTP server answers the check request, and the
 * test reads back every request body it received. Validation is checked twice: first for the
 * empty-field error and for a MAC the server rejects, then for the scanned MAC it accepts. The
 * test ends on the stored central record, which it finds through the `central_id` preference.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.DataSourceCentrais;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CentralWebTest {

    private MockWebServer servidor;

    @After
    public void paraServidor() throws Exception {
        // A test that fails before it creates the server leaves this null.
        if (servidor != null) {
            servidor.shutdown();
        }
    }

    @Test
    public void cadastraCentralWebPeloQrCode() throws Exception {
        servidor = Apoio.servidor();
        // The successful reply carries device_id 12 and name "Loja", which the registration screen
        // and the stored record must show later. The error reply's message is the text the failure
        // toast must echo for the unknown MAC.
        Apoio.responde(servidor,
                "mac=AABBCCDDEEFF", "{\"tag\":\"check\",\"success\":1,\"error\":0,\"device_id\":12,\"prod_id\":7,\"ver_fw\":\"1.00\",\"name\":\"Loja\"}",
                "tag=check", "{\"tag\":\"check\",\"success\":0,\"error\":1,\"error_msg\":\"Central não localizada no servidor.\"}");
        Apoio.loga("ana@tem.ind", "segredo");
        Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("login_lembrar_senha", true).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.float_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6); // FLEX-1080 WEB
        Intent pedido = shadowOf(login).getNextStartedActivity();
        assertEquals(CentralWebActivity.class.getName(), pedido.getComponent().getClassName());
        CentralWebActivity web = Robolectric.buildActivity(CentralWebActivity.class, pedido).setup().get();
        EditText mac = web.findViewById(R.id.editTextMac), ns = web.findViewById(R.id.editTextNS);

        web.findViewById(R.id.llMenuValidar).performClick(); // campos vazios
        // The empty-field check shows this dialog on the device itself, before any request goes
        // out.
        assertEquals("Informe o código MAC do módulo WEB da central!\n(12 dígitos)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        mac.setText("112233445566"); // central que o servidor não conhece
        ns.setText("B7654321");
        ((EditText) web.findViewById(R.id.editTextWebKey)).setText("0000000000000000");
        web.findViewById(R.id.llMenuValidar).performClick();
        // The check reply arrives asynchronously, so the test polls for the toast instead of
        // asserting on it at once.
        Apoio.espera(() -> "Falha: Central não localizada no servidor.".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(web.getApplication()).checkActivities(true); // como o aparelho: só abre atividade declarada
        web.findViewById(R.id.llMenuQRCode).performClick(); // leitura da etiqueta pelo leitor do zxing
        // Switched off again right away, so that the later starts in the flow are recorded whether
        // or not they resolve.
        shadowOf(web.getApplication()).checkActivities(false);
        // The test plays the scanner itself: it captures the started intent and feeds back a
        // SCAN_RESULT extra.
        ShadowActivity.IntentForResult leitor = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", leitor.intent.getAction());
        // The label has a model line, a "MAC:" line and an "NS:" line, and the screen must copy
        // only the values after those prefixes into the two fields.
        shadowOf(web).receiveResult(leitor.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "FLEX-1080 WEB\nMAC:AABBCCDDEEFF\nNS:A1234567"));
        assertEquals("AABBCCDDEEFF", mac.getText().toString());
        assertEquals("A1234567", ns.getText().toString());
        shadowOf(web).clearNextStartedActivities(); // o leitor e o pedido de permissões do onStart
        web.findViewById(R.id.llMenuValidar).performClick();
        // A started activity is the sign that the check succeeded, since the failed check only
        // showed a toast.
        Apoio.espera(() -> shadowOf(web).peekNextStartedActivity() != null);
        RecordedRequest check;
        // takeRequest blocks until a request arrives. The loop drains earlier requests, such as
        // the rejected check for 112233445566, until it finds the one carrying the scanned MAC.
        do {
            check = servidor.takeRequest();
        } while (!check.getBody().clone().readUtf8().contains("mac=AABBCCDDEEFF"));
        assertEquals("/devices", check.getPath());
        // The key is still the sixteen zeros typed before the scan, which shows that the scan
        // replaced only MAC and NS.
        assertEquals("tag=check&ns=A1234567&mac=AABBCCDDEEFF&usr_key=0000000000000000", check.getBody().clone().readUtf8());

        CadastroCentralActivity cadastro = Robolectric.buildActivity(CadastroCentralActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        assertEquals("Loja", ((EditText) cadastro.findViewById(R.id.editTextNome)).getText().toString());
        assertEquals("0000000000000000", ((EditText) cadastro.findViewById(R.id.editTextWebKey)).getText().toString());
        ((EditText) cadastro.findViewById(R.id.editTextSenhaUsr)).setText("5678");
        // Clears the intents queued during setup, so that the next peek sees only the start that
        // follows creating the central.
        shadowOf(cadastro).clearNextStartedActivities();
        shadowOf(cadastro).clickMenuItem(R.id.criar_central);
        Apoio.espera(() -> shadowOf(cadastro).peekNextStartedActivity() != null);
        RecordedRequest push = servidor.takeRequest();
        assertEquals("/push_user", push.getPath());
        // device_id 12 is the value the check reply returned.
        assertEquals("tag=add&device_id=12&user_mobile_id=9", push.getBody().clone().readUtf8());
        Intent volta = shadowOf(cadastro).getNextStartedActivity();
        assertEquals("CAD_CENTRAL_OK", volta.getAction());

        LoginActivity lista = Robolectric.buildActivity(LoginActivity.class, volta).setup().get();
        ListView linhas = lista.findViewById(R.id.list);
        // A null convertView makes the adapter inflate a fresh row for position 0 from its current
        // data.
        View linha = linhas.getAdapter().getView(0, null, linhas);
        assertEquals("Loja", ((TextView) linha.findViewById(R.id.tvNomeCentral)).getText().toString());
        assertEquals("WEB", ((TextView) linha.findViewById(R.id.tvModeloCentral)).getText().toString());
        DataSourceCentrais ds = new DataSourceCentrais(lista);
        ds.open();
        // The central_id preference points at the central that was just created; 0 is only the
        // fallback when the key is absent.
        Centrais central = ds.getCentral(Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("central_id", 0));
        ds.close();
        assertEquals("AABBCCDDEEFF", central.getImei());
        assertEquals(12, (int) central.getWeb_device_id());
        assertTrue(central.getWeb_push());
    }
}
