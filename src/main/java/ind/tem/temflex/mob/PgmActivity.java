/*
 * Switches the two PGM outputs of the selected central on, off or pulsed by SMS, and shows their
 * state. Each onResume rebuilds the screen: it reads the central id from the "myPrefs"
 * preferences, the central and its status from DataSourceCentrais, and the PGM names from
 * DataSourceUsr_set. A button press is refused while "aguardando_sms" is set. Otherwise the
 * command is sent and the badge is updated straight away, without waiting for a reply. For a
 * pulse, a Timer turns the badge back to off after five seconds on the UI thread. A static
 * reference exposes the live instance to other code.
 */
package ind.tem.temflex.mob;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ind.tem.temflex.mob.sms.EnviaSMS;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralStt;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.sql.Usr_set;
import ind.tem.temflex.mob.util.Notificacao;

import java.util.Timer;
import java.util.TimerTask;

public class PgmActivity extends AppCompatActivity {

    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so
     * destroying an older instance does not clear a newer one.
     */
    private static PgmActivity ins;

    private SharedPreferences values;

    /**
     * Returns null before any instance is created or after the current one is destroyed.
     */
    public static PgmActivity getInstace()
    { return ins;  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pgm);

        Log.i(LOG_TAG, "PgmActivity onCreate");

