/*
 * Small replacement for Espressif's Esptouch library (com.espressif.iot.esptouch):
 * told of each panel that answered, as it answers.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
