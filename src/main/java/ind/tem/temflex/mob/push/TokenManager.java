package ind.tem.temflex.mob.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ind.tem.temflex.mob.RegistroUsuarioActivity;
import ind.tem.temflex.mob.util.HTTPClient;

/**
 * Gerenciamento de push de registro de Token Google Cloud Messaging (GCM) no servidor
 */
public class TokenManager {
    public static final String LOG_TAG = "TEM FLEX MOB";

    //Server > credenciais Firebase no servidor
    private static final String GCM_PROJECT_NUMBER= "YOUR_GCM_SENDER_ID";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Clears Token_Server on every refresh, so the flag stays false until something else marks the
     * token as sent.
     */
    public static void sendRegistrationToServer(Context ctx, String token) {
        try {
            SharedPreferences values = ctx.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            //Controle de envio ao servidor via HTTPClient
            values.edit().putBoolean("Token_Server", false).apply();

            //No LoginActivity, o token obtido é salvo no servidor no registro de usuário, não pelo getTokenServer
            if (values.getBoolean("status_aplicacao", false) &&
                    ("LoginActivity".equals(values.getString("Activity","")))){
                // While the login screen is active, the token is handed to the registration
                // screen. The server update below still runs if a user id is already stored.
                RegistroUsuarioActivity.SetToken(token);
            }

            //Atualiza token no servidor
            if ( (values.getInt("Login_user_id", 0) >0) && (token != null) ) {
                // Runs only with a stored user id above 0 and a non-null token. Note that it sends
                // Login_user_mobile_id, which defaults to -1, not the user id.
                Log.d(LOG_TAG, "atualizando token no servidor: " + token);
                HTTPClient httpClient = new HTTPClient();
                httpClient.UpdateToken(ctx, values.getInt("Login_user_mobile_id", -1), token);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FirebaseInstanceIdService: falha no envio do TOKEN ao servidor");
        }
    }

    /**
     * Returns true once per version change, because the stored version is overwritten at once. A
     * fresh install, with stored version 0, counts as a change.
     */
    public static Boolean checkAppVersionChanged(Context context) {
        Boolean versionChanged = false;

        //compara a versão registrada com a versão atual do app
        final SharedPreferences prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, 0);
        // This must be raised together with the build's versionCode, or the forced token resend
        // never triggers.
        int currentVersion = 31; //versionCode atual do app

        if (registeredVersion != currentVersion) {
            Log.i(LOG_TAG, "TokenManager: App version changed -> force update token");
            // Salva o indicativo para provocar o novo envio do token ao servidor
            prefs.edit().putBoolean("Token_Server", false).apply();
            prefs.edit().putInt(PROPERTY_APP_VERSION, currentVersion).apply();
            versionChanged = true;
        } else { //nada a fazer
            Log.i(LOG_TAG, "TokenManager: no App version changed");
        }
        // Devolve o resultado
        return versionChanged;
    }
}
