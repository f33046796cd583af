// Stands in for android.support.v4.view.ViewPager of the Android Support Library:
// a small replacement for running the app under Robolectric. As the real ViewPager (populate() at
// its first measure, after the activity's onResume) every page's fragment is created at the first
// measure after setAdapter, each in its own child container; only the current page is shown (the
// others GONE), so the views of all pages can be found by the activity.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final List<FrameLayout> paginas = new ArrayList<>();
    private int atual;
    private FragmentPagerAdapter pendente;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        pendente = adapter;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pendente != null) {
            FragmentPagerAdapter adapter = pendente;
            pendente = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                FrameLayout pagina = new FrameLayout(getContext());
                pagina.setId(View.generateViewId());
                pagina.setVisibility(i == atual ? VISIBLE : GONE);
                addView(pagina, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                paginas.add(pagina);
                adapter.instantiateItem(pagina, i);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCurrentItem(int item) {
        if (item == atual || item < 0 || item >= paginas.size()) return;
        paginas.get(atual).setVisibility(GONE);
        paginas.get(item).setVisibility(VISIBLE);
        atual = item;
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
