/*
 * Drives the account flows reached from the login screen's drawer entry "Conta" against a mock
 * HTTP server: creating, recovering, editing and upgrading an account, changing and mailing the
 * password, and deleting a local account. Each test queues canned JSON replies before clicking. It
 * then reads the recorded form posts back in arrival order and checks the toasts and the values
 * written to the "myPrefs" preferences. The helpers open the drawer, find "Conta" by its text and
 * pick an option from the list dialog that appears. They then build the registration screen from
 * the intent the login screen started. Every test starts from a fresh server and the same baseline
 * preferences set in prepara.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Conta do usuário pelo item "Conta" da gaveta do login e o servidor /users. */
@RunWith(RobolectricTestRunner.class)
public class ContaUsuarioTest {

    /**
     * Mock HTTP server that hands out queued replies in enqueue order; it is shut down after each
     * test so its port is released.
     */
    private MockWebServer servidor;
    /**
     * The same "myPrefs" store the app reads and writes, used both to seed state and to check what
     * a flow saved.
     */
    private SharedPreferences values;

    @Before
    public void prepara() throws Exception {
        // The screens' requests land on this server, as the path checks on recorded requests show.
        servidor = Apoio.servidor();
        values = Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // token já enviado nesta versão do app, sem menu animado nem pedido de app SMS padrão
        values.edit().putInt("appVersion", 31).putBoolean("Token_Server", true).putBoolean("animar_menu", false)
                .putBoolean("perguntar_temflex_como_sms_padrao", false).apply();
    }

    @After
    public void encerra() throws Exception {
        servidor.shutdown();
    }

