/*
 * Tests Wi-Fi provisioning of a central through the Esptouch screen, followed by its registration
 * on the IoT server. The central is played by loopback sockets: a UDP thread from centralUdp
 * records the credentials the app sends and can reply with MAC and IP, and a TCP listener on port
 * 1355 serves the central's identity lines. A MockWebServer answers the check. conectaWifi fakes a
 * connected Wi-Fi network and must run before the screen is set up or resumed, because the SSID
 * label and the confirm button reflect the state at that point. Dialogs advance through
 * positive-button clicks followed by idling the main looper.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.espressif.iot.esptouch.demo_activity.EsptouchActivity;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Configuração Wi-Fi da central (Esptouch) e cadastro dela pelo servidor IoT. */
@RunWith(RobolectricTestRunner.class)
public class CentralWifiTest {

    /**
     * Set as the fake network's BSSID and expected back as the second line of the credentials
     * payload.
     */
    private static final String BSSID = "11:22:33:44:55:66";

    @Test
    public void configuraCentralWifiEAdiciona() throws Exception {
        // Must come before the activity is built, because setup fills the SSID label asserted
        // below.
        conectaWifi();
        // UDP binds to an ephemeral port, which centralUdp publishes to the app. TCP uses fixed
        // port 1355, the same port the fourth test serves on for the CONFIG_WIFI_OK step.
        // try-with-resources closes all three, which ends the helper threads through an exception.
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             ServerSocket tcp = new ServerSocket(1355, 5, InetAddress.getLoopbackAddress());
             MockWebServer servidor = Apoio.servidor()) {
            // The reply gives MAC and IP as two newline-terminated lines, which the success dialog
            // shows and which are then passed on to the login screen.
            AtomicReference<String> credenciais = centralUdp(udp, "AABBCCDDEEFF\n127.0.0.1\n");
            // Serves a single connection: three "KEY:value" lines, then the socket closes.
            new Thread(() -> {
                try (Socket s = tcp.accept(); OutputStream out = s.getOutputStream()) {
                    out.write("TYPE:TEM FLEX WIFI\nNS:A1234567\nMAC:AABBCCDDEEFF\n".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // socket fechado ao fim do teste
                }
            }).start();
            // Only one reply is queued, for the check; its name "Casa da Ana" must reach the
            // registration form.
            servidor.enqueue(new MockResponse().setBody("{\"tag\":\"check\",\"success\":1,\"error\":0,"
                    + "\"device_id\":42,\"prod_id\":7,\"ver_fw\":\"2.10\",\"name\":\"Casa da Ana\"}"));

            EsptouchActivity tela = Robolectric.buildActivity(EsptouchActivity.class).setup().get();
            assertEquals("CasaAna", ((TextView) tela.findViewById(R.id.tvApSssidConnected)).getText().toString());
            ((EditText) tela.findViewById(R.id.edtApPassword)).setText("segredo12");
            confirma(tela);
            Apoio.espera(() -> "Configuração bem-sucedida!".equals(tituloDialogo()));
            // The payload is SSID, BSSID and password, each one ending in a newline.
            assertEquals("CasaAna\n" + BSSID + "\nsegredo12\n", credenciais.get());
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .contains("MAC WiFi: AABBCCDDEEFF\nIP atual: 127.0.0.1"));
            // Confirming the success dialog starts LoginActivity with the CONFIG_WIFI_OK action,
            // checked next.
            clicaSim();

            Intent configOk = shadowOf(tela).getNextStartedActivity();
            assertEquals("CONFIG_WIFI_OK", configOk.getAction());
            // Handling CONFIG_WIFI_OK makes LoginActivity contact the TCP listener. The "Central
            // WiFi" dialog then shows the NS and MAC it read.
            Robolectric.buildActivity(LoginActivity.class, configOk).setup();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // pedido de permissões
            Apoio.espera(() -> "Central WiFi".equals(tituloDialogo()));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .contains("NS:A1234567\nMAC:AABBCCDDEEFF"));
            clicaSim();

