/*
 * Handles incoming SMS broadcasts by first passing the intent to RecebeSMS.trataSMS. When that
 * returns false, the message is treated as ordinary: the sender and text are read back from
 * RecebeSMS, written into the system SMS inbox and shown as a notification. The notification opens
 * the messaging app and offers an action to change the default SMS app. The inbox write and the
 * notification each catch their own failures, so a failed write still posts the notification.
 */
package ind.tem.temflex.mob.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ind.tem.temflex.mob.R;

public class NewSMSreceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "TEM FLEX MOB";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras(); //---get the SMS message passed in---

            RecebeSMS recebeSMS = new RecebeSMS();
            Boolean sms_valido = recebeSMS.trataSMS(context, intent, bundle);

            // False means trataSMS did not handle the message as a central message, so it is kept
            // and shown like a normal SMS.
            if (!sms_valido) {
                //Processa SMS comum
                String tel_origem = recebeSMS.getInstace().getTel_origem();
                String mensagem_sms = recebeSMS.getInstace().getMensagem_sms();
                Log.i(LOG_TAG, "SMS -> Tel: " + tel_origem);
                Log.i(LOG_TAG, "SMS -> Msg: " + mensagem_sms);

                //salvar SMS no BD de SMS do sistema
                try {
                    ContentValues values = new ContentValues();
                    values.put("address", tel_origem);
                    values.put("date", System.currentTimeMillis());
                    values.put("body", mensagem_sms);
                    // Below Android M the inbox is addressed by its literal content URI; from M on
                    // the Telephony constant is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
                    } else {
                        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
                    }
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "falha salvando SMS " + ex.getMessage());
                }

                //generate notification with: PendingIntent / Action / NotificationCompat.Builder
                try {
                    // Tapping the notification launches the activity that handles the messaging
                    // MIME type set below.
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN); //run MessagingApp
                    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The action asks the system to make com.android.mms the default SMS app
                    // again.
                    Intent intentAppDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intentAppDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "com.android.mms");
                    PendingIntent pIntentAppDefault = PendingIntent.getActivity(context, 0, intentAppDefault, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder notificacao = new NotificationCompat.Builder(context);
                    // Alerting is not limited to the first post, so each replacement notification
                    // alerts again.
                    notificacao.setOnlyAlertOnce(false); //alerta SOAR a cada notificação
                    notificacao.setAutoCancel(true); //fecha o alerta ao abrir
                    notificacao.setContentIntent(pIntent); //executa ao abrir o alerta

                    notificacao.setTicker(tel_origem + ": " + mensagem_sms);
                    notificacao.setContentTitle(tel_origem);
                    notificacao.setContentText(mensagem_sms);

                    notificacao.addAction(R.drawable.ic_sms_default, "Voltar para app SMS padrão", pIntentAppDefault);

                    notificacao.setSmallIcon(R.drawable.ic_sms_default);
                    notificacao.setPriority(NotificationCompat.PRIORITY_MAX);

                    // Lights, sound and vibration defaults are combined into one bit mask.
                    int defaults = 0;
                    defaults = defaults | Notification.DEFAULT_LIGHTS; //LED
                    defaults = defaults | Notification.DEFAULT_SOUND; //SOM
                    defaults = defaults | Notification.DEFAULT_VIBRATE; //VIBRA
                    notificacao.setDefaults(defaults);

                    NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id 99 means each new ordinary SMS replaces the previous
                    // notification instead of adding another.
                    notificationmanager.notify(99, notificacao.build());
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "falha gerando notificação SMS " + ex.getMessage());
                }
            }
        } catch(Exception e) {
            // Any failure outside the two inner blocks, including in trataSMS, is logged and the
            // broadcast is dropped.
            Log.e(LOG_TAG, "falha no SMS comum: " + e.getMessage());
        }
    }
}
