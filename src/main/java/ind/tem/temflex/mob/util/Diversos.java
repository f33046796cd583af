package ind.tem.temflex.mob.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ind.tem.temflex.mob.FalhasActivity;
import ind.tem.temflex.mob.HistoricoActivity;
import ind.tem.temflex.mob.LoginActivity;
import ind.tem.temflex.mob.MainActivity;
import ind.tem.temflex.mob.PgmActivity;
import ind.tem.temflex.mob.PlantaActivity;

public class Diversos {

    private static final String LOG_TAG = "TEM FLEX MOB";

    // lado maior da foto da planta depois de reduzida
    private static final int TAM_MAX_PLANTA = 1024;

    /**
     * Atualiza a tela que está em primeiro plano (SharedPreferences "myPrefs" -> "Activity")
     * @param context           Method Context
     */
    public static void atualiza_telas(Context context) {
        SharedPreferences values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // The name of the screen in front. An empty or unknown name refreshes nothing.
        final String activity_atual = values.getString("Activity", "");

        // The refresh touches views, so it must run on the main thread.
        Runnable atualiza = new Runnable() {
            @Override
            public void run() {
                try {
                    switch (activity_atual) {
                        case "MainActivity": MainActivity.getInstace().MontaStatusCentral(); break;
                        case "LoginActivity": LoginActivity.getInstace().MontaLista(false); break;
                        case "HistoricoActivity": HistoricoActivity.getInstace().MontaLista(false, false, false); break;
                        case "FalhasActivity": FalhasActivity.getInstace().MontaStatus(); break;
                        case "PgmActivity": PgmActivity.getInstace().MontaTela(); break;
                        case "PlantaActivity": PlantaActivity.getInstace().MontaTela(); break;
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha ao atualizar telas - activity: " + activity_atual);
                }
            }
        };
        // On the main thread it runs at once. From any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            atualiza.run();
        } else {
            new Handler(Looper.getMainLooper()).post(atualiza);
        }
    }

    /**
     * Exibe no ícone do aplicativo a quantidade de eventos não lidos (0 apaga)
     * @param context           Method Context
     * @param qtd               Integer quantidade de eventos
     */
    public static void exibeBadge(Context context, Integer qtd) {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            // A null or 0 count clears the badge. A launcher that does not handle this broadcast
            // shows nothing.
            intent.putExtra("badge_count", qtd);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", LoginActivity.class.getName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "falha ao exibir badge");
        }
    }

    /**
     * Carrega a foto da planta reduzida para caber na memória
     * @param path              String local do arquivo
     * @return                  Bitmap (null se o arquivo não puder ser lido)
     */
    public static Bitmap decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Halves until both sides fit TAM_MAX_PLANTA. For 4000x3000 the result is 4, giving
        // 1000x750. An unreadable file leaves both sizes negative, so the loop is skipped and the
        // second decode returns null.
        while ((options.outWidth / inSampleSize > TAM_MAX_PLANTA) || (options.outHeight / inSampleSize > TAM_MAX_PLANTA)) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Gera o QR Code do texto
     * @param texto             String texto do QR Code
     * @param tamanho           int largura e altura em pixels
     * @return                  Bitmap (null em caso de falha)
     */
    public static Bitmap geraQRCode(String texto, int tamanho) {
        try {
            // The size is read back from the matrix rather than taken as tamanho, because the
            // writer can return a larger matrix when the code does not fit.
            BitMatrix bitMatrix = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, tamanho, tamanho);
            int largura = bitMatrix.getWidth();
            int altura = bitMatrix.getHeight();
            int[] pixels = new int[largura * altura];
            for (int y = 0; y < altura; y++) {
                for (int x = 0; x < largura; x++) {
                    // Row-major: the pixel at (x, y) is at y * largura + x.
                    pixels[y * largura + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, largura, 0, 0, largura, altura);
            return bitmap;
        } catch (WriterException e) {
            Log.e(LOG_TAG, "falha ao gerar QR Code: " + e);
            return null;
        }
    }
}
