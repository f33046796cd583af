/*
 * Loads the Usr_set rows of the current central that getListaUsr_set returns for the arguments 3,
 * 1 and 51, and shows them with UsrSetArrayAdapter. Any row tap opens the Notificacao naming
 * dialog on that row of the shared list. ConfigUsrSetActivity reaches the list through the static
 * instance on pause and writes every row's name back with contact id -1.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ind.tem.temflex.mob.adapter.UsrSetArrayAdapter;
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.sql.Usr_set;
import ind.tem.temflex.mob.util.Notificacao;

import java.util.List;

public class ConfigSSFFragment extends ListFragment {
    private static final String LOG_TAG = "TEM FLEX MOB";
    /**
     * Last created instance, reached by the host activity through getInstace.
     */
    private static ConfigSSFFragment ins;
    private ArrayAdapter<Usr_set> adapter;
    private List<Usr_set> listaUsrSet;
    private View rootView;

    public static ConfigSSFFragment getInstace() {
        return ins;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ins = this;
        // The cast assumes ConfigUsrSetActivity hosts this fragment.
        Integer central_id = ((ConfigUsrSetActivity) getActivity()).getCentral_id();
        try {
            DataSourceUsr_set dataSourceUsrSet = new DataSourceUsr_set(getActivity());
            dataSourceUsrSet.open();
            listaUsrSet = dataSourceUsrSet.getListaUsr_set(central_id, 3, 1, 51);
            dataSourceUsrSet.close();
        }
        catch (Exception e) {
            // The exception is only logged, and listaUsrSet stays unassigned.
            Log.e(LOG_TAG, "falha ao carregar dataset - fragment ssf ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_config_usuario, container, false);
        adapter =  new UsrSetArrayAdapter(getActivity(), listaUsrSet);
        setListAdapter(adapter);
        ((ConfigUsrSetActivity) getActivity()).montaCabecalho(rootView);
        return rootView;
    }

    public List<Usr_set> getList() {
        return listaUsrSet;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Notificacao geraDialog = new Notificacao();
        // No contact check is made here, so every row can be renamed through the dialog.
        geraDialog.dialogNome(rootView.getContext(), listaUsrSet, position, getActivity(), adapter);
    }

}
