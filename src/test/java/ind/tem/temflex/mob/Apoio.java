package ind.tem.temflex.mob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.sql.Historico;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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
        // The port comes from the iot.base.url system property. A missing property makes the URL
        // constructor throw.
        servidor.start(new URL(System.getProperty("iot.base.url")).getPort());
        return servidor;
    }

    /** Campos do formulário (FormBody) que o app postou. */
    public static Map<String, String> campos(RecordedRequest pedido) throws Exception {
        Map<String, String> campos = new HashMap<>();
        // readUtf8 consumes the recorded body, so it can be read only once. An empty body or a
        // pair without '=' throws, because chaveValor[1] is missing.
        for (String par : pedido.getBody().readUtf8().split("&")) {
            String[] chaveValor = par.split("=", 2);
            campos.put(URLDecoder.decode(chaveValor[0], "UTF-8"), URLDecoder.decode(chaveValor[1], "UTF-8"));
        }
        return campos;
    }

    /** Roda o looper principal até a condição valer (respostas do okhttp chegam por outras threads). */
    public static void espera(Callable<Boolean> condicao) throws Exception {
        // Runs about 200 × 25 ms, roughly 5 s. The looper is idled before each check so callbacks
        // posted from okhttp threads have run.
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
        // Ids 5 and 9 are the ones the tests expect as user_id and user_mobile_id in posted forms.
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
        // Reads back the central_id preference written on creation. 0 means nothing was saved.
        return contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("central_id", 0);
    }

    /** Responde cada pedido com a resposta do primeiro trecho contido no corpo (pares trecho, json); senão success 1 com a tag do pedido. */
    public static void responde(MockWebServer servidor, final String... trechoEResposta) {
        servidor.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest pedido) {
                // Reads a clone so that takeRequest callers and campos still see the full body.
                String corpo = pedido.getBody().clone().readUtf8();
                // Pairs are tried in order and the first contained trecho wins, so put the more
                // specific trechos first.
                for (int i = 0; i < trechoEResposta.length; i += 2) {
                    if (corpo.contains(trechoEResposta[i])) {
                        return new MockResponse().setBody(trechoEResposta[i + 1]);
                    }
                }
                // Echoes the text after a leading "tag=" up to the first '&'. For example,
                // "tag=get_x&a=1" gives "get_x". If the body does not start with "tag=", the whole
                // body is used.
                return new MockResponse().setBody("{\"tag\":\"" + corpo.replaceAll("^tag=([^&]*).*", "$1")
                        + "\",\"success\":1,\"error\":0}");
            }
        });
    }

    /** O TextView visível com este texto sob a view (linha da gaveta, botão, rótulo), ou null. */
    public static TextView texto(View v, String texto) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Depth-first search that returns the first match in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView achado = texto(((ViewGroup) v).getChildAt(i), texto);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** Abre o app pela primeira vez como o host (LoginActivity enche a tabela eventos) e o deixa em segundo plano. */
    public static void primeiraAbertura() {
        contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("animar_menu", false).apply();
        // pause() leaves the activity created and started but not resumed.
        Robolectric.buildActivity(LoginActivity.class).setup().pause();
    }

    /** Banco das centrais aberto (centrais, central_stt, central_count). */
    public static DataSourceCentrais centrais() {
        // The caller must close it.
        DataSourceCentrais ds = new DataSourceCentrais(contexto());
        ds.open();
        return ds;
    }

    /** Histórico da central, do mais novo ao mais antigo, como a tela de histórico o lê. */
    public static List<Historico> historico(int centralId) {
        DataSourceHistorico ds = new DataSourceHistorico(contexto());
        ds.open();
        List<Historico> lista = ds.getAllHistorico(centralId, false, false);
        ds.close();
        return lista;
    }

    /** Entrega um SMS como o host entrega ao app de SMS padrão (SMS_DELIVER). */
    public static void entregaSMS(String de, String texto) {
        contexto().sendBroadcast(intentSMS(Telephony.Sms.Intents.SMS_DELIVER_ACTION, de, texto));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Intent de SMS do host: "pdus" (SMS-DELIVER GSM 7 bits, partes de até 160 caracteres) e "format". */
    public static Intent intentSMS(String acao, String de, String texto) {
        // Ceiling division: 161 characters give two parts of 160 and 1. Empty text gives an empty
        // pdus array.
        int partes = (texto.length() + 159) / 160;
        Object[] pdus = new Object[partes];
        for (int i = 0; i < partes; i++) {
            pdus[i] = pdu(de, texto.substring(i * 160, Math.min(texto.length(), (i + 1) * 160)));
        }
        return new Intent(acao).putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    /**
     * Builds one SMS-DELIVER PDU. de must contain only digits and an optional '+'.
     */
    private static byte[] pdu(String de, String texto) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String num = de.replace("+", "");
        b.write(0); // sem SMSC
        b.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes.
        b.write(num.length());
        // 0x91 marks an international number, used only when de started with '+'.
        b.write(de.startsWith("+") ? 0x91 : 0x81);
        // Digits are stored swapped in pairs, and an odd count is padded with F. For example,
        // "12345" becomes 0x21 0x43 0xF5.
        for (int i = 0; i < num.length(); i += 2) {
            int alto = i + 1 < num.length() ? num.charAt(i + 1) - '0' : 0xF;
            b.write(alto << 4 | (num.charAt(i) - '0'));
        }
        b.write(0); // PID
        b.write(0); // DCS: alfabeto GSM 7 bits
        b.write(new byte[] {0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00}, 0, 7); // 2025-01-11 12:34:56
        // The user data length counts characters (septets), not bytes.
        b.write(texto.length());
        int acc = 0;
        int bits = 0;
        for (char c : texto.toCharArray()) {
            // Only '$' and '@' are remapped. Every other character is packed by its own code, so
            // it must be one whose code matches the 7-bit alphabet.
            acc |= (c == '$' ? 0x02 : c == '@' ? 0x00 : c) << bits;
            // Packs 7 bits per character, low bits first, and emits each full byte. For example, 8
            // characters make 56 bits, which is 7 bytes.
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                b.write(acc & 0xFF);
            }
        }
        // Writes the last partial byte.
        if (bits > 0) {
            b.write(acc);
        }
        return b.toByteArray();
    }
}
