/*
 * Sends one command to an alarm central, either as an SMS or through the HTTP client, then records
 * it and starts a reply timeout. EnviaSMSfunc loads the central from the local database and picks
 * the channel from the central's product data. It then writes a history row, raises the outgoing
 * and new-event counters, and schedules TimerRetornoSMS. Calling setWebDeviceId with a positive id
 * before EnviaSMSfunc switches to gateway mode, where the central is found by its web device id
 * and the password comes from setSenhaGateway. The aguardando_sms preference blocks a second
 * app-mode SMS while a reply is pending.
 */
package ind.tem.temflex.mob.sms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ind.tem.temflex.mob.MainActivity;
import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.util.HTTPClient;
import ind.tem.temflex.mob.util.Notificacao;

import java.util.Calendar;

public class EnviaSMS {
    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * A positive value set here makes EnviaSMSfunc run in gateway mode; the default -1 keeps app
     * mode, where the central comes from the central_id preference.
     */
    private Integer web_device_id = -1; //ID do equipamento na tabela devices do WebServer
    /**
     * Used as the central's user password only in gateway mode; app mode takes the password from
     * the stored central.
     */
    private String senhaGateway;
    /**
     * Set by each EnviaSMSfunc call and then read for the phone, product and web fields.
     */
    private Centrais central_atual;

    public void setWebDeviceId(Integer device_id) {
        web_device_id = device_id;
    }

    public void setSenhaGateway(String senhaGat) {
        senhaGateway = senhaGat;
    }