            // Polls because the check request and its reply run off the main thread; the started
            // registration activity marks the end of that work.
            Apoio.espera(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            RecordedRequest check = servidor.takeRequest();
            assertEquals("/devices", check.getPath());
            assertEquals("tag=check&ns=A1234567&mac=AABBCCDDEEFF&usr_key=0000000000000000", check.getBody().readUtf8());
            Intent cadastro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            CadastroCentralActivity nova = Robolectric.buildActivity(CadastroCentralActivity.class, cadastro).setup().get();
            assertEquals("FLEX-1080 WEB", ((TextView) nova.findViewById(R.id.textViewModeloCentral)).getText().toString());
            assertEquals("Casa da Ana", ((EditText) nova.findViewById(R.id.editTextNome)).getText().toString());
            assertEquals("A1234567", nova.getNS());
            assertEquals("AABBCCDDEEFF", nova.getIMEI());
        }
    }

    @Test
    public void semWifiNaoConfirmaESemRespostaFalha() throws Exception {
        // Built with no Wi-Fi faked, so the SSID label is empty and confirming is disabled.
        ActivityController<EsptouchActivity> controle = Robolectric.buildActivity(EsptouchActivity.class).setup();
        EsptouchActivity tela = controle.get();
        assertEquals("", ((TextView) tela.findViewById(R.id.tvApSssidConnected)).getText().toString());
        assertFalse(tela.findViewById(R.id.btnConfirm).isEnabled());

        conectaWifi();
        // Pausing and resuming makes the screen re-read the now-connected network; without it the
        // button stays disabled.
        controle.pause().resume();
        assertTrue(tela.findViewById(R.id.btnConfirm).isEnabled());
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // With a null reply the credentials are recorded but nothing answers, so configuration
            // must end in the failure dialog.
            AtomicReference<String> credenciais = centralUdp(udp, null);
            confirma(tela); // senha vazia segue como está
            Apoio.espera(() -> "Falha na Configuração da Rede!".equals(tituloDialogo()));
            // An empty password still produces its terminating newline, which leaves two newlines
            // at the end.
            assertEquals("CasaAna\n" + BSSID + "\n\n", credenciais.get());
        }
    }

    @Test
    public void saindoDaTelaDuranteConfiguracaoNaoMostraResultado() throws Exception {
        conectaWifi();
        ActivityController<EsptouchActivity> controle = Robolectric.buildActivity(EsptouchActivity.class).setup();
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            AtomicReference<String> credenciais = centralUdp(udp, null);
            confirma(controle.get());
            // Destroying the activity happens while the UDP exchange is still in flight.
            controle.pause().stop().destroy(); // o usuário sai enquanto a tarefa roda
            // The credentials prove the send happened, and zero active pool threads prove the
            // background work has finished and posted its result.
            Apoio.espera(() -> credenciais.get() != null
                    && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            // Runs whatever result the finished task posted. The latest dialog must still be the
            // step-3 progress title, so no result dialog was shown for the destroyed screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Configuração da Rede: 3/3", tituloDialogo());
        }
    }

    @Test
    public void centralQueFechaAntesDasTresLinhasNaoDerrubaALista() throws Exception {
        // The same fixed port the app contacts after CONFIG_WIFI_OK.
        try (ServerSocket tcp = new ServerSocket(1355, 5, InetAddress.getLoopbackAddress())) {
            AtomicBoolean fechou = new AtomicBoolean();
            new Thread(() -> {
                try (Socket s = tcp.accept()) {
                    // Sends only the type line and then half-closes, so the app sees end of stream
                    // before any NS or MAC line.
                    s.getOutputStream().write("TYPE:TEM FLEX WIFI\n".getBytes(StandardCharsets.UTF_8));
                    s.shutdownOutput();
                    // read returns -1 only once the app closes its side, so fechou marks that the
                    // app finished with the connection.
                    while (s.getInputStream().read() != -1) {
                        // até o app fechar a conexão
                    }
                    fechou.set(true);
                } catch (Exception e) {
                    // socket fechado ao fim do teste
                }
            }).start();
            // The intent is built by hand with the extras the success dialog would pass, skipping
            // the Esptouch steps.
            Intent configOk = new Intent(Apoio.contexto(), LoginActivity.class).setAction("CONFIG_WIFI_OK")
                    .putExtra("MAC", "AABBCCDDEEFF").putExtra("IP", "127.0.0.1");
            Robolectric.buildActivity(LoginActivity.class, configOk).setup();
            Apoio.espera(fechou::get);
            shadowOf(Looper.getMainLooper()).idle(); // a resposta incompleta chega à tela
            // The truncated reply must end without the "Central WiFi" dialog or any other dialog.
            assertNull(tituloDialogo());
        }
    }

    private static void conectaWifi() {
        // Both services are faked: WifiManager gets the SSID and BSSID, and ConnectivityManager
        // gets a TYPE_WIFI network in the CONNECTED state.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CasaAna");
        shadowOf(info).setBSSID(BSSID);
        shadowOf((WifiManager) Apoio.contexto().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) Apoio.contexto().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A central no loopback: guarda as credenciais recebidas e, se houver resposta, devolve MAC e IP. */
    private static AtomicReference<String> centralUdp(DatagramSocket udp, String resposta) {
        // The system property points the app's sender at this socket's ephemeral port. Each call
        // overwrites it for the whole JVM.
        System.setProperty("esptouch.target.port", String.valueOf(udp.getLocalPort()));
        AtomicReference<String> recebido = new AtomicReference<>();
        new Thread(() -> {
            try {
                // Loops until the socket is closed, which makes receive throw and ends the thread.
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[256], 256);
                    udp.receive(p);
                    // compareAndSet keeps only the first datagram, so repeated sends never
                    // overwrite the payload the test compares. Payloads longer than the 256-byte
                    // buffer would be cut off.
                    recebido.compareAndSet(null, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    if (resposta != null) {
                        byte[] b = resposta.getBytes(StandardCharsets.UTF_8);
                        // Every received datagram gets the reply, sent back to the sender's own
                        // address.
                        udp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                    }
                }
            } catch (Exception e) {
                // socket fechado ao fim do teste
            }
        }).start();
        return recebido;
    }

    /** Confirmar e "Avançar" nos passos 1/3 e 2/3. */
    private static void confirma(EsptouchActivity tela) {
        ((Button) tela.findViewById(R.id.btnConfirm)).performClick();
        clicaSim();
        clicaSim();
    }

    /** Botão positivo do último diálogo; o clique chega pelo looper principal. */
    private static void clicaSim() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tituloDialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet. String.valueOf turns the title
        // CharSequence into a String for equals comparisons.
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }
}
