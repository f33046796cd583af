/*
 * Receives an incoming broadcast and hands its extras to RecebeSMS.trataSMS. When that call
 * reports the message as valid, the receiver aborts the ordered broadcast so that receivers of
 * lower priority never see it.
 */
package ind.tem.temflex.mob.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OldSMSreceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        RecebeSMS recebeSMS = new RecebeSMS();
        Boolean sms_valido;

        sms_valido = recebeSMS.trataSMS(context, intent, bundle);
        if (sms_valido) {
            this.abortBroadcast();
        }

    }


}