    /**
     * evento_id is stored in the history row; msgToast is shown after an app-mode SMS and is read
     * only in that case.
     */
    public void EnviaSMSfunc(Context context, String comando, String msgToast, Integer evento_id) {
        SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        String activity_atual = "";
        String tel_central = "";
        String senha_usr_central = "";
        String mac_imei = null;
        String ns = null;
        String usr_key = null;
        Integer central_id = -1;
        Boolean Gateway = false;
        Boolean CentralWEB = false;

        // Gateway mode is decided once, here, from the field; for example, after
        // setWebDeviceId(12) every later step takes the gateway branch.
        if (web_device_id > 0)
            Gateway = true;

        DataSourceCentrais datasourceCentrais = new DataSourceCentrais(context);
        datasourceCentrais.open();

        //consulta dados da central
        try {
            if (Gateway) {
                central_atual = datasourceCentrais.getCentralWeb(web_device_id);
                central_id = central_atual.getId();
                senha_usr_central = senhaGateway;
            } else { //obtem a central do banco local
                central_id = values.getInt("central_id", -1);
                // Zero, a negative value or the -1 default for a missing preference means no
                // central is selected, so nothing is sent and the database is closed before
                // returning.
                if (central_id < 1) {
                    Log.w(LOG_TAG, "falha impossível enviar SMS para central_id = " + central_id);
                    datasourceCentrais.close();
                    return;
                }
                central_atual = datasourceCentrais.getCentral(central_id);
                senha_usr_central = central_atual.getSenha_usr();
            }
        } catch (Exception e) {
           // Any failure to load the central, in either mode, closes the database and sends
           // nothing.
           Log.e(LOG_TAG, "falha ao carregar os dados da central: central_id = " + central_id);
           datasourceCentrais.close();
           return;
        }

        //Montando informações da central
        tel_central = central_atual.getTelefone();

        // A central uses the HTTP channel only when its product name lacks GSM, it is not an SMS
        // gateway, its web product id is above 2 and it has a web device id; for example, product
        // id 3 with device id 10 qualifies, while product id 2 falls back to SMS.
        if (!central_atual.getProduto().contains("GSM")) {
            if (!central_atual.getGateway_sms()) {
                if ((central_atual.getWeb_prod_id() > 2) && (central_atual.getWeb_device_id() > 0)) {
                    CentralWEB = true;
                    mac_imei = central_atual.getImei();
                    ns = central_atual.getNS();
                    usr_key = central_atual.getWeb_usr_key();
                }
            }
        }

        //verifica a opção para SMS: central SMS e nova tarefa
        if (!Gateway && !CentralWEB && values.getBoolean("aguardando_sms", false)) {
            // Reached only for an app-mode SMS central while aguardando_sms is still true, so the
            // user is told to wait and nothing is sent; gateway and HTTP sends skip this block.
            Notificacao alerta = new Notificacao();
            alerta.mostraAlerta(context,
                                0,
                                "Não é possível enviar este comando agora!\n" +
                                "Aguarde o retorno do comando enviado anteriormente.");
            datasourceCentrais.close();
            return;
        }

        //Verifica o necessário para o comando
        if ( (central_id > 0) &&
                (!senha_usr_central.isEmpty()) &&
                (
                    (CentralWEB) && (!mac_imei.isEmpty()) && (!ns.isEmpty()) ||
                    (!CentralWEB) && (!tel_central.isEmpty())
                )
            ){


            // The guard above groups as (web central with a nonempty IMEI and serial) or (SMS
            // central with a nonempty phone), because && binds before ||, so a web central needs
            // no phone number.
            if (!CentralWEB) {
                //Envia o comando por SMS
                try {
                    // Get the default instance of SmsManager
                    SmsManager smsManager = SmsManager.getDefault();
                    // With password 1234 and command * the text is Senha:1234, a newline, Func:*,
                    // and a newline.
                    String comando_sms = "Senha:" + senha_usr_central + "\n" + "Func:" + comando + "\n";

                    //Envio dos comandos a partir do modo Aplicativo (não Gateway)
                    if (!Gateway && values.getBoolean("retorno_sms_outro_tel", false)) {
                        //Adiciona os comando de envio de retorno do teste via SMS para outro número
                        String telefone_retorno_sms = values.getString("telefone_retorno_sms", "");
                        // An empty stored return number leaves the text unchanged; otherwise a Tel
                        // line with the quoted number is placed first.
                        if (telefone_retorno_sms.length() > 0) {
                            comando_sms = "Tel:\"" + telefone_retorno_sms + "\"\n" + comando_sms;
                        }
                    }

                    //Send a text based SMS
                    smsManager.sendTextMessage(tel_central, null, comando_sms, null, null);

                    // Gateway calls pass no toast text, and the Gateway test comes first, so that
                    // text is never read for them.
                    if (!Gateway && !msgToast.isEmpty())
                        Toast.makeText(context, msgToast, Toast.LENGTH_SHORT).show();

                    Log.i(LOG_TAG, "SMS enviado para " + tel_central);
                    Log.i(LOG_TAG, "Func:" + comando);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao enviar SMS");
                }
            } else { //CentralWEB - via HTTP JSON API
                try {
                    HTTPClient httpClient = new HTTPClient();

                    // A central without a web user key is sent an empty key.
                    if (usr_key == null)
                        usr_key = "";

                    httpClient.SendCommand(context, mac_imei, ns, usr_key, senha_usr_central, comando);
                    Log.i(LOG_TAG, "Comando enviado para a central via HTTP");
                    Log.i(LOG_TAG, "Func: " + comando);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao enviar comando HTTP");
                }
            }

            //Registra o envio no histórico de eventos
            DataSourceHistorico datasourceHistorico = new DataSourceHistorico(context);
            datasourceHistorico.open();
            try {
                // The two history rows differ only in the fifth argument: 3 for app sends and 0
                // for gateway sends.
                if (!Gateway)
                    datasourceHistorico.InserirHistorico(
                            central_id,
                            1,
                            evento_id, //evento_id (registros próprios)
                            4,
                            3,
                            "",
                            0l);
                else
                    datasourceHistorico.InserirHistorico(
                            central_id,
                            1,
                            evento_id, //evento_id (registros próprios)
                            4,
                            0,
                            "",
                            0l);
            } catch (Exception e) {
                Log.e(LOG_TAG, "falha no registro do evento na tabela historico - envio de SMS");
            }
            datasourceHistorico.close();

            //Registra novo evento na central_count
            CentralCount central_count;
            try {
                // The outgoing-event counter is a read-then-write of the stored value plus one;
                // for example, 7 becomes 8.
                central_count = datasourceCentrais.getCentralCount(central_id);
                Integer qtd_ev_sai = central_count.getQtd_ev_sai() + 1;
                datasourceCentrais.AtualizaCentralCount(central_id,"qtd_ev_sai",qtd_ev_sai);
            } catch (Exception e) {
                Log.e(LOG_TAG, "falha na tabela [central_cont] / registro do contador de eventos de saída (sms)");
                // If the counter row cannot be read or written, the method stops here, so no
                // new-event count and no reply timer follow.
                datasourceCentrais.close();
                return;
            }

            activity_atual = values.getString("Activity", "");
            // Unread counters grow only when the user is not already on the history screen; both
            // the per-central qtd_novos_ev, taken from the same snapshot, and the global
            // contador_novos_eventos preference go up by one.
            if (!activity_atual.equals("HistoricoActivity")) {
                try {
                    Integer qtd_novos_eventos = central_count.getQtd_novos_ev() + 1;
                    datasourceCentrais.AtualizaCentralCount(central_id,"qtd_novos_ev",qtd_novos_eventos);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha na tabela [central_cont] / registro do contador de novos eventos");
                }

                //Contador de mensagens para cartão de alertas de novos eventos
                Integer qtd_total_eventos = values.getInt("contador_novos_eventos", 0) + 1;
                values.edit().putInt("contador_novos_eventos", qtd_total_eventos).apply();

                //Informa a chegada do SMS / target no onReceive
                if (!Gateway && activity_atual.equals("MainActivity")) { //atualiza os status das centrais / grid
                    // Only app-mode sends refresh the main screen's central grid, and only while
                    // that screen is the recorded current activity.
                    MainActivity.getInstace().MontaStatusCentral();
                }
            }

            //tempo limite de espera pelo retorno do comando
            int tp_limite = values.getInt("tempo_limite_retorno_sms", 40);
            // Later checks override earlier ones, so a gateway send uses the gateway limit even if
            // the central is also a web central (default 60 s); SMS and web sends default to 40 s.
            if (CentralWEB)
                tp_limite = values.getInt("tempo_limite_retorno_web", 40);
            if (Gateway)
                tp_limite = values.getInt("tempo_limite_retorno_gat", 60);

            // A limit of zero or less sends the command without setting aguardando_sms or
            // scheduling a timeout.
            if (tp_limite > 0) {
                //exibe o progressBar -> está no modo SMS, uma nova tarefa está sendo executada
                values.edit().putBoolean("aguardando_sms", true).apply();

                try {
                    Activity act = null;
                    if (context instanceof Activity)
                        act = (Activity) context;
                    // Only an Activity context holds the progress bar; any failure to find or show
                    // it is logged, and the timer is still scheduled.
                    ProgressBar progressBarSMS = (ProgressBar) act.findViewById(R.id.progressBarSMS);
                    progressBarSMS.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "impossível exibir progressBar");
                }

                //Inicia a contagem. Tempo para chegar o SMS de comando recebido (feedback)
                Intent alarmIntent = new Intent(context, TimerRetornoSMS.class);
                alarmIntent.putExtra("central_id", central_id);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                // TimerRetornoSMS, so the newest central_id replaces the extra, and setting an
                // alarm with the same PendingIntent replaces any pending one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The alarm fires tp_limite seconds from now, for example 60 s for a gateway send
                // with the default setting, and wakes the device if needed.
                calendar.add(Calendar.SECOND, tp_limite);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            // Missing data is shown as a toast in app mode, while gateway mode logs the ids and
            // web fields instead.
            if (!Gateway)
                Toast.makeText(context, "Falha no envio da mensagem!\nFaltam informações da central cadastrada.", Toast.LENGTH_LONG).show();
            else {
                Log.e(LOG_TAG, "EnviaSMS fail: Faltam informações da central cadastrada. central_id: " + central_id.toString());
                Log.i(LOG_TAG, "web_device_id: "+ web_device_id.toString());
                Log.i(LOG_TAG, "mac/ime: "+ mac_imei +", ns: "+ ns +", usr_key: "+ usr_key);
            }
        }
        // Closed here on every path that reaches the end; each early return closes the database
        // itself.
        datasourceCentrais.close();
    }
}
