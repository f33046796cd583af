/*
 * Stand-in for the TEM FLEX Wi-Fi panel (the alarm panel's Wi-Fi module), for running the app here.
 * Start: java stubs/wifi-panel/WifiPanel.java <ns> <mac> [udpPort]
 *   ns      serial number, e.g. A1234567 (a first letter 'B' makes the app pick product 8, else 7)
 *   mac     12 hex digits, no colons, e.g. AABBCCDDEEFF
 *   udpPort where it waits for the credentials, default 18266 (the Esptouch stand-in's esptouch.target.port)
 * UDP (127.0.0.1:udpPort): takes "ssid\nbssid\npassword\n" and answers the sender "mac\n127.0.0.1\n".
 * TCP (127.0.0.1:1355): to each connection writes "TYPE:TEM FLEX WIFI\nNS:<ns>\nMAC:<mac>\n" and closes,
 * the three lines LoginActivity reads after CONFIG_WIFI_OK.
 * Listens on loopback only. Stop it with Ctrl-C / kill.
 */

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class WifiPanel {

    public static void main(String[] args) throws Exception {
        final String ns = args[0];
        final String mac = args[1];
        int udpPort = args.length > 2 ? Integer.parseInt(args[2]) : 18266;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        final ServerSocket tcp = new ServerSocket(1355, 50, loopback);
        Thread tcpThread = new Thread(() -> {
            while (true) {
                try (Socket s = tcp.accept()) {
                    OutputStream out = s.getOutputStream();
                    out.write(("TYPE:TEM FLEX WIFI\nNS:" + ns + "\nMAC:" + mac + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    System.out.println("tcp 1355: sent NS and MAC to " + s.getRemoteSocketAddress());
                } catch (Exception e) {
                    System.out.println("tcp 1355: " + e);
                }
            }
        });
        tcpThread.setDaemon(true);
        tcpThread.start();

        DatagramSocket udp = new DatagramSocket(udpPort, loopback);
        System.out.println("wifi panel ns=" + ns + " mac=" + mac + " udp 127.0.0.1:" + udpPort + " tcp 127.0.0.1:1355");
        byte[] buf = new byte[512];
        byte[] answer = (mac + "\n127.0.0.1\n").getBytes(StandardCharsets.UTF_8);
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            udp.receive(p);
            String[] lines = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
            System.out.println("udp: credentials from " + p.getSocketAddress() + " ssid=[" + lines[0] + "] bssid=["
                    + (lines.length > 1 ? lines[1] : "") + "] password=[" + (lines.length > 2 ? lines[2] : "") + "]");
            udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
        }
    }
}
