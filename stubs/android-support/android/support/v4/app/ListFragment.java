// Stands in for android.support.v4.app.ListFragment of the Android Support Library:
// a small replacement for running the app under Robolectric. It extends this stand-in's Fragment
// (as the real one does, so FragmentPagerAdapter.getItem can return it) and, like
// android.app.ListFragment, hands the adapter to the ListView with id android.R.id.list of the
// fragment's view and reports its item clicks to onListItemClick.
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {

    private ListAdapter adapter;
    private ListView lista;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lista = (ListView) view.findViewById(android.R.id.list);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });
        if (adapter != null) {
            lista.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        lista = null;
        super.onDestroyView();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (lista != null) {
            lista.setAdapter(adapter);
        }
    }
}
