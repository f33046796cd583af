package ind.tem.temflex.mob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Apoio comum dos testes: servidor IoT de teste, espera do looper, conta e central pelo próprio app. */
public final class Apoio {

    private Apoio() {
    }

    public static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    /** MockWebServer na porta que iot.base.url (pom.xml) aponta para o app. */
    public static MockWebServer servidor() throws Exception {
        MockWebServer servidor = new MockWebServer();
        servidor.start(new URL(System.getProperty("iot.base.url")).getPort());
        return servidor;
    }

    /** Roda o looper principal até a condição valer (respostas do okhttp chegam por outras threads). */
    public static void espera(Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condição não atingida");
    }

    /** Conta de usuário já gravada, como o registro no servidor a deixa. */
    public static void loga(String email, String senha) {
        contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putInt("Login_user_id", 5).putInt("Login_user_mobile_id", 9)
                .putString("Login_email", email).putString("Login_senha", senha)
                .putString("Login_nome", "Ana").putBoolean("servidor_iot", true)
                .putBoolean("primeira_vez", false).putBoolean("animar_menu", false)
                .putBoolean("perguntar_temflex_como_sms_padrao", false).apply();
    }

    /** Cadastra uma central SMS pela tela CadastroCentralActivity (FUNCAO 1, "criar"); devolve o id. */
    public static int cadastraCentral(String nome, String telefone, String senhaUsr, int prodId) {
        Intent intent = new Intent(contexto(), CadastroCentralActivity.class)
                .putExtra("FUNCAO", 1).putExtra("prod_id", prodId).putExtra("telefone", telefone);
        CadastroCentralActivity tela = Robolectric.buildActivity(CadastroCentralActivity.class, intent).setup().get();
        ((EditText) tela.findViewById(R.id.editTextNome)).setText(nome);
        ((EditText) tela.findViewById(R.id.editTextTel)).setText(telefone);
        ((EditText) tela.findViewById(R.id.editTextSenhaUsr)).setText(senhaUsr);
        shadowOf(tela).clickMenuItem(R.id.criar_central);
        return contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("central_id", 0);
    }
}
