package ind.tem.temflex.mob.push;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ind.tem.temflex.mob.sms.EnviaSMS;
import ind.tem.temflex.mob.sms.RecebeSMS;
import ind.tem.temflex.mob.util.DialogActivity;

import java.util.Map;

/**
 * Google Cloud Messaging (GCM) - Push Notification
 */
public class PushNotification extends FirebaseMessagingService {
    private static final String LOG_TAG = "TEM FLEX MOB";

    //Servidor> credenciais Firebase no servidor de Push
    private static final String GCM_PROJECT_NUMBER="YOUR_GCM_SENDER_ID";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();

        // Only messages whose sender contains the configured project number are parsed; messages
        // from any other sender are only logged.
        if (from.contains(GCM_PROJECT_NUMBER)) {
            // A missing data field calls toString on null, and a non-numeric value fails parseInt.
            // Either way control jumps to the catch below, which handles plain notifications.
            try {
                // tag is required. A message without a "tag" field always ends in the catch, even
                // when it carries valid event data.
                String tag = data.get("tag").toString();
                Log.i(LOG_TAG, "PUSHNOTIFICATION FROM TEM SERVER -> " +tag);
                Log.i(LOG_TAG, "-> DATA: " +data);

                //campo comum nos eventos Web
                Integer device_id = Integer.parseInt(data.get("device_id").toString());

                // contains, not equals: a tag holding several of these words is handled only by
                // the first match, checked in the order device_event, device_status,
                // gateway_event.
                if (tag.contains("device_event")) { //broadcast

                    //campos específicos de eventos
                    Integer evento_id = Integer.parseInt(data.get("evento_id").toString());
                    Integer evento_tipo = Integer.parseInt(data.get("evento_tipo").toString());
                    Integer cod_usr_set = Integer.parseInt(data.get("cod_usr_set").toString());
                    // All four event fields are mandatory; missing any one drops the whole event
                    // into the catch.
                    Integer cod_rf = Integer.parseInt(data.get("cod_rf").toString());

                    //verifica se device_id e evento_id são válidos
                    if ((device_id >= 1) && (evento_id >= 1)) {
                        //message.getData: {"tag"=>"device_event", "device_id"=>99, "evento_id"=>99, "evento_tipo"=>99, "cod_usr_set"=>99, "evento_time"=>999999}}

                        Long evento_time = Long.valueOf(0);
                        // evento_time is optional; without it the event is recorded with time 0.
                        try {
                            evento_time = Long.parseLong(data.get("evento_time").toString());
                        } catch (Exception e) {
                            //push without event_time
                            Log.e(LOG_TAG, "pushnotification: fail on evento_time");
                        }

                        Log.d(LOG_TAG, "push device_event: evento_id=" +evento_id +", evento_tipo=" +evento_tipo +", cod_usr_set=" +cod_usr_set +", cod_rf=" +cod_rf +", event_time=" + evento_time.toString());
                        RecebeSMS lancaEventos = new RecebeSMS();

                        //tratar os códigos de retorno de comandos
                        RecebeSMS.finalizaTimerRetorno(getApplicationContext()); //desliga o timer
                        lancaEventos.TrataTBL5e6_web(getApplicationContext(), device_id, evento_time);

                        //Eventos presenciais da central -> cod_rf-> caso não exista, apenas o cod_usr_set será registrado
                        if ((evento_id < 5) && ((evento_tipo == 2) || (evento_tipo == 3)) && (cod_rf > 0)) {
                            // This check runs before the 99 and 900 handling below. For events
                            // below 5 of type 2 or 3, a present RF code replaces the user code,
                            // e.g. cod_usr_set 7 and cod_rf 12 records 12.
                            cod_usr_set = cod_rf;
                        }

                        //Registra o disparo, para depois (tabela historico) filtrar o alarme pelo códido do dispositivo
                        if (evento_id == 3 && evento_tipo == 1) {
                            // Event 3 type 1 with an RF code records an extra entry before the
                            // main one. It uses type 2 when cod_usr_set is 99, otherwise type 3,
                            // and both carry cod_rf.
                            if (cod_usr_set == 99) {
                                if (cod_rf > 0)
                                    lancaEventos.LancaEventosPush(getApplicationContext(), device_id, evento_id, 2, cod_rf, evento_time);
                            } else {
                                if (cod_rf > 0)
                                    lancaEventos.LancaEventosPush(getApplicationContext(), device_id, evento_id, 3, cod_rf, evento_time);
                            }
                        }
                        // The remap to 900 must follow the extra entry above, since that branch
                        // tests for the raw 99.
                        if (cod_usr_set == 99)
                            cod_usr_set = 900; //GATEWAY
                        lancaEventos.LancaEventosPush(getApplicationContext(), device_id, evento_id, evento_tipo, cod_usr_set, evento_time);
                    } else {
                        Log.e(LOG_TAG, "Invalid device_event field!");
                    }
                } else if (tag.contains("device_status")) {
                    //campos específicos de status da central
                    String full_status = data.get("status").toString();
                    //verifica se o campo status está do tamanho correto
                    if ((full_status.length() >= 47) && (full_status.length() <= 48)) {
                        // Status is accepted only with a length of 47 or 48 characters.
                        RecebeSMS lancaEventos = new RecebeSMS();
                        //tratar os códigos de retorno de comandos
                        RecebeSMS.finalizaTimerRetorno(getApplicationContext()); //desliga o timer
                        // Status pushes carry no event time, so 0 is passed.
                        lancaEventos.TrataTBL5e6_web(getApplicationContext(), device_id, 0L);
                        lancaEventos.LancaStatusPush(getApplicationContext(), device_id, full_status);
                    } else {
                        Log.e(LOG_TAG, "Invalid device_status");
                    }
                } else if (tag.contains("gateway_event")) {
                    //eventos para o Gateway SMS
                    String pass = data.get("pass").toString();
                    // func goes unchanged to EnviaSMS as the command text. pass must be exactly 4
                    // characters.
                    String func = data.get("func").toString();
                    //verifica se o campo pass está do tamanho correto
                    if (pass.length() != 4) {
                        //message.getData: {"tag"=>"gateway_event", "device_id"=>99, "pass"=>"9999", "func"=>"*"}}
                        Log.e(LOG_TAG, "Invalid device_event field!");
                    } else {
                        // A positive device_id puts EnviaSMS in gateway mode: the central is
                        // looked up by web id and the password comes from this push.
                        EnviaSMS enviaSMS = new EnviaSMS();
                        enviaSMS.setWebDeviceId(device_id);
                        enviaSMS.setSenhaGateway(pass);
                        // 24 is the event id stored in history for this command.
                        enviaSMS.EnviaSMSfunc(getApplicationContext(), func, null, 24);
                    }
                } else {
                    Log.w(LOG_TAG, "unknon pushnotification event");
                }
            } catch (Exception e) {
                // Reached on any exception above, including messages with no data at all. Only
                // messages with a notification payload open the dialog.
                Log.w(LOG_TAG, "PUSH-NOTIFICATION FROM: TEM SERVER -> without TAG data");

                //Implementação para que o usuário possa interagir com mensagens simples via Push Server
                if (message.getNotification() != null) {
                    Log.d(LOG_TAG,"title: " +message.getNotification().getTitle());
                    Log.d(LOG_TAG,"tag: " +message.getNotification().getTag());
                    Log.d(LOG_TAG,"body: " +message.getNotification().getBody());

                    Intent dialogIntent = new Intent(this, DialogActivity.class);
                    // NEW_TASK is needed because a Service has no task of its own to start an
                    // activity in.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogIntent.putExtra("title", message.getNotification().getTitle());
                    dialogIntent.putExtra("tag", message.getNotification().getTag());
                    dialogIntent.putExtra("body", message.getNotification().getBody());
                    startActivity(dialogIntent);
                }
            }
        } else { //Push notification from another service (projeto)
            // Messages from other senders are logged and otherwise ignored.
            Log.w(LOG_TAG, "PUSH-NOTIFICATION FROM: " + from);
            Log.w(LOG_TAG, "data: " + data);
        }
    }
}
