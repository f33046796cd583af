/*
 * Small replacement for Espressif's Esptouch library (com.espressif.iot.esptouch):
 * one panel's answer (its MAC as 12 hex digits, its IP), or a failed/cancelled run.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

    boolean isSuc();

    boolean isCancelled();

    String getBssid();

    InetAddress getInetAddress();
}
