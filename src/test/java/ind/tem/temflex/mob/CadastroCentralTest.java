/*
 * Drives the central registration screen under Robolectric in two scenarios. The first creates an
 * SMS central from the login screen, moving through the three tabs. The second edits an existing
 * central: it adds a floor-plan photo from the gallery, drags a sector marker, turns on the SMS
 * gateway against a mock IoT server and reads back the central's QR code. Results are checked in
 * the views, the SQLite tables, the server request, toasts and the last SMS sent. The server field
 * is shared so the @After hook can stop it whichever test started it.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralPosSet;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.MySQLiteHelper;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CadastroCentralTest {

    /**
     * Only the editing test starts a server, so the field stays null otherwise and paraServidor
     * checks for that.
     */
    private MockWebServer servidor;

    @After
    public void paraServidor() throws Exception {
        if (servidor != null) {
            servidor.shutdown();
        }
    }

    @Test
    public void cadastraCentralSmsPelasTresAbas() {
        Apoio.loga("ana@tem.ind", "segredo");
        Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("login_lembrar_senha", true).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.float_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // FLEX-1085 GSM
        // The intent LoginActivity tried to start is used to build the registration screen, as the
        // system would have done.
        CadastroCentralActivity tela = Robolectric.buildActivity(CadastroCentralActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("FLEX-1085 GSM", ((TextView) tela.findViewById(R.id.textViewModeloCentral)).getText().toString());
        ViewGroup abas = tela.findViewById(R.id.tabLayout);
        // Tab clicks switch the visible page. isShown, unlike getVisibility, also needs every
        // ancestor to be visible, so it proves the third page is actually displayed.
        abas.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.frameS1).getVisibility());
        abas.getChildAt(2).performClick();
        assertTrue(tela.findViewById(R.id.checkBoxGatewaySMS).isShown());
        abas.getChildAt(0).performClick();
        ((EditText) tela.findViewById(R.id.editTextNome)).setText("Sítio");
        ((EditText) tela.findViewById(R.id.editTextSenhaUsr)).setText("4321");
        // Saving without a phone number has to raise the warning dialog and insert nothing. The
        // count looks at id 1, the id a first insert receives in the fresh test database.
        shadowOf(tela).clickMenuItem(R.id.criar_central);
        assertEquals("Informe o número telefônico da central!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, conta("centrais", 1));

        ((EditText) tela.findViewById(R.id.editTextTel)).setText("+5511988887777");
        shadowOf(tela).clickMenuItem(R.id.criar_central);
        // The activity stores the new central's id under "central_id". The default 0 matches no
        // row, so the counts below fail if the id was never saved.
        int id = Apoio.contexto().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("central_id", 0);
        // Each of these four tables has to hold exactly one row for the new central, and usr_set
        // exactly 150.
        for (String tabela : new String[]{"centrais", "central_stt", "central_count", "central_pos_set"}) {
            assertEquals(tabela, 1, conta(tabela, id));
        }
        assertEquals(150, conta("usr_set", id));
        // Registration hands back to login with action CAD_CENTRAL_OK. Building LoginActivity with
        // that intent shows a dialog whose positive button sends the first SMS to the central.
        Intent volta = shadowOf(tela).getNextStartedActivity();
        assertEquals("CAD_CENTRAL_OK", volta.getAction());
        Robolectric.buildActivity(LoginActivity.class, volta).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued on the main looper, so the SMS has been sent before the
        // checks read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+5511988887777", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The SMS carries the user password typed in the form.
        assertEquals("Senha:4321\nFunc:?\n", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // o SmsManager do host passa de um teste a outro
    }

    @Test
    public void editaCentralPlantaQrCodeEGateway() throws Exception {
        // Only bodies containing tag=add_device get the reply with device_id 33 and prod_id 3;
        // every other request gets a generic success carrying its own tag.
        servidor = Apoio.servidor();
        Apoio.responde(servidor, "tag=add_device", "{\"tag\":\"add_device\",\"success\":1,\"error\":0,\"device_id\":33,\"prod_id\":3}");
        Apoio.loga("ana@tem.ind", "segredo");
        // Creates the central through the form, in creation mode, with the saved account from
        // Apoio.loga.
        int id = Apoio.cadastraCentral("Casa", "+5511999990000", "1234", 1);
        DataSourceCentrais ds = new DataSourceCentrais(Apoio.contexto());
        ds.open(); // IMEI, firmware e NS como o SMS de status da central os grava (RecebeSMS)
        ds.EditaCentral(id, "", "", "", "351234567890123", "0208", "", "", "", -1, "", "A1234567", "");
        ds.close();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginSenha)).setText("segredo");
        ListView lista = login.findViewById(R.id.list);
        // Calls the long-click listener directly on the first row, then picks the first dialog
        // item to start the edit screen.
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(0, null, lista), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Editar central
        Intent pelaLista = shadowOf(login).getNextStartedActivity();
        // The main panel's settings button has to open the same edit screen: creation mode 2, this
        // central's id, and extras equal to those the list produced.
        MainActivity painel = Robolectric.buildActivity(MainActivity.class).setup().get();
        painel.findViewById(R.id.btCfgApp).performClick();
        Intent peloPainel = shadowOf(painel).getNextStartedActivity();
        assertEquals(2, peloPainel.getIntExtra("FUNCAO", 0));
        assertEquals(id, peloPainel.getIntExtra("central_id", 0));
        assertEquals(peloPainel.getExtras().toString(), pelaLista.getExtras().toString());

        CadastroCentralActivity tela = Robolectric.buildActivity(CadastroCentralActivity.class, pelaLista).setup().get();
        EditText nome = tela.findViewById(R.id.editTextNome);
        assertEquals("Casa", nome.getText().toString());
        nome.setText("Casa Nova");
        ViewGroup abas = tela.findViewById(R.id.tabLayout);
        abas.getChildAt(1).performClick(); // Planta: foto da galeria e setor 1 arrastado
        // The menu action has to start an ACTION_PICK for a result. That result is then fed back
        // with the gallery uri, after which the plan view has to hold a bitmap.
        shadowOf(tela).clickMenuItem(R.id.abrir_planta);
        Intent escolha = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, escolha.getAction());
        String[] foto = fotoNaGaleria(tela);
        shadowOf(tela).receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(Uri.parse(foto[0])));
        assertTrue(((ImageView) tela.findViewById(R.id.imageViewPlanta)).getDrawable() instanceof BitmapDrawable);
        View setor1 = tela.findViewById(R.id.frameS1);
        // A touch release at (300, 450) on the sector marker moves it. Only positive margins are
        // checked here, and the same margins are later compared with the saved position.
        setor1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 450, 0));
        FrameLayout.LayoutParams posicao = (FrameLayout.LayoutParams) setor1.getLayoutParams();
        assertTrue(posicao.leftMargin > 0 && posicao.topMargin > 0);

        abas.getChildAt(2).performClick(); // Avançado: gateway SMS no servidor e QR code da central
        CheckBox gateway = tela.findViewById(R.id.checkBoxGatewaySMS);
        // Turning on the gateway posts to the server. takeRequest blocks until a request arrives,
        // and the loop skips every request until one reaches /gateway_web.
        gateway.performClick();
        RecordedRequest pedido;
        do {
            pedido = servidor.takeRequest();
        } while (!pedido.getPath().equals("/gateway_web"));
        // The clone lets the body be read without draining the recorded buffer.
        String corpo = pedido.getBody().clone().readUtf8();
        // The field order is fixed. NS, IMEI and firmware come from the EditaCentral call above,
        // and user_id 5 and user_mobile_id 9 come from Apoio.loga.
        assertTrue(corpo, corpo.startsWith("tag=add_device&ns=A1234567&imei=351234567890123&ver_fw=0208&prod_id=3&user_id=5&user_mobile_id=9"));
        // The server reply arrives on an okhttp thread, so the wait keeps running the main looper
        // until the success toast is shown.
        Apoio.espera(() -> "Central cadastrada com sucesso! Gateway SMS ativado.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gateway.isChecked());
        tela.findViewById(R.id.bt_gera_qrcode).performClick();
        assertTrue(tela.findViewById(R.id.ivQrCodeCentral).isShown());
        // The QR image is decoded back to text, which has to contain the IMEI and NS written
        // earlier.
        assertEquals("FLEX-1080 GATEWAY\nIMEI:351234567890123\nNS:A1234567", leQrCode(tela.findViewById(R.id.ivQrCodeCentral)));

        abas.getChildAt(0).performClick();
        // Saving from the first tab has to finish the activity. The stored row then has to hold
        // the new name, the photo's file path rather than its uri, the gateway flag, device id 33
        // from the server, and the dragged margins as the position at sector index 0.
        shadowOf(tela).clickMenuItem(R.id.criar_central);
        assertTrue(tela.isFinishing());
        ds.open();
        Centrais central = ds.getCentral(id);
        CentralPosSet pos = ds.getCentralPosSet(id);
        ds.close();
        assertEquals("Casa Nova", central.getNome());
        assertEquals(foto[1], central.getImg_planta());
        assertTrue(central.getGateway_sms());
        assertEquals(33, (int) central.getWeb_device_id());
        assertEquals(posicao.leftMargin, (int) pos.getPos_x_set(0));
        assertEquals(posicao.topMargin, (int) pos.getPos_y_set(0));
    }

    /** Grava uma foto na galeria (MediaStore); devolve a uri e o caminho do arquivo. */
    private static String[] fotoNaGaleria(Activity tela) throws Exception {
        // Inserting a MediaStore row yields both a uri and the DATA file path. A 40 by 30 PNG is
        // then written to that path, after its parent folders are created, so the screen can load
        // the photo.
        ContentValues galeria = new ContentValues();
        galeria.put(MediaStore.Images.Media.DISPLAY_NAME, "planta.png");
        Uri imagem = tela.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria);
        Cursor c = tela.getContentResolver().query(imagem, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File foto = new File(c.getString(0));
        c.close();
        foto.getParentFile().mkdirs();
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        return new String[]{imagem.toString(), foto.getPath()};
    }

    /**
     * Reads the drawable's pixels and decodes them with ZXing. The decode throws if no QR code is
     * found, which fails the test.
     */
    private static String leQrCode(ImageView v) throws Exception {
        Bitmap qr = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** Linhas da central nesta tabela. */
    static int conta(String tabela, int id) {
        // The table name is joined into the SQL. centrais is keyed by id, while every other table
        // is keyed by central_id.
        Cursor c = new MySQLiteHelper(Apoio.contexto()).getReadableDatabase().rawQuery("select count(*) from " + tabela
                + " where " + (tabela.equals("centrais") ? "id" : "central_id") + " = " + id, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
