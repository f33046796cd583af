/*
 * On each connectivity broadcast, checks whether the device is connected and whether the local
 * gateway event buffer holds an entry, and if it does, asks HTTPClient to send the buffered
 * gateway events. The buffer database is opened and closed within a single call.
 */
package ind.tem.temflex.mob.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ind.tem.temflex.mob.sql.DataSourceGatEventBuffer;
import ind.tem.temflex.mob.sql.GatEventBuffer;
import ind.tem.temflex.mob.util.HTTPClient;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "TEM FLEX MOB";

    @Override
    public void onReceive(final Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Without an active network, or while the network is only connecting, nothing is read or
        // sent.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            //Consulta se tem enventos na tabela p registro de eventos
            DataSourceGatEventBuffer datasourceGatEventBuffer = new DataSourceGatEventBuffer(context);
            datasourceGatEventBuffer.open();
            GatEventBuffer gatEventBuffer = null;
            gatEventBuffer = datasourceGatEventBuffer.getGatEventBuffer();

            // A null result from getGatEventBuffer is treated as an empty buffer, so no HTTP
            // request is made.
            if (gatEventBuffer != null) {
                Log.i(LOG_TAG, "NetworkChangeReceiver -> EnviaEventoGateway");
                HTTPClient httpClient = new HTTPClient();
                httpClient.EnviaEventoGateway(context);
            }
            datasourceGatEventBuffer.close();
        }
    }
}
