// Stands in for android.support.design.widget.NavigationView of the Android Support Library:
// a small replacement for running the app under Robolectric. A ScrollView holding a vertical
// LinearLayout with the header inflated from app:headerLayout and, under it, one clickable row
// per visible entry of the menu inflated from app:menu (the rows are rebuilt each time the view
// becomes visible, so entries hidden with findItem(id).setVisible(false) do not show).
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends ScrollView {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";

    private View cabecalho;
    private Menu menu;
    private LinearLayout itens;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout conteudo = new LinearLayout(context);
        conteudo.setOrientation(LinearLayout.VERTICAL);
        addView(conteudo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        int headerLayout = attrs == null ? 0 : attrs.getAttributeResourceValue(NS_APP, "headerLayout", 0);
        if (headerLayout != 0) {
            cabecalho = LayoutInflater.from(context).inflate(headerLayout, conteudo, false);
            conteudo.addView(cabecalho);
        }
        PopupMenu popup = new PopupMenu(context, this);
        menu = popup.getMenu();
        int menuRes = attrs == null ? 0 : attrs.getAttributeResourceValue(NS_APP, "menu", 0);
        if (menuRes != 0) {
            popup.getMenuInflater().inflate(menuRes, menu);
        }
        itens = new LinearLayout(context);
        itens.setOrientation(LinearLayout.VERTICAL);
        conteudo.addView(itens);
    }

    public View getHeaderView(int index) {
        return index == 0 ? cabecalho : null;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && itens != null) {
            montaItens();
        }
    }

    private void montaItens() {
        itens.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                // Only the titles of top-level items are drawn; icons, checked state and submenu
                // sections are left out, unlike the library NavigationView.
                itens.addView(criaLinha(item));
            }
        }
    }

    private TextView criaLinha(final MenuItem item) {
        TextView linha = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        linha.setPadding(padding, padding, padding, padding);
        linha.setTextColor(Color.BLACK);
        linha.setText(item.getTitle());
        linha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The boolean the listener returns is ignored here and no item is marked
                    // checked, unlike the library NavigationView, which checks the item when the
                    // listener returns true.
                    listener.onNavigationItemSelected(item);
                }
            }
        });
        return linha;
    }
}
