/*
 * Builds and shows status-bar notifications for alarm-panel events, plus simple alert dialogs, a
 * rename dialog and toasts. geraNotificacao picks the sound, lights, vibration, text and action
 * buttons from not_tipo (0 simple, 1 heads-up, 2 unregistered panel), and each button reopens
 * LoginActivity with an action string and extras. dialogNome edits one Usr_set in a caller-owned
 * list and refreshes the adapter that shows it. The placeholder "nome não definido" links the two:
 * dialogNome stores it for empty names, and geraNotificacao then falls back to not_tipo_usr_set.
 */
package ind.tem.temflex.mob.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import ind.tem.temflex.mob.LoginActivity;
import ind.tem.temflex.mob.R;
import ind.tem.temflex.mob.sql.Usr_set;

import java.util.List;

public class Notificacao {

    private static final String LOG_TAG = "TEM FLEX MOB";


    public void geraNotificacao(Context context, String not_evento_desc, String not_central_nome, String not_tipo_usr_set, String not_nome_usr_set, Integer contador,
                                Integer not_id, Integer not_tipo, Boolean not_som, Boolean not_luz, Boolean not_vibrar, String not_icone, Integer not_central_id) {

        //abre a activity principal
        Intent intent = new Intent(context,LoginActivity.class);
        intent.setAction("NOTIFY");
        intent.putExtra("central_id",not_central_id);
        // The request code is the panel id and the flag replaces extras, so each panel keeps one
        // pending intent for this action. The VER_PLANTA intent below shares the same code but has
        // a different action, so it stays a separate pending intent.
        PendingIntent pIntent = PendingIntent.getActivity(context,not_central_id,intent,PendingIntent.FLAG_UPDATE_CURRENT); //um por central

        NotificationCompat.Builder notificacao = new NotificationCompat.Builder(context);
        // With false, re-posting under an existing not_id alerts the user again instead of
        // updating silently.
        notificacao.setOnlyAlertOnce(false);
        notificacao.setAutoCancel(true);
        notificacao.setContentIntent(pIntent);

        //Condição de Som
        String txtTicker = not_evento_desc + "\n" + not_central_nome;
        notificacao.setTicker(txtTicker);
        // Collects the system-default flags for tipo 0 and 2. For example, som and vibrar on with
        // tipo 0 gives DEFAULT_SOUND | DEFAULT_VIBRATE.
        Integer defaults = 0;
        if (not_som){
            if (not_tipo == 1){
                // Heads-up alerts play the bundled alarm sound through an android.resource URI
                // instead of the default sound.
                notificacao.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarme_medio));
            }else{
                defaults = defaults | Notification.DEFAULT_SOUND;
            }
        }

        //Condição de Luz
        if (not_luz){
            if (not_tipo == 1){
                notificacao.setLights(Color.BLUE, 500, 500);
            }else{
                defaults = defaults | Notification.DEFAULT_LIGHTS;
            }
        }

        //Condição de Vibração
        if (not_vibrar) {
            if (not_tipo == 1) {
                // The first value is the delay before vibrating, then on/off pairs in ms: wait
                // 100, then on 500, 500, 1000 and 2000 with 250 pauses between.
                notificacao.setVibrate(new long[]{100, 500, 250, 500, 250, 1000, 250, 2000});
            }else{
                defaults = defaults | Notification.DEFAULT_VIBRATE;
            }
        }

        // For tipo 1 no flag is set here, so defaults stays 0 and the custom sound, lights and
        // vibration above are not overridden.
        notificacao.setDefaults(defaults);

        //Define o número do usuário ou nome usuário atribuído
        String txtUsrSet = " ";
        // The leading space separates the bold panel name from the label. For example, panel
        // "Casa" with an empty or placeholder name and tipo "Usuário 3" gives
        // "<strong>Casa</strong> Usuário 3".
        if (not_nome_usr_set.isEmpty() || not_nome_usr_set.equals("nome não definido")) {
            txtUsrSet = txtUsrSet + not_tipo_usr_set;
        }else {
            txtUsrSet = txtUsrSet + not_nome_usr_set;
        }

        //Notificação Simples
        if (not_tipo == 0){
            notificacao.setSmallIcon(R.drawable.ic_notification);
            notificacao.setNumber(contador);
            notificacao.setContentTitle(not_evento_desc);
            notificacao.setContentText(Html.fromHtml("<strong>" + not_central_nome + "</strong>" + txtUsrSet));
        }

        //Notificação Tipo Heads Up
        if (not_tipo == 1){
            notificacao.setContentTitle(not_evento_desc);
            notificacao.setContentText(Html.fromHtml("<strong>" + not_central_nome + "</strong>" + txtUsrSet));
            notificacao.setNumber(contador);
            // Maximum priority is what lets the notification appear as a heads-up banner on
            // platforms that use priority.
            notificacao.setPriority(Notification.PRIORITY_MAX);
            notificacao.setSmallIcon(R.drawable.ic_notification);
            // This button reuses the content intent, so it opens the app exactly like tapping the
            // notification.
            notificacao.addAction(R.drawable.ic_notification,"Aplicativo",pIntent);

            //Ver Planta
            Intent verPlantaIntent = new Intent(context, LoginActivity.class);
            verPlantaIntent.setAction("VER_PLANTA");
            verPlantaIntent.putExtra("central_id",not_central_id);
            verPlantaIntent.putExtra("central_nome", not_central_nome);

            PendingIntent pendingIntentVerPlanta = PendingIntent.getActivity(context,not_central_id,verPlantaIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            notificacao.addAction(R.drawable.ic_menu_search,"Ver Planta",pendingIntentVerPlanta);
        }

        //Notificação - Central não cadastrada
        if (not_tipo == 2){
            notificacao.setContentTitle(not_evento_desc);
            notificacao.setContentText(Html.fromHtml(not_central_nome + " de " + not_tipo_usr_set));
            notificacao.setNumber(contador);
            notificacao.setSmallIcon(R.drawable.ic_notification);

            //Cadastra Central Intent
            Intent cadCentralIntent = new Intent(context, LoginActivity.class);
            cadCentralIntent.setAction("CAD_CENTRAL");
            cadCentralIntent.putExtra("telefone",not_tipo_usr_set);

            // Request code 0 means every CAD_CENTRAL notification shares one pending intent, and
            // its phone extra is replaced by the latest call.
            PendingIntent pendingIntentCadCentral = PendingIntent.getActivity(context,0,cadCentralIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            notificacao.addAction(R.drawable.ic_menu_btn_add,"Cadastrar Central",pendingIntentCadCentral);
        }



        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under not_id replaces any notification already shown with that id.
        notificationmanager.notify(not_id,notificacao.build());
    }

    public void mostraAlerta(Context context, Integer tipo, String texto) {
        String titulo = "";
        Integer icone = 0;
        // Only tipo 0 sets a title. Any other value leaves it empty, and the check below then
        // shows nothing.
        switch (tipo) {
            case 0:
                titulo = "Atenção";
                icone = R.drawable.ic_menu_info_details;
                break;
            default:
                break;
        }
        //mostra o alerta somente se o título foi preenchido
        if (titulo.length() != 0) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(context);
            alerta.setIcon(icone);
            alerta.setTitle(titulo);
            alerta.setMessage(texto);

            if (tipo == 0){
                alerta.setNeutralButton("OK",null);
            }
            alerta.show();
        }
    }


    /**
     * Opens a dialog to rename the item at position. OK writes the name into the list and
     * refreshes the adapter, and Cancel leaves it unchanged.
     */
    public void dialogNome(Context context,final List<Usr_set> listaUsrSet, final Integer position, final Activity activity, final ArrayAdapter<Usr_set> adapter){

        //preenche variáveis
        String nome_atribuido = listaUsrSet.get(position).getNome_atribuido();
        String titulo = "";
        // Event types without a case, such as 4 and 5, get a dialog with an empty title.
        switch (listaUsrSet.get(position).getEvento_tipo()) {
            case 0: //tipo 0 - Usuários
                titulo = "Nome de Usuário";
                break;
            case 1: //tipo 1 - Setores
                titulo = "Nome de Setor";
                break;
            case 2: //tipo 2 - Controle Remoto
                titulo = "Nome para Controle Remoto";
                break;
            case 3: //tipo 3 - Sensores Sem Fio
                titulo = "Nome para Sensor Sem Fio";
                break;
            case 6: //tipo 6 - PGM
                titulo = "Nome para Saída PGM";
                break;
            default:
                break;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(titulo);
        alert.setMessage(listaUsrSet.get(position).getTipo_nome());

        // Set an EditText view to get user input
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS); //inicia cada palavra com maiúscula

        // When the stored name is the placeholder or empty, the field starts blank and shows the
        // placeholder as a hint, so the user never edits that text.
        if ((!nome_atribuido.contains("nome não definido")) && (nome_atribuido.length() != 0) && (nome_atribuido != "")) {
            input.setText(nome_atribuido);
        }else {
            //nome não definido
            input.setText("");
            input.setHint("nome não definido");
        }
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // An empty entry is saved as the placeholder, which geraNotificacao treats as "no
                // name" and replaces with the type label.
                if ((value == "") || (value.length() == 0)){
                    value = "nome não definido";
                }
                listaUsrSet.get(position).setNome_atribuido(value);

                // The list item was changed in place, so the adapter must be told for the row to
                // redraw.
                adapter.notifyDataSetChanged();
                //fecha o teclado caso ele tenha sido aberto na alterapçao do nome
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard was forced open after show(), so it has to be hidden explicitly
                // when a button closes the dialog.
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // fecha o teclado
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.show();
        //habilita o teclado
        input.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until one of the button handlers hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Posts to the main looper, so it can be called from any thread. A null context or message
     * shows nothing.
     */
    public static void backgroundToast(final Context context, final String msg, final Boolean longa_duracao) {
        if (context != null && msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (longa_duracao) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
