/*
 * Guides the user through a three-step network-setup wizard that sends the phone's current Wi-Fi
 * SSID and BSSID, plus a typed password, to a device through an Esptouch task. Two confirmation
 * dialogs built in onCreate lead to EsptouchAsyncTask3. That task shows the third step as a
 * progress dialog, runs the configuration off the UI thread and reports the outcome in
 * onPostExecute. On success the user can jump to LoginActivity with the device's MAC and IP as
 * extras. onResume and onPause keep shared preferences in step with the screen, including the last
 * typed password, so the field is refilled whenever the screen returns.
 */
package com.espressif.iot.esptouch.demo_activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;

import ind.tem.temflex.mob.LoginActivity;
import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.util.Fx;

import java.util.List;

public class EsptouchActivity extends AppCompatActivity {

    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * Supplies the SSID shown in onResume and the BSSID read when the wizard's second dialog is
     * confirmed.
     */
    private EspWifiAdminSimple mWifiAdmin;

    private TextView mTvApSsid;
    private EditText mEdtApPassword;
    private CheckBox checkBoxSSIDinvisible;
    private Button mBtnConfirm;

    private TextView tvSSIDhelp;

    /**
     * Handle to the "myPrefs" file; onResume and onPause each reassign it before writing, so
     * nothing depends on it surviving between them.
     */
    private SharedPreferences values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esptouch);

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        assert actionBar != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWifiAdmin = new EspWifiAdminSimple(this);
        mTvApSsid = (TextView) findViewById(R.id.tvApSssidConnected);
        mEdtApPassword = (EditText) findViewById(R.id.edtApPassword);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        checkBoxSSIDinvisible = (CheckBox) findViewById(R.id.checkBoxSSIDinvisible);
        tvSSIDhelp = (TextView) findViewById(R.id.tvSSIDhelp);
        // Opens step 1 of the wizard; each "Avançar" button nests the next step, and "Cancelar"
        // just closes the dialog without starting a task.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EsptouchActivity.this)
                        .setTitle("Configuração da Rede: 1/3")
                        .setMessage("Pressione o botão [AP.RESTORE] do módulo WiFi na central de alarme por 3 segundos até que os leds [WIFI] e [WEB] fiquem acesos.")
                        .setNegativeButton("Cancelar", null)
                        .setPositiveButton("Avançar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AlertDialog.Builder(EsptouchActivity.this)
                                        .setTitle("Configuração da Rede: 2/3")
                                        .setMessage("Solte o botão [AP RESTORE] e aguarde até que os leds [WIFI] e [WEB] comecem a piscar.")
                                        .setNegativeButton("Cancelar", null)
                                        .setPositiveButton("Avançar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The SSID comes from the label set in onResume,
                                                // while the BSSID is queried fresh from the Wi-Fi
                                                // admin at the moment step 2 is confirmed.
                                                String apSsid = mTvApSsid.getText().toString();
                                                String apPassword = mEdtApPassword.getText().toString();
                                                String apBssid = mWifiAdmin.getWifiConnectedBssid();
                                                Boolean isSsidHidden = checkBoxSSIDinvisible.isChecked();
                                                // AsyncTask parameters are all strings, so the
                                                // hidden flag and the result count travel as
                                                // "YES"/"NO" and "1" and are parsed back in
                                                // doInBackground; for example, a ticked box sends
                                                // "YES", which becomes true there.
                                                String isSsidHiddenStr = "NO";
                                                String taskResultCountStr = "1";
                                                if (isSsidHidden) {
                                                    isSsidHiddenStr = "YES";
                                                }
                                                Log.d(LOG_TAG, "mBtnConfirm is clicked, mEdtApSsid = " + apSsid);
                                                // The five parameters must stay in this order (SSID,
                                                // BSSID, password, hidden flag, result count)
                                                // because doInBackground reads them by index 0 to 4.
                                                new EsptouchAsyncTask3().execute(apSsid, apBssid, apPassword, isSsidHiddenStr, taskResultCountStr);
                                            }
                                        })
                                        .show();
                            }
                        })
                        .show();
            }
        });
        //ajuda do SSID
        tvSSIDhelp.setVisibility(View.GONE);
        // The SSID help text starts hidden; this icon toggles it and swaps between the help and up
        // images, so the icon shows what the next tap will do.
        final ImageView imageBtHelpSSID = (ImageView) findViewById(R.id.bt_expand_desc_ssid);
        imageBtHelpSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hiding, slide_up is started before the view is set GONE; when showing, the
                // view is made VISIBLE before slide_down runs.
                if (tvSSIDhelp.isShown()) {
                    Fx.slide_up(EsptouchActivity.this, tvSSIDhelp);
                    tvSSIDhelp.setVisibility(View.GONE);
                    imageBtHelpSSID.setImageResource(R.drawable.bt_help);
                } else {
                    tvSSIDhelp.setVisibility(View.VISIBLE);
                    Fx.slide_down(EsptouchActivity.this, tvSSIDhelp);
                    imageBtHelpSSID.setImageResource(R.drawable.bt_up);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // status_aplicacao and Activity mark this screen as the one in the foreground; onPause
        // writes false and an empty string back.
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", true).apply();
        values.edit().putString("Activity", "EspTouchActivity").apply();

        // The SMS progress bar mirrors the aguardando_sms flag, which counts as false when it has
        // never been stored.
        ProgressBar progressBarSMS = (ProgressBar) findViewById(R.id.progressBarSMS);
        if (values.getBoolean("aguardando_sms", false))
            progressBarSMS.setVisibility(View.VISIBLE);
        else
            progressBarSMS.setVisibility(View.INVISIBLE);

        // A null SSID is shown as an empty label, and the confirm button is enabled only for a
        // non-empty SSID, so the wizard cannot be opened without a connected network.
        String apSsid = mWifiAdmin.getWifiConnectedSsid();
        if (apSsid != null) {
            mTvApSsid.setText(apSsid);
        } else {
            mTvApSsid.setText("");
        }
        mBtnConfirm.setEnabled(!TextUtils.isEmpty(apSsid));

        // Refills the password that onPause stored, or leaves the field empty the first time.
        mEdtApPassword.setText(values.getString("EspTouch_ApPassword", ""));

        // Keeps the soft keyboard hidden when the screen appears; a failure here is only logged.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            Log.e(LOG_TAG, "falha ao ocultar teclado");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        values = getSharedPreferences("myPrefs", MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao", false).apply();
        values.edit().putString("Activity", "").apply();

        // Stores whatever is in the password field, even an empty value, for onResume to restore.
        values.edit().putString("EspTouch_ApPassword", mEdtApPassword.getText().toString()).apply();
    }

    /**
     * Attached to each task created in doInBackground; every result the task reports is passed on
     * to onEsptoucResultAddedPerform.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    /**
     * Moves the per-result handling onto the UI thread with runOnUiThread.
     */
    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = result.getBssid() + " is connected to the wifi";
            }
        });
    }

    /**
     * Runs one configuration attempt: onPreExecute shows step 3 as a cancellable progress dialog,
     * doInBackground builds and runs the task, and onPostExecute dismisses the dialog and shows
     * the outcome.
     */
    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {
        /**
         * Orders cancellation against task creation: onCancel and the setup block in
         * doInBackground both hold this lock. A cancel therefore either comes first and is seen by
         * isCancelled, or comes later and finds mEsptouchTask set and interrupts it.
         */
        private final Object mLock = new Object();

        private ProgressDialog mProgressDialog;
        /**
         * Written on the worker thread inside mLock and read by the dialog handlers on the UI
         * thread.
         */
        private IEsptouchTask mEsptouchTask;


        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(EsptouchActivity.this);
            mProgressDialog.setTitle("Configuração da Rede: 3/3");
            mProgressDialog.setMessage("Enviando configuração para a central, aguarde...");
            // Touches outside the dialog are ignored, but the back key and the Cancelar button
            // still cancel it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        Log.i(LOG_TAG, "progress dialog is canceled");
                        // cancel(false) does not interrupt the worker thread; stopping a
                        // configuration already under way is left to mEsptouchTask.interrupt().
                        EsptouchAsyncTask3.this.cancel(false);
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel() fires the OnCancelListener above, which already interrupts
                            // under the lock; the interrupt here runs again without the lock.
                            mProgressDialog.cancel();
                            if (mEsptouchTask != null) {
                                mEsptouchTask.interrupt();
                            }
                        }
                    });
            mProgressDialog.show();
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            // Stays 0 only when the method returns early because of cancellation.
            int taskResultCount = 0;
            synchronized (mLock) {
                // If the dialog was cancelled before the worker reached this point, no task is
                // created and null is returned.
                if (isCancelled()) {
                    return null;
                }
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = false;
                if (isSsidHiddenStr.equals("YES")) {
                    isSsidHidden = true;
                }
                // The only caller passes "1", so the task is asked for a single result.
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, EsptouchActivity.this);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // Runs outside mLock, so a cancel on the UI thread can take the lock and interrupt the
            // task while this call blocks.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // Once the activity is finishing or destroyed, no dialog is dismissed or shown.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            mProgressDialog.dismiss();
            // Only the first result decides the outcome; if it reports cancellation, nothing is
            // shown after the progress dialog closes.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be displayed
                final int maxDisplayCount = 5;
                // check whether the result is success or not
                if (firstResult.isSuc()) {
                    // retorna ate 5 ips
                    StringBuilder sb = new StringBuilder();
                    sb.append("A rede sem fio foi configurada na central de alarme.\n");
                    //Collection com os resultados
                    String MAC = "";
                    String IP = "";
                    // Lists at most five devices. MAC and IP end up holding the last device
                    // listed, and that is what the "SIM" button sends; with three results, for
                    // example, all three are listed and the third one's MAC and IP are kept.
                    for (IEsptouchResult resultInList : result) {
                        MAC = resultInList.getBssid().toUpperCase();
                        IP = resultInList.getInetAddress().getHostAddress();
                        sb.append("MAC WiFi: " + MAC + "\nIP atual: " + IP + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    sb.append("\nDeseja adicionar esta central agora?");
                    //vibra o celular
                    Vibrator v = (Vibrator) EsptouchActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 250 ms to mark success.
                    v.vibrate(250);
                    final String MAC_WIFI = MAC;
                    final String IP_WIFI = IP;
                    new AlertDialog.Builder(EsptouchActivity.this)
                            .setTitle("Configuração bem-sucedida!")
                            .setMessage(sb.toString())
                            .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    // CLEAR_TOP brings an existing LoginActivity to the top and
                                    // removes the activities above it; the CONFIG_WIFI_OK action
                                    // and the MAC and IP extras hand over the configured device.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setAction("CONFIG_WIFI_OK");
                                    intent.putExtra("MAC", MAC_WIFI);
                                    intent.putExtra("IP", IP_WIFI);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining simply closes the wizard without opening the login
                                    // screen.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // A failed result only prompts the user to check the password; the screen
                    // stays open for another attempt.
                    new AlertDialog.Builder(EsptouchActivity.this)
                            .setTitle("Falha na Configuração da Rede!")
                            .setMessage("Não foi possível configurar a rede sem fio na central. Confira a senha e tente novamente.")
                            .setNegativeButton("OK", null)
                            .show();
                }
            }
        }
    }
}
