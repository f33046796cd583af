/*
 * Settings screen with a general tab and a notifications tab, whose TabLayout and ViewPager follow
 * each other in both directions. The general fragment calls putValoresGeral to fill its widgets
 * from "myPrefs", and the notifications fragment holds the list of events. Nothing is saved while
 * the user edits: onPause reads every general widget back into preferences, writes each event's
 * notification settings through DataSourceEventos and then shows a "saved" toast. putValoresGeral
 * reads values, which is assigned in onResume, so it needs onResume to have run first.
 */
package ind.tem.temflex.mob;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import ind.tem.temflex.mob.adapter.TabsCfgAppAdapter;
import ind.tem.temflex.mob.sql.DataSourceEventos;
import ind.tem.temflex.mob.sql.Eventos;

import java.util.List;

public class ConfigAppActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private static final String LOG_TAG = "TEM FLEX MOB";
    private SharedPreferences values;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses this layout, so it must contain the toolbar, tabLayout and pager ids.
        setContentView(R.layout.activity_cadastro_central);

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        assert actionBar != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("GERAL"));
        tabLayout.addTab(tabLayout.newTab().setText("NOTIFICAÇÕES"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter receives the tab count, 2 here, as its page count.
        TabsCfgAppAdapter adapter = new TabsCfgAppAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping pages moves the selected tab, and selecting a tab moves the pager through
        // onTabSelected below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "ConfigAppActivity").apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Widgets are looked up in the whole activity, so the general page's view must exist. If a
        // lookup fails, the keys written before it stay saved, the rest are skipped and only a log
        // line remains.
        try{
            values = getSharedPreferences("myPrefs", MODE_PRIVATE);
            values.edit().putBoolean("status_aplicacao", false).apply();
            values.edit().putString("Activity", "").apply();

            Integer tp_limite = ((NumberPicker) findViewById(R.id.numberPickerTpRetorno)).getValue();
            values.edit().putInt("tempo_limite_retorno_sms", tp_limite).apply();
            Boolean ret_perguntar_temflex_como_sms_padrao = ((CheckBox) findViewById(R.id.checkBoxTemFlexSMSPadrao)).isChecked();
            values.edit().putBoolean("perguntar_temflex_como_sms_padrao", ret_perguntar_temflex_como_sms_padrao).apply();
            Boolean ret_animar_menu = ((CheckBox) findViewById(R.id.checkBoxAnimarMenu)).isChecked();
            values.edit().putBoolean("animar_menu", ret_animar_menu).apply();
            Boolean nao_cont_tst_per = ((CheckBox) findViewById(R.id.checkBoxTstPeriodico)).isChecked();
            values.edit().putBoolean("nao_cont_tst_per", nao_cont_tst_per).apply();
            Boolean auto_clean = ((CheckBox) findViewById(R.id.checkBoxAutoClean)).isChecked();
            values.edit().putBoolean("auto_clean", auto_clean).apply();
            Integer auto_clean_days = ((NumberPicker) findViewById(R.id.numberPickerAutoClean)).getValue();
            values.edit().putInt("auto_clean_days", auto_clean_days).apply();
            Boolean ret_sms_outro_tel = ((CheckBox) findViewById(R.id.checkBoxTelRetSMS)).isChecked();
            values.edit().putBoolean("retorno_sms_outro_tel", ret_sms_outro_tel).apply();
            String tel_ret_sms = ((EditText) findViewById(R.id.editTextTelRetSms)).getText().toString();
            values.edit().putString("telefone_retorno_sms", tel_ret_sms).apply();
        }catch (Exception e){Log.e(LOG_TAG, "falha ao salvar dados sharedprefs");}

        // Runs even when the preferences block failed. If the notifications fragment was never
        // created, or an edit throws, the failure is only logged and close is skipped.
        try{
            DataSourceEventos dataSourceEventos = new DataSourceEventos(this);
            dataSourceEventos.open();

            // Saves the values the fragment's Eventos objects hold at this moment, one EditaEvento
            // call per event keyed by its id.
            List<Eventos> listaEventos = ConfigAppNotificacoesFragment.getInstace().getList();
            for (Eventos evento: listaEventos) {
                dataSourceEventos.EditaEvento((int) evento.getId(), evento.getNotificar(), evento.getNot_tipo(), evento.getNot_som(),
                        evento.getNot_luz(), evento.getNot_vibrar());
            }
            dataSourceEventos.close();
        }catch (Exception e){Log.e(LOG_TAG, "falha ao salvar dados para Usr_set");}

        // The toast is shown even when one or both blocks above failed.
        Toast.makeText(this, "Configuração salva!", Toast.LENGTH_SHORT).show();
    }


    /**
     * v is the general fragment's root view. The return time is limited to 20–300 with a default
     * of 30, and the clean-up days to 7–360 with a default of 90; stored values below the minimum
     * are raised to it, e.g. 10 becomes 20. The checkbox defaults are used when no key is stored
     * yet.
     */
    public void putValoresGeral(View v){
        NumberPicker np = (NumberPicker) v.findViewById(R.id.numberPickerTpRetorno);
        np.setMaxValue(300);
        np.setMinValue(20);
        Integer valor = values.getInt("tempo_limite_retorno_sms", 30);
        if (valor < 20)
            valor = 20;
        np.setValue(valor);

        NumberPicker np1 = (NumberPicker) v.findViewById(R.id.numberPickerAutoClean);
        np1.setMaxValue(360);
        np1.setMinValue(7);
        valor = values.getInt("auto_clean_days", 90);
        if (valor < 7)
            valor = 7;
        np1.setValue(valor);

        CheckBox checkBoxTelRetSMS = (CheckBox) v.findViewById(R.id.checkBoxTelRetSMS);
        checkBoxTelRetSMS.setChecked(values.getBoolean("retorno_sms_outro_tel", false));

        EditText editTextTelRetSms = (EditText) v.findViewById(R.id.editTextTelRetSms);
        editTextTelRetSms.setText(values.getString("telefone_retorno_sms", ""));

        CheckBox checkBoxTemFlexSMSPadrao = (CheckBox) v.findViewById(R.id.checkBoxTemFlexSMSPadrao);
        checkBoxTemFlexSMSPadrao.setChecked(values.getBoolean("perguntar_temflex_como_sms_padrao", true));

        CheckBox checkAnimarMenu = (CheckBox) v.findViewById(R.id.checkBoxAnimarMenu);
        checkAnimarMenu.setChecked(values.getBoolean("animar_menu", true));

        CheckBox checkBoxTstPeriodico = (CheckBox) v.findViewById(R.id.checkBoxTstPeriodico);
        checkBoxTstPeriodico.setChecked(values.getBoolean("nao_cont_tst_per", false));

        CheckBox checkBoxAutoClean = (CheckBox) v.findViewById(R.id.checkBoxAutoClean);
        checkBoxAutoClean.setChecked(values.getBoolean("auto_clean", true));
    }
}
