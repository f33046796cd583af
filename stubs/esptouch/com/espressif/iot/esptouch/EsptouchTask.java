/*
 * Small replacement for Espressif's Esptouch library (com.espressif.iot.esptouch).
 * Instead of the real SmartConfig broadcast it sends the credentials as one UDP text
 * datagram "ssid\nbssid\npassword\n" (UTF-8), repeated every 500 ms, to
 * esptouch.target.host:esptouch.target.port (system properties, defaults 127.0.0.1:18266),
 * and collects each panel's answer datagram "mac\nip\n" (mac: 12 hex digits, no colons),
 * until the expected count of panels answered or esptouch.timeout.ms (default 58000) passed.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

    private final byte[] credenciais;
    private IEsptouchListener listener;
    private volatile boolean cancelled = false;
    private volatile DatagramSocket socket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        credenciais = (apSsid + "\n" + apBssid + "\n" + apPassword + "\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        listener = esptouchListener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        List<String> macs = new ArrayList<>();
        long fim = System.currentTimeMillis() + Long.getLong("esptouch.timeout.ms", 58000L);
        try {
            InetAddress host = InetAddress.getByName(System.getProperty("esptouch.target.host", "127.0.0.1"));
            int port = Integer.getInteger("esptouch.target.port", 18266);
            socket = new DatagramSocket();
            byte[] buf = new byte[256];
            long proximoEnvio = 0;
            while (!cancelled && results.size() < expectTaskResultCount && System.currentTimeMillis() < fim) {
                long agora = System.currentTimeMillis();
                if (agora >= proximoEnvio) {
                    socket.send(new DatagramPacket(credenciais, credenciais.length, host, port));
                    proximoEnvio = agora + 500;
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(proximoEnvio, fim) - agora));
                DatagramPacket resposta = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(resposta);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String[] linhas = new String(resposta.getData(), 0, resposta.getLength(), StandardCharsets.UTF_8).split("\n");
                if (linhas.length < 2 || macs.contains(linhas[0].trim())) continue;
                macs.add(linhas[0].trim());
                IEsptouchResult result = new Result(true, false, linhas[0].trim(), InetAddress.getByName(linhas[1].trim()));
                results.add(result);
                if (listener != null) listener.onEsptouchResultAdded(result);
            }
        } catch (IOException e) {
            // socket fechado por interrupt() ou falha de rede: devolve o que já chegou
        } finally {
            if (socket != null) socket.close();
        }
        if (results.isEmpty()) {
            results.add(new Result(false, cancelled, null, null));
        }
        return results;
    }

    @Override
    public void interrupt() {
        cancelled = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress inetAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress inetAddress) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return inetAddress;
        }
    }
}
