/*
 * Shows a received message in an alert dialog, built from the intent's title, optional tag and
 * body, and closes the activity once the dialog goes away.
 */
package ind.tem.temflex.mob.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Exibe a mensagem simples recebida via Push (PushNotification): extras "title", "tag" e "body"
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String titulo = getIntent().getStringExtra("title");
        String tag = getIntent().getStringExtra("tag");
        String texto = getIntent().getStringExtra("body");

        // A non-empty tag goes on its own line above the body, so tag "Alarme" and body "Setor 2"
        // show as "Alarme\nSetor 2".
        if (tag != null && tag.length() > 0) {
            texto = tag + "\n" + texto;
        }

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(texto);
        alerta.setNeutralButton("OK", null);
        alerta.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing on dismiss covers the OK button and any other way the dialog closes,
                // so the activity does not stay behind the dialog.
                finish();
            }
        });
        alerta.show();
    }
}
