/*
 * List page for per-event notification settings. onCreate loads every event once through
 * DataSourceEventos into listaEventos, and onCreateView binds that same list to
 * CfgAppNotificacoesAdapter. ConfigAppActivity reaches this fragment through the static ins and
 * saves the list returned by getList in its onPause. If loading fails, the error is only logged
 * and listaEventos stays null.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ind.tem.temflex.mob.adapter.CfgAppNotificacoesAdapter;
import ind.tem.temflex.mob.sql.DataSourceEventos;
import ind.tem.temflex.mob.sql.Eventos;

import java.util.List;

public class ConfigAppNotificacoesFragment extends ListFragment {

    private static final String LOG_TAG = "TEM FLEX MOB";

    /**
     * Latest created instance; it is never cleared, so it can outlive this fragment.
     */
    private static ConfigAppNotificacoesFragment ins;

    public static ConfigAppNotificacoesFragment getInstace() {
        return ins;
    }

    private ArrayAdapter<Eventos> adapter;
    private List<Eventos> listaEventos;

    public ConfigAppNotificacoesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ins = this;

        try {
            DataSourceEventos dataSourceEventos = new DataSourceEventos(getActivity());
            dataSourceEventos.open();
            listaEventos = dataSourceEventos.getListaEventos();
            dataSourceEventos.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "falha ao carregar dataset - fragment ConfigAppNotificacoesFragment ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cfg_app_notificacoes, container, false);
        // The adapter shares listaEventos rather than a copy, so the activity saves the same
        // objects the list shows.
        adapter = new CfgAppNotificacoesAdapter(getActivity(), listaEventos);
        setListAdapter(adapter);
        return rootView;
    }


    public List<Eventos> getList() {
        return listaEventos;
    }

    public ArrayAdapter<Eventos> getAdapter() {
        return adapter;
    }

}
