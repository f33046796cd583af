/*
 * Renders every drawable resource declared in R.drawable and checks that each has a real size, an
 * opaque center pixel and pixel content no other drawable shares. A second test checks that the
 * help button on EsptouchActivity has an "Ajuda" label beside it and draws differently after a
 * tap. Both render through desenha, which needs Robolectric's native graphics mode to produce real
 * pixels.
 */
package ind.tem.temflex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.espressif.iot.esptouch.demo_activity.EsptouchActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Imagens do app: cada uma aparece (tamanho e cor opaca) e não repete outra; o botão de ajuda tem palavra e muda ao toque. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagensTest {

    /**
     * Bounds must be set before draw; otherwise the drawable paints into an empty area and the new
     * bitmap stays fully transparent.
     */
    private static Bitmap desenha(Drawable d, int largura, int altura) {
        Bitmap b = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, largura, altura);
        d.draw(new Canvas(b));
        return b;
    }

    @Test
    public void cadaImagemApareceENaoRepeteOutra() throws Exception {
        Map<String, String> vistas = new HashMap<>();
        // Reflection over R.drawable yields every drawable id; getInt(null) reads each static
        // field.
        for (Field campo : R.drawable.class.getFields()) {
            Drawable d = Apoio.contexto().getDrawable(campo.getInt(null));
            int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
            assertTrue(campo.getName() + " sem tamanho", w > 1 && h > 1);
            Bitmap b = desenha(d, w, h);
            // For a 48x48 drawable the checked pixel is (24,24), and its alpha must be 255.
            assertEquals(campo.getName() + " transparente", 255, Color.alpha(b.getPixel(w / 2, h / 2)));
            int[] pixels = new int[w * h];
            b.getPixels(pixels, 0, w, 0, 0, w, h);
            // The key joins size and pixel hash, for example "48x48:<hash>"; put returns the name
            // stored earlier under the same key, so a non-null result means two drawables render
            // alike.
            String repetida = vistas.put(w + "x" + h + ":" + Arrays.hashCode(pixels), campo.getName());
            assertNull(campo.getName() + " igual a " + repetida, repetida);
        }
    }

    @Test
    public void botaoDeAjudaTemPalavraEMudaAoToque() {
        EsptouchActivity tela = Robolectric.buildActivity(EsptouchActivity.class).setup().get();
        ImageView ajuda = tela.findViewById(R.id.bt_expand_desc_ssid);
        assertNotNull(Apoio.texto((ViewGroup) ajuda.getParent(), "Ajuda"));
        // Pixel (12,6) sits on the middle column in the top quarter of a 24x24 render, and the tap
        // must change its color.
        int antes = desenha(ajuda.getDrawable(), 24, 24).getPixel(12, 6);
        ajuda.performClick();
        assertNotEquals(antes, desenha(ajuda.getDrawable(), 24, 24).getPixel(12, 6));
    }
}
