/*
 * Runs when the wait for a central's reply message expires. It records the timeout the same way as
 * the communication watchdog: a history row, the stt_tbl_6 flag, a raised qtd_tbl_6 and, unless
 * the history screen is open, raised unread counters in central_count and "myPrefs". It then
 * clears "aguardando_sms" in the shared preferences, ending the waiting state. Unlike the
 * communication watchdog, it raises no system notification; the user only sees a Toast when
 * "status_aplicacao" shows the app is open.
 */
package ind.tem.temflex.mob.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import ind.tem.temflex.mob.MainActivity;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.util.Diversos;

public class TimerRetornoSMS extends BroadcastReceiver {
    private static final String LOG_TAG = "TEM FLEX MOB";

    @Override
    public void onReceive(Context context, Intent intent) {

        // ----------------------------------------------------------------------------
        // Registra o estouro do tempo limite para aguardar a mensagem de retorno
        // da central e avisa o usuário.
        // -------------------------------------------------------------
        Log.w(LOG_TAG,"Estouro do tempo limite para receber mensagem de retorno da central.");

        // A missing extra yields 0, which goes unchecked into the database calls below.
        Integer central_id = intent.getIntExtra("central_id",0);
        SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

        // ----------------------------------------------
        // registra o evento na tabela de historico.
        // ----------------------------------------------
        DataSourceHistorico datasourceHistorico = new DataSourceHistorico(context);
        datasourceHistorico.open();
        try {
            // The history insert differs from the communication timeout only in its last code
            // number; a failure here is logged and the remaining steps still run.
            datasourceHistorico.InserirHistorico(central_id,0,11,5,6,"",0L);
        } catch (Exception emsg) {
            Log.e(LOG_TAG, "falha no registro do evento na tabela historico -> TimerRetornoSMS");
        }
        datasourceHistorico.close();

        // --------------------------------------------------------------------
        // apenas sinaliza que há uma mensagem de TBL6 na tabela central_stt
        // --------------------------------------------------------------------
        DataSourceCentrais dataSourceCentrais = new DataSourceCentrais(context);
        // Kept open through the counter steps and closed only after the unread counters.
        dataSourceCentrais.open();
        try {
            // Only the boolean flag for table 6 is written; an exception is logged and counting
            // continues.
            dataSourceCentrais.AtualizaCentralStt(central_id,"stt_tbl_6","Boolean",null,null,true);
        } catch (Exception emsg) {
            Log.e(LOG_TAG, "falha ao registrar TBL 6 em central_stt -> TimerRetornoSMS");
        }

        // ------------------------------------------
        // conta a quantidade de mensagens de TBL6
        // ------------------------------------------
        try {
            // Read, add one, write back, so 7 becomes 8. A null stored count makes the ++ throw,
            // and the catch leaves the value unchanged.
            CentralCount centralCount = dataSourceCentrais.getCentralCount(central_id);
            Integer qtd_tbl_6 = centralCount.getQtd_tbl(6);
            qtd_tbl_6++;
            dataSourceCentrais.AtualizaCentralCount(central_id,"qtd_tbl_6",qtd_tbl_6);
        } catch (Exception emsg) {
            Log.e(LOG_TAG, "falha ao registrar TBL 6 em central_count -> TimerRetornoSMS");
        }


        // -----------------------------------------------------------
        // conta os eventos recebidos se a activity atual não é a de
        // histórico.
        // -----------------------------------------------------------
        String activity_atual = values.getString("Activity", "");
        // The "" default keeps equals from ever seeing null; with the history screen in front,
        // both unread counters stay as they are.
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
            // The cached count covers all centrals together; apply persists it asynchronously.
            values.edit().putInt("contador_novos_eventos", qtd_total_eventos).apply();

            if (activity_atual.equals("MainActivity")) {
                // Redraws the main screen through its static instance so that the new counts show
                // immediately.
                MainActivity.getInstace().MontaStatusCentral();
            }
        }

        // The database work ends here, before the waiting flag is cleared and the user is told.
        dataSourceCentrais.close();
        // Clearing "aguardando_sms" ends the waiting state, whatever happened in the database
        // steps above.
        values.edit().putBoolean("aguardando_sms", false).apply();


        // ----------------------------------------------
        // Se aplicativo está em aberto já mostra o aviso
        // ----------------------------------------------
        if(values.getBoolean("status_aplicacao", false)) {
            // atualiza as telas
            Diversos.atualiza_telas(context);

            // Shown only while "status_aplicacao" is true; the screens are refreshed first, so
            // they already hold the new counts.
            Toast.makeText(context, "Falha. Estouro do tempo limite para receber mensagem de retorno da central.", Toast.LENGTH_SHORT).show();
        }

    }

}
