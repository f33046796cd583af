/*
 * Works as a watchdog for communication with each central. startTimerComunicacao schedules a
 * one-shot wake-up alarm, and when it fires, onReceive records the timeout. It writes a history
 * row, sets the stt_tbl_5 flag and raises qtd_tbl_5. Unless the history screen is open, it also
 * raises the unread counters in central_count and in the "myPrefs" preferences. It ends with a
 * Toast when the app is open, or a notification carrying the central's name when it is not. The
 * "myPrefs" keys "Activity", "status_aplicacao" and "contador_novos_eventos" are the state it
 * shares with the rest of the app.
 */
package ind.tem.temflex.mob.sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import ind.tem.temflex.mob.MainActivity;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.util.Diversos;
import ind.tem.temflex.mob.util.Notificacao;

import java.util.Calendar;

public class TimerComunicacao extends BroadcastReceiver {
    private static final String LOG_TAG = "TEM FLEX MOB";
    /**
     * Set only in the notification branch of onReceive, and read only within that same call.
     */
    private Centrais central_atual;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra yields 0, and that 0 goes unchecked into every database call below.
        Integer central_id = intent.getIntExtra("central_id",0);
        SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

        Log.w(LOG_TAG,"Estouro do tempo limite para receber alguma mensagem da central. central_id = "+central_id);

        // ----------------------------------------------
        // registra o evento na tabela de historico.
        // ----------------------------------------------
        DataSourceHistorico datasourceHistorico = new DataSourceHistorico(context);
        datasourceHistorico.open();
        try {
            // A failed insert is only logged, so the status and counter steps below still run.
            datasourceHistorico.InserirHistorico(central_id,0,11,5, 5,"",0L);
        } catch (Exception emsg) {
            Log.e(LOG_TAG, "falha no registro do evento na tabela historico -> TimerComunicacao");
        }
        datasourceHistorico.close();

        // --------------------------------------------------------------------
        // apenas sinaliza que há uma mensagem de TBL5 na tabela central_stt
        // --------------------------------------------------------------------
        DataSourceCentrais dataSourceCentrais = new DataSourceCentrais(context);
        // This handle stays open through every later step, including the name lookup in the
        // notification branch, until the close near the end.
        dataSourceCentrais.open();
        try {
            // Only the boolean flag is written; if this throws, the error is logged and counting
            // still goes on.
            dataSourceCentrais.AtualizaCentralStt(central_id,"stt_tbl_5","Boolean",null,null,true);
        } catch (Exception emsg) {
            Log.e(LOG_TAG, "falha ao registrar TBL 5 em central_stt -> TimerComunicacao");
        }

        // ------------------------------------------
        // conta a quantidade de mensagens de TBL5
        // ------------------------------------------
        try {
            // Read, add one, write back: a stored qtd_tbl_5 of 3 becomes 4. If the stored value is
            // null, the ++ unboxing throws, the catch logs it, and the count stays as it was.
            CentralCount centralCount = dataSourceCentrais.getCentralCount(central_id);
            Integer qtd_tbl_5 = centralCount.getQtd_tbl(5);
            qtd_tbl_5++;
            dataSourceCentrais.AtualizaCentralCount(central_id,"qtd_tbl_5",qtd_tbl_5);
        } catch (Exception emsg) {
            Log.e(LOG_TAG, "falha ao registrar TBL 5em central_count -> TimerComunicacao");
        }

        // ---------------------------------------------------------
        // conta os eventos recebidos se a activity atual não é a de
        // histórico.
        // ---------------------------------------------------------
        String activity_atual = values.getString("Activity", "");
        // The "" default keeps equals from ever seeing null; while the history screen is in front,
        // neither unread counter is raised.
        if (!activity_atual.equals("HistoricoActivity")) {
            // -------------------------------------------------------------
            // registra quais eventos recebidos ainda não foram abertos
            // -------------------------------------------------------------
            try {
                CentralCount centralCount = dataSourceCentrais.getCentralCount(central_id);
                Integer qtd_novos_eventos = centralCount.getQtd_novos_ev();
                qtd_novos_eventos++;
                dataSourceCentrais.AtualizaCentralCount(central_id, "qtd_novos_ev", qtd_novos_eventos);
            } catch (Exception emsg) {
                Log.e(LOG_TAG, "falha na tabela [central_cont] / registro do contador de novos eventos");
            }

            // --------------------------------------------
            // conta os eventos ocultos e os coloca em cache
            // --------------------------------------------
            Integer qtd_total_eventos = values.getInt("contador_novos_eventos", 0);
            qtd_total_eventos++;
            // This app-wide cached count is not split by central, so 2 becomes 3 whichever central
            // timed out; apply writes it asynchronously.
            values.edit().putInt("contador_novos_eventos", qtd_total_eventos).apply();

            if (activity_atual.equals("MainActivity")) {
                // Refreshes the main screen through its static instance, so the status it shows
                // includes the counters just raised.
                MainActivity.getInstace().MontaStatusCentral();
            }
        }

        // ----------------------------------------------
        // Se aplicativo está em aberto já mostra o aviso
        // ----------------------------------------------
        if(values.getBoolean("status_aplicacao", false)) {
            // atualiza as telas
            Diversos.atualiza_telas(context);

            // Only runs when "status_aplicacao" is true; atualiza_telas is called first, so open
            // screens already hold the new data when the Toast appears.
            Toast.makeText(context, "Falha. Estouro do tempo limite para receber comunicação da central.", Toast.LENGTH_SHORT).show();
        } else {
            // ---------------------------------------
            // identifica o nome da central atual
            // ---------------------------------------
            central_atual = dataSourceCentrais.getCentral(central_id);
            // The central is looked up only on this path, because only the notification needs its
            // name.
            String nome_central = central_atual.getNome();

            // -----------
            // Notificar
            // -----------
            Notificacao notificacao = new Notificacao();
            // The central name goes in as the second text and central_id as the last argument.
            notificacao.geraNotificacao(context,"Falha na Central",nome_central, "Sem comunicação!","",0,0,0,true,true,true,"",central_id);
        }

        // Reached on both branches, after the name lookup has used the open connection.
        dataSourceCentrais.close();

    }

    /**
     * tempo_limite is in hours; zero or a negative value schedules nothing, and a null value
     * throws when unboxed in the comparison.
     */
    public static void startTimerComunicacao(Context context, Integer central_id, Integer tempo_limite) {
        if (tempo_limite > 0) {
            Intent alarmIntent = new Intent(context, TimerComunicacao.class);
            alarmIntent.putExtra("central_id", central_id);
            // Using central_id as the request code gives each central its own PendingIntent.
            // Calling again for the same central reuses it with FLAG_UPDATE_CURRENT, and the new
            // alarm replaces the pending one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, central_id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // For example, a tempo_limite of 2 started at 10:00 brings the alarm to 12:00, and the
            // five extra minutes below move it to 12:05.
            calendar.add(Calendar.HOUR, tempo_limite);
            // aguarda cinco minutos a mais para verificar se houve estouro de tempo
            calendar.add(Calendar.MINUTE, 5);
            // RTC_WAKEUP wakes the device at wall-clock time; on newer Android versions set is
            // inexact, so delivery can come somewhat later.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
