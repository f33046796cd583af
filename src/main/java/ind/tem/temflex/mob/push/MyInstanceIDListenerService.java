package ind.tem.temflex.mob.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives token refresh callbacks. TokenManager decides whether the new token reaches the server.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * Called when the InstanceID token is updated; sends the new token to the server.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.w(LOG_TAG, "Refreshed token: " + refreshedToken);

        // The token may be null here; TokenManager then skips the server update.
        TokenManager.sendRegistrationToServer(getApplicationContext(), refreshedToken);
    }
}
