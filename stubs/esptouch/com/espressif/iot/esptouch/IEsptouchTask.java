/*
 * Small replacement for Espressif's Esptouch library (com.espressif.iot.esptouch):
 * the task that hands the Wi-Fi credentials to the panels.
 */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {

    void setEsptouchListener(IEsptouchListener esptouchListener);

    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
