package ind.tem.temflex.mob.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
    /**
     * Implemented only for default messaging app compatibility;
     * it does not need to do anything.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request.
        return null;
    }
}
