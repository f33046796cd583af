/*
 * Handles a broadcast carrying central_id and ct_eventos. It builds a short text saying a web
 * message arrived, with either a status-update line or an event-count line, and passes it to
 * RecebeSMS.UpdateCounters with 1 as the last argument. A central_id of 0, which is also the
 * default when the extra is missing, is only logged.
 */
package ind.tem.temflex.mob.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimerEventoWEB extends BroadcastReceiver {
    private static final String LOG_TAG = "TEM FLEX MOB";

    @Override
    public void onReceive(Context context, Intent intent) {

        Integer central_id = intent.getIntExtra("central_id",0);
        Integer ct_eventos = intent.getIntExtra("ct_eventos",0);
        String frase_msg;

        if (central_id == 0) {
            Log.e(LOG_TAG,"TimerEventoWEB: central não localizada - central_id = "+central_id.toString());
        } else {
            frase_msg = "Mensagem WEB Recebida!\n";

            // Picks singular or plural: 0 gives "Atualização de Status.", 1 gives "1 novo
            // evento.", and 3 gives "3 novos eventos.".
            if (ct_eventos == 0) {
                frase_msg += "Atualização de Status.";
            } else if (ct_eventos == 1) {
                frase_msg += "1 novo evento.";
            } else {
                frase_msg += ct_eventos + " novos eventos.";
            }

            RecebeSMS atualizaCentral = new RecebeSMS();
            atualizaCentral.UpdateCounters(context, central_id, frase_msg, 1);
        }


    }

}
