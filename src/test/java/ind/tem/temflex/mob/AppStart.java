/*
 * Starts the app the way a launcher does: it resolves the main launcher activity from the
 * manifest, builds it through its lifecycle up to resume, draws its window at 1080 by 1920 into a
 * PNG file, and prints the activity name and every visible non-empty text.
 */
package ind.tem.temflex.mob;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Início do app como o host (Robolectric) o faz: resolve a intent do launcher pelo manifesto, cria,
 * inicia e retoma a atividade, salva a tela em target/tela-inicial.png e imprime seus textos.
 * Não é um dos testes: roda com  mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void inicia() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching launcher activity. get(0) throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, which
        // gives buildActivity a typed class.
        Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity tela = Robolectric.buildActivity(classe, launcher).setup().get();

        View raiz = tela.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap size gives every view its bounds before
        // drawing; drawing without layout would leave the views unsized.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 1920);
        Bitmap imagem = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        // The path is relative to the working directory, so a Maven run from the module root
        // writes into its target folder.
        try (FileOutputStream saida = new FileOutputStream("target/tela-inicial.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Atividade: " + info.activityInfo.name);
        imprimeTextos(raiz);
    }

    /**
     * Walks the tree depth-first in child order. A hidden view is skipped along with its whole
     * subtree, even when its children are marked visible.
     */
    private static void imprimeTextos(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimeTextos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
