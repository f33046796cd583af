package ind.tem.temflex.mob.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class Fx {

    private static final long DURACAO = 300;

    // abre a view (texto de ajuda ou quadro) de cima para baixo - chamar depois de VISIBLE
    public static void slide_down(Context context, View v) {
        // Scales only the height from 0 to 1, pivoting on the top edge, so the view unrolls
        // downward.
        Animation a = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(DURACAO);
        v.startAnimation(a);
    }

    // fecha a view (texto de ajuda ou quadro) de baixo para cima - chamar antes de ocultar
    public static void slide_up(Context context, View v) {
        // Without fillAfter the view springs back to full height when the animation ends, so the
        // caller must hide it by then.
        Animation a = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(DURACAO);
        v.startAnimation(a);
    }
}
