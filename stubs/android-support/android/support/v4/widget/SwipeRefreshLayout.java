// Stands in for android.support.v4.widget.SwipeRefreshLayout of the Android Support Library:
// a small replacement for running the app under Robolectric. A FrameLayout around the list:
// a downward drag, started while the list is at its top, released more than 64dp below where it
// started calls the OnRefreshListener; while refreshing an indeterminate ProgressBar shows on top.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private ProgressBar indicador;
    private int[] cores;
    private boolean puxando;
    private float inicioY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (indicador == null) {
            indicador = new ProgressBar(getContext());
            indicador.setIndeterminate(true);
            if (cores != null && cores.length > 0) {
                indicador.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(cores[0])));
            }
            addView(indicador, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        }
        indicador.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setColorSchemeResources(int... colorResIds) {
        cores = colorResIds;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumido = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View alvo = getChildAt(0);
                puxando = !refreshing && alvo != null && !alvo.canScrollVertically(-1);
                inicioY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (puxando && ev.getY() - inicioY > 64 * getResources().getDisplayMetrics().density) {
                    puxando = false;
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                puxando = false;
                break;
        }
        return consumido;
    }
}
