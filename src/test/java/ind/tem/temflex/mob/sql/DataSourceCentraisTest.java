package ind.tem.temflex.mob.sql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSourceCentraisTest {

    @Test
    public void centralGravadaApareceNaListaDoLogin() {
        DataSourceCentrais ds = new DataSourceCentrais(RuntimeEnvironment.getApplication());
        ds.open();
        Integer id = ds.InserirCentral("Casa", "+5511999990000", "1234", "5678", "1", 30, "",
                false, 0, 0, "", "", "", "");
        ds.CriaCentralStt(id);
        ds.CriaCentralCount(id);
        ArrayList<Centrais> lista = ds.getListaCentraisLogin();
        ds.close();

        assertEquals(1, lista.size());
        assertEquals("Casa", lista.get(0).getNome());
        assertEquals(id, lista.get(0).getId());
    }
}
