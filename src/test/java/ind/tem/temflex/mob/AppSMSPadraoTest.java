/*
 * Checks through the package manager that the app declares exactly one component for each
 * default-SMS entry point: an SMS-deliver receiver, a WAP-push MMS receiver, a smsto compose
 * activity and a respond-via-message service. It also checks that each receiver and the service
 * require the platform permission for their role. It then sends the MMS broadcast, starts the
 * compose activity and creates the service, and reads the app's log to confirm the receiver and
 * the activity ran.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import ind.tem.temflex.mob.sms.ComposeSmsActivity;
import ind.tem.temflex.mob.sms.HeadlessSmsSendService;
import ind.tem.temflex.mob.sms.MmsReceiver;
import ind.tem.temflex.mob.sms.NewSMSreceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** As partes que o papel de app de SMS padrão exige resolvem de suas intents e iniciam. */
@RunWith(RobolectricTestRunner.class)
public class AppSMSPadraoTest {

    @Test
    public void partesDoAppSMSPadraoResolvemEIniciam() {
        PackageManager pm = Apoio.contexto().getPackageManager();
        String pacote = Apoio.contexto().getPackageName();
        // setPackage limits each query to this app, so matching components in other packages do
        // not count.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(pacote);
        // The MMS query carries the MMS MIME type, so it matches only a filter that declares that
        // type.
        Intent mms = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setPackage(pacote);
        Intent escrever = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:11987654321")).setPackage(pacote);
        Intent responder = new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:11987654321"))
                .setPackage(pacote);

        // unico fails the test unless exactly one component matches, so a missing declaration or a
        // duplicate both fail.
        ResolveInfo receptorSms = unico(pm.queryBroadcastReceivers(sms, 0));
        assertEquals(NewSMSreceiver.class.getName(), receptorSms.activityInfo.name);
        // Receivers are reported through activityInfo. The permission check means only a sender
        // holding BROADCAST_SMS can deliver to this receiver.
        assertEquals(Manifest.permission.BROADCAST_SMS, receptorSms.activityInfo.permission);
        ResolveInfo receptorMms = unico(pm.queryBroadcastReceivers(mms, 0));
        assertEquals(MmsReceiver.class.getName(), receptorMms.activityInfo.name);
        assertEquals(Manifest.permission.BROADCAST_WAP_PUSH, receptorMms.activityInfo.permission);
        assertEquals(ComposeSmsActivity.class.getName(), unico(pm.queryIntentActivities(escrever, 0)).activityInfo.name);
        ResolveInfo servico = unico(pm.queryIntentServices(responder, 0));
        assertEquals(HeadlessSmsSendService.class.getName(), servico.serviceInfo.name);
        assertEquals(Manifest.permission.SEND_RESPOND_VIA_MESSAGE, servico.serviceInfo.permission);

        // setClassName makes the broadcast explicit, so it reaches the resolved receiver directly.
        // Idling the main looper then lets onReceive run before the log is read.
        Apoio.contexto().sendBroadcast(new Intent(mms).setClassName(pacote, receptorMms.activityInfo.name));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Robolectric.buildActivity(ComposeSmsActivity.class, escrever).setup();
        // The service is only created and asked for a binding here, and the test expects onBind to
        // refuse it with null.
        assertNull(Robolectric.buildService(HeadlessSmsSendService.class, responder).create().get().onBind(responder));
        // These checks pass only if the MMS receiver and the compose activity each logged their
        // marker message under the app's log tag while handling their intents.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("TEM FLEX MOB");
        assertTrue(log.stream().anyMatch(l -> l.msg.equals("MMSReceiver")));
        assertTrue(log.stream().anyMatch(l -> l.msg.equals("ComposeSmsActivity")));
    }

    private static ResolveInfo unico(List<ResolveInfo> lista) {
        assertEquals(1, lista.size());
        return lista.get(0);
    }
}