    @Test
    public void criaContaEEntra() throws Exception {
        // A saved central gives the login list a row 0, which the end of this test clicks to
        // enter.
        Apoio.cadastraCentral("Casa", "+5511999990000", "1234", 1);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Returns only after the login screen has asked for RegistroUsuarioActivity, and the
        // screen is built from that same intent so it receives the same extras.
        RegistroUsuarioActivity registro = escolheNaConta(login.get(), "Criar uma nova conta");
        // Queued before the click because the reply must already be waiting when the post arrives;
        // user_id 12 here is what Login_user_id must hold afterwards.
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"register\",\"success\":\"1\",\"error\":\"0\",\"user_id\":12,"
                + "\"user_mobile_id\":34,\"user_name\":\"Maria Silva\",\"user_email\":\"maria@ex.com\",\"user_password\":\"segredo1\"}"));
        preenche(registro, "Maria Silva", "maria@ex.com", "segredo1", "segredo1");
        registro.findViewById(R.id.btRegister).performClick();
        // The screen finishes itself on success, so waiting for isFinishing keeps the request and
        // preference checks from running before the reply is handled.
        Apoio.espera(registro::isFinishing);

        // takeRequest returns requests in arrival order; here the register post is the only one.
        RecordedRequest pedido = servidor.takeRequest();
        Map<String, String> campos = Apoio.campos(pedido);
        assertEquals("/users", pedido.getPath());
        assertEquals("register", campos.get("tag"));
        assertEquals("Maria Silva", campos.get("name"));
        assertEquals("maria@ex.com", campos.get("email"));
        assertEquals("segredo1", campos.get("password"));
        assertEquals("Usuário registrado com sucesso!", ShadowToast.getTextOfLatestToast());
        // 12 comes straight from user_id in the queued reply, not from anything typed.
        assertEquals(12, values.getInt("Login_user_id", 0));
        assertEquals("Maria Silva", values.getString("Login_nome", ""));

        login.pause().resume(); // de volta ao login: e-mail e senha lembrados no cabeçalho
        ListView lista = login.get().findViewById(R.id.list);
        // Clicking row 0 works only with the remembered credentials in the header fields; with
        // them the login screen starts MainActivity.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Intent aberta = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), aberta.getComponent().getClassName());
    }

    @Test
    public void recusaCamposVaziosOuErradosEErroDoServidor() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistroUsuarioActivity registro = escolheNaConta(login, "Criar uma nova conta");
        View registrar = registro.findViewById(R.id.btRegister);

        // Empty e-mail is rejected on the device, and no request is sent.
        preenche(registro, "Maria Silva", "", "segredo1", "segredo1");
        registrar.performClick();
        assertEquals("Um ou mais campos estão vazios.", ShadowToast.getTextOfLatestToast());
        // Both password fields are filled but differ.
        preenche(registro, "Maria Silva", "maria@ex.com", "segredo1", "segredo2");
        registrar.performClick();
        assertEquals("A senha não confere.", ShadowToast.getTextOfLatestToast());
        // A three-letter name fails the five-character minimum even though every other field is
        // valid.
        preenche(registro, "Ana", "maria@ex.com", "segredo1", "segredo1");
        registrar.performClick();
        assertEquals("O nome deve conter pelo menos 5 caracteres", ShadowToast.getTextOfLatestToast());
        // None of the three rejections reached the server, so the request count is still zero.
        assertEquals(0, servidor.getRequestCount());

        // e-mail já cadastrado (erro 2): na nova conta o app só mostra a mensagem, sem recuperar
        servidor.enqueue(new MockResponse().setBody(
                "{\"tag\":\"register\",\"success\":\"0\",\"error\":\"2\",\"error_msg\":\"E-mail já cadastrado\"}"));
        preenche(registro, "Maria Silva", "maria@ex.com", "segredo1", "segredo1");
        registrar.performClick();
        // The toast is the server's error_msg prefixed with "Falha: "; waiting on its exact text
        // makes the next checks run after the reply was handled.
        Apoio.espera(() -> "Falha: E-mail já cadastrado".equals(ShadowToast.getTextOfLatestToast()));
        // On this error the screen stays open and only one request was made, unlike the upgrade
        // flow, where the same error code leads to a recovery post.
        assertFalse(registro.isFinishing());
        assertEquals(1, servidor.getRequestCount());
        // 0 is the getInt default, so no user id was saved.
        assertEquals(0, values.getInt("Login_user_id", 0));
    }

    @Test
    public void recuperaContaExistente() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistroUsuarioActivity registro = escolheNaConta(login, "Já possuo uma conta");
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"recovery\",\"success\":\"1\",\"error\":\"0\",\"user_id\":12,"
                + "\"user_mobile_id\":35,\"user_name\":\"Maria Silva\",\"user_email\":\"maria@ex.com\",\"user_password\":\"segredo1\"}"));
        // Only the e-mail and the first password are filled; the recovery option sends without a
        // name or confirmation.
        preenche(registro, "", "maria@ex.com", "segredo1", "");
        registro.findViewById(R.id.btRegister).performClick();
        Apoio.espera(registro::isFinishing);

        // The post carries the recovery tag with the e-mail and password, while the saved user id
        // and name are taken from the reply.
        Map<String, String> campos = Apoio.campos(servidor.takeRequest());
        assertEquals("recovery", campos.get("tag"));
        assertEquals("maria@ex.com", campos.get("email"));
        assertEquals("segredo1", campos.get("password"));
        assertEquals("Conta recuperada com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(12, values.getInt("Login_user_id", 0));
        assertEquals("Maria Silva", values.getString("Login_nome", ""));
    }

    @Test
    public void editaConta() throws Exception {
        // Stored credentials are in place before the screen is built, so the login screen starts
        // with them.
        Apoio.loga("ana@ex.com", "segredo1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The header fields are filled as a user would fill them before opening "Editar conta",
        // which must then show the stored e-mail.
        digitaLogin(login, "ana@ex.com", "segredo1");
        RegistroUsuarioActivity registro = escolheNaConta(login, "Editar conta");
        assertEquals("ana@ex.com", ((EditText) registro.findViewById(R.id.etEmail)).getText().toString());
        // The edit reply carries no user_id, so only the name and e-mail are checked in the
        // preferences afterwards.
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"edit\",\"success\":\"1\",\"error\":\"0\",\"user_mobile_id\":9,"
                + "\"user_name\":\"Ana Souza\",\"user_email\":\"ana.souza@ex.com\"}"));
        ((EditText) registro.findViewById(R.id.etNome)).setText("Ana Souza");
        ((EditText) registro.findViewById(R.id.etEmail)).setText("ana.souza@ex.com");
        registro.findViewById(R.id.btRegister).performClick();
        Apoio.espera(registro::isFinishing);

        Map<String, String> campos = Apoio.campos(servidor.takeRequest());
        assertEquals("edit", campos.get("tag"));
        assertEquals("Ana Souza", campos.get("name"));
        assertEquals("ana.souza@ex.com", campos.get("email"));
        assertEquals("Usuário editado com sucesso!", ShadowToast.getTextOfLatestToast());
        // The saved name and e-mail follow the reply's values, which here match what was typed.
        assertEquals("Ana Souza", values.getString("Login_nome", ""));
        assertEquals("ana.souza@ex.com", values.getString("Login_email", ""));
    }

    @Test
    public void atualizaContaPedidaNoLoginPelaRecuperacao() throws Exception {
        Apoio.loga("ana@ex.com", "segredo1");
        // With servidor_iot false, the login screen opens the "Atualização da conta" dialog as
        // soon as it is set up.
        values.edit().putBoolean("servidor_iot", false).apply(); // conta do servidor antigo
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Atualização da conta", shadowOf(aviso).getTitle().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog button on the main looper, where the registration
        // intent gets started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // FUNCAO 4 is the mode the upgrade path passes to the registration screen, which opens
        // with the stored password already filled in.
        assertEquals(4, intent.getIntExtra("FUNCAO", 0));
        RegistroUsuarioActivity registro = Robolectric.buildActivity(RegistroUsuarioActivity.class, intent).setup().get();
        assertEquals("segredo1", ((EditText) registro.findViewById(R.id.etSenha1)).getText().toString());
        ((EditText) registro.findViewById(R.id.etNome)).setText("Ana Souza"); // "Ana" tem menos de 5 letras

        // o e-mail já existe no novo servidor (erro 2): o app recupera a conta com a mesma senha
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"register\",\"success\":\"0\",\"error\":\"2\",\"error_msg\":\"existe\"}"));
        // The two replies are served in order: the register post gets error 2, and the follow-up
        // recovery post gets the success reply with user_id 40.
        servidor.enqueue(new MockResponse().setBody("{\"tag\":\"recovery\",\"success\":\"1\",\"error\":\"0\",\"user_id\":40,"
                + "\"user_mobile_id\":41,\"user_name\":\"Ana\",\"user_email\":\"ana@ex.com\",\"user_password\":\"segredo1\"}"));
        registro.findViewById(R.id.btRegister).performClick();
        Apoio.espera(registro::isFinishing);

        // Requests come back in arrival order, so the register post must precede the recovery
        // post.
        Map<String, String> registra = Apoio.campos(servidor.takeRequest());
        assertEquals("register", registra.get("tag"));
        assertEquals("Ana Souza", registra.get("name"));
        assertEquals("segredo1", registra.get("password"));
        Map<String, String> recupera = Apoio.campos(servidor.takeRequest());
        assertEquals("recovery", recupera.get("tag"));
        // After the recovery the account is marked as on the new server, and Login_user_id takes
        // the reply's 40.
        assertTrue(values.getBoolean("servidor_iot", false));
        assertEquals(40, values.getInt("Login_user_id", 0));
    }

    @Test
    public void alteraSenhaEEnviaPorEmail() throws Exception {
        Apoio.loga("ana@ex.com", "segredo1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        digitaLogin(login, "ana@ex.com", "segredo1");
        tocaConta(login);
        // Going by these tests' own clicks, item 1 of the account list is "Alterar senha", item 0
        // "Excluir conta" and item 2 "Recuperar senha".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Alterar senha
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds three EditText children in order: current password, new
        // password and confirmation.
        ViewGroup campos = (ViewGroup) shadowOf(dialogo).getView();
        ((EditText) campos.getChildAt(0)).setText("segredo1");
        ((EditText) campos.getChildAt(1)).setText("nova1234");
        ((EditText) campos.getChildAt(2)).setText("nova1234");
        servidor.enqueue(new MockResponse().setBody(
                "{\"tag\":\"change_pass\",\"success\":\"1\",\"error\":\"0\",\"user_password\":\"nova1234\"}"));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText senhaDoLogin = login.findViewById(R.id.etLoginSenha);
        Apoio.espera(() -> "nova1234".equals(senhaDoLogin.getText().toString())); // último passo da resposta
        assertEquals("Senha alterada com sucesso!", ShadowToast.getTextOfLatestToast());

        Map<String, String> troca = Apoio.campos(servidor.takeRequest());
        assertEquals("change_pass", troca.get("tag"));
        // This test never writes the user id "5", so it must already be present in the state
        // prepared before the screen opened.
        assertEquals("5", troca.get("id"));
        assertEquals("nova1234", troca.get("password"));
        // The new password from the reply is also saved to Login_senha.
        assertEquals("nova1234", values.getString("Login_senha", ""));

        tocaConta(login);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Recuperar senha
        servidor.enqueue(new MockResponse().setBody(
                "{\"tag\":\"send_pass\",\"success\":\"1\",\"error\":\"0\",\"user_email\":\"ana@ex.com\"}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast is fixed text, then a newline, then user_email from the reply.
        Apoio.espera(() -> "Senha enviada para o email\nana@ex.com".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> envio = Apoio.campos(servidor.takeRequest());
        assertEquals("send_pass", envio.get("tag"));
        // The same user id is sent with both the change post and the mail post.
        assertEquals("5", envio.get("id"));
    }

    @Test
    public void excluiContaLocal() throws Exception {
        // Login_local_account true marks an account kept only on the device, which is why deleting
        // it must send nothing.
        values.edit().putString("Login_nome", "Ana Local").putString("Login_email", "ana@ex.com").putString("Login_senha", "segredo1")
                .putInt("Login_user_id", 1).putBoolean("Login_local_account", true).putBoolean("login_lembrar_senha", true)
                .putBoolean("primeira_vez", false).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tocaConta(login);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Excluir conta
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion posted from the confirmation button finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Conta exlcuída!", ShadowToast.getTextOfLatestToast());
        // Deletion leaves the user id at -1 and the e-mail empty rather than removing the keys,
        // since the defaults passed here (0 and null) would show otherwise.
        assertEquals(-1, values.getInt("Login_user_id", 0));
        assertEquals("", values.getString("Login_email", null));
        assertFalse(values.getBoolean("Login_local_account", true));
        assertEquals("", ((EditText) login.findViewById(R.id.etLoginEmail)).getText().toString());
        // Deleting the local account made no HTTP call.
        assertEquals(0, servidor.getRequestCount());
    }

    /**
     * Types an e-mail and password into the login screen's header fields.
     */
    private static void digitaLogin(LoginActivity login, String email, String senha) {
        ((EditText) login.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etLoginSenha)).setText(senha);
    }

    /** Toca "Conta" na gaveta, escolhe a opção e abre a tela de registro que o login pediu. */
    private static RegistroUsuarioActivity escolheNaConta(LoginActivity login, String opcao) {
        // Opens the account option list dialog.
        tocaConta(login);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks each item whose text equals opcao; if none matches, no activity starts and the
        // intent checks below fail.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (opcao.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // getNextStartedActivity removes the intent it returns, so later calls see only newer
        // ones.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistroUsuarioActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent hands its extras, such as FUNCAO, to the new screen.
        return Robolectric.buildActivity(RegistroUsuarioActivity.class, intent).setup().get();
    }

    /**
     * Opens the drawer first, then searches the navigation view for "Conta"; the assertion fails
     * if no matching entry was found and clicked.
     */
    private static void tocaConta(LoginActivity login) {
        ((DrawerLayout) login.findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
        assertTrue(toca(login.findViewById(R.id.nav_view), "Conta"));
    }

    /**
     * Depth-first search for the first TextView whose text equals texto; it returns what
     * performClick reports and stops at that first match even when the result is false.
     */
    private static boolean toca(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (toca(((ViewGroup) v).getChildAt(i), texto)) {
                    return true;
                }
            }
        }
        // False when no view in this subtree carries the text.
        return false;
    }

    /**
     * Overwrites all four registration fields, so one screen can be reused for several submissions
     * without leftovers from an earlier attempt.
     */
    private static void preenche(RegistroUsuarioActivity tela, String nome, String email, String senha1, String senha2) {
        ((EditText) tela.findViewById(R.id.etNome)).setText(nome);
        ((EditText) tela.findViewById(R.id.etEmail)).setText(email);
        ((EditText) tela.findViewById(R.id.etSenha1)).setText(senha1);
        ((EditText) tela.findViewById(R.id.etSenha2)).setText(senha2);
    }
}