        ins = this;

        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(LOG_TAG, "PgmActivity onResume");

        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "PgmActivity").apply();

        // Runs on every resume, so names and PGM states are read from the database again after
        // returning to the screen.
        MontaTela();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(LOG_TAG, "PgmActivity onPause");

        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", false).apply();
        values.edit().putString("Activity", "").apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ins == this) {
            ins = null;
        }
    }

    public void onClick(View view) {

        // values is assigned in onResume, so this handler relies on the activity having been
        // resumed.
        if (values.getBoolean("aguardando_sms", false)) {
            Notificacao alerta = new Notificacao();
            alerta.mostraAlerta(this, 0, "Não é possível enviar este comando agora!\nAguarde o retorno do comando enviado anteriormente.");
        } else {
            EnviaSMS enviaSMS = new EnviaSMS();
            // A new Timer is made for every click, but only the two pulse cases schedule anything
            // on it.
            final Timer T = new Timer();

            switch (view.getId()) {
                case R.id.btLigarPgm1:
                    // The command text goes into the SMS; the second string is the message passed
                    // along with it.
                    enviaSMS.EnviaSMSfunc(this, "PGM1-L", "Comando de Acionamento da PGM1 Enviado.", 20);
                    MontaPGM(1, true);
                    break;
                case R.id.btDesligarPgm1:
                    enviaSMS.EnviaSMSfunc(this, "PGM1-D", "Comando de Desacionamento da PGM1 Enviado.", 20);
                    MontaPGM(1, false);
                    break;
                case R.id.btPulsarPgm1:
                    enviaSMS.EnviaSMSfunc(this, "PGM1-P", "Comando de Acionamento Pulsado da PGM1 Enviado.", 20);
                    MontaPGM(1, true);
                    // After 5000 ms only the badge is set back to off; no further SMS is sent.
                    T.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, and views may only be
                            // changed on the UI thread, so the update is posted there.
                            PgmActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PgmActivity.this.MontaPGM(1, false);
                                }
                            });
                        }
                    }, 5000);
                    break;
                case R.id.btLigarPgm2:
                    enviaSMS.EnviaSMSfunc(this, "PGM2-L", "Comando de Acionamento da PGM2 Enviado.", 20);
                    MontaPGM(2, true);
                    break;
                case R.id.btDesligarPgm2:
                    enviaSMS.EnviaSMSfunc(this, "PGM2-D", "Comando de Desacionamento da PGM2 Enviado.", 20);
                    MontaPGM(2, false);
                    break;
                case R.id.btPulsarPgm2:
                    enviaSMS.EnviaSMSfunc(this, "PGM2-P", "Comando de Acionamento Pulsado da PGM2 Enviado.", 20);
                    MontaPGM(2, true);
                    T.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            PgmActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PgmActivity.this.MontaPGM(2, false);
                                }
                            });
                        }
                    }, 5000);
                    break;
            }
        }
    }

    public void MontaTela() {
        // The default -1 and any value below 1 mean no central is selected, and the screen is left
        // unfilled.
        Integer central_id = values.getInt("central_id", -1);
        if (central_id < 1) {
            Log.w(LOG_TAG, "Falha central_id = " + central_id);
        } else {

            ProgressBar progressBarSMS = findViewById(R.id.progressBarSMS);
            if (values.getBoolean("aguardando_sms", false)) {
                progressBarSMS.setVisibility(android.view.View.VISIBLE);
            } else {
                progressBarSMS.setVisibility(android.view.View.INVISIBLE);
            }

            Centrais central_atual;
            CentralStt central_status;
            DataSourceCentrais datasourceCentrais;

            String nome_pgm1 = "";
            String nome_pgm2 = "";
            datasourceCentrais = new DataSourceCentrais(this);
            // The central and its status are read together; if either read throws, the source is
            // closed and the method returns before any view is touched.
            try {
                datasourceCentrais.open();
                central_atual = datasourceCentrais.getCentral(central_id);
                central_status = datasourceCentrais.getCentralStt(central_id);
                datasourceCentrais.close();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "falha ao carregar informações da central - central_id = " + central_id);
                datasourceCentrais.close();
                return;
            }
            // Failing to load the names is not fatal: the names stay empty and the labels read
            // just "PGM 1: " and "PGM 2: ".
            DataSourceUsr_set datasourceUsr_set = new DataSourceUsr_set(this);
            try {
                datasourceUsr_set.open();
                Usr_set pgm_nome;
                // Both lookups pass 6 as the second argument; the third selects PGM 1 or 2.
                pgm_nome = datasourceUsr_set.getUsr_set(central_id, 6, 1);
                nome_pgm1 = pgm_nome.getNome_atribuido();
                pgm_nome = datasourceUsr_set.getUsr_set(central_id, 6, 2);
                nome_pgm2 = pgm_nome.getNome_atribuido();
                datasourceUsr_set.close();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "falha ao carregar lista de pgm nomes - ver central_id");
                datasourceUsr_set.close();
            }

            TextView tvNomeCentral = findViewById(R.id.tvNomeCentral);
            tvNomeCentral.setText(central_atual.getNome());
            ImageView imgBtSelCentral = findViewById(R.id.ivSelCentral);
            imgBtSelCentral.setVisibility(View.INVISIBLE);

            TextView tvPgm1 = findViewById(R.id.tvPgm1);
            tvPgm1.setText("PGM 1: " + nome_pgm1);
            MontaPGM(1, central_status.getStt_pgm_1());

            TextView tvPgm2 = findViewById(R.id.tvPgm2);
            tvPgm2.setText("PGM 2: " + nome_pgm2);
            MontaPGM(2, central_status.getStt_pgm_2());
        }
    }

    /**
     * For pgm 1 or 2 exactly one of the four branches runs, setting a green badge with "ligada" or
     * a gray badge with "desligada"; any other pgm value changes nothing.
     */
    private void MontaPGM(Integer pgm, Boolean status) {
        TextView tvSttPgm1 = findViewById(R.id.tvSttPgm1);
        ImageView imgPgm1 = findViewById(R.id.imgPgm1);
        TextView tvSttPgm2 = findViewById(R.id.tvSttPgm2);
        ImageView imgPgm2 = findViewById(R.id.imgPgm2);
        if (pgm == 1 && status) {
            imgPgm1.setImageResource(R.drawable.badge_green);
            tvSttPgm1.setText("ligada");
        }
        if (pgm == 1 && !status) {
            imgPgm1.setImageResource(R.drawable.badge_gray);
            tvSttPgm1.setText("desligada");
        }
        if (pgm == 2 && status) {
            imgPgm2.setImageResource(R.drawable.badge_green);
            tvSttPgm2.setText("ligada");
        }
        if (pgm == 2 && !status) {
            imgPgm2.setImageResource(R.drawable.badge_gray);
            tvSttPgm2.setText("desligada");
        }
    }

}
