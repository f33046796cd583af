/*
 * Maintains usr_set rows, each naming one cod_usr_set of a given evento_tipo for a central and
 * linking it to a contact id. Rows are created with InserirUsr_Set and renamed or linked with
 * EditaUsrSet. They are looked up singly or as a filtered list and deleted per central. open()
 * must run first, as every method uses dbUsr_set.
 */
package ind.tem.temflex.mob.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataSourceUsr_set {
	// Banco
	private SQLiteDatabase dbUsr_set;

	// Interface Helper
	private MySQLiteHelper dbHelper;

	public DataSourceUsr_set(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		dbUsr_set = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Reads by position, so select * must return id, central_id, evento_tipo, cod_usr_set,
	 * tipo_nome, nome_atribuido, usr_contact_id in that order.
	 */
	private Usr_set cursorToUsr_set(Cursor cursor) {
		Usr_set usr_set = new Usr_set();
		usr_set.setId(cursor.getLong(0));
		usr_set.setCentral_id(cursor.getInt(1));
		usr_set.setEvento_tipo(cursor.getInt(2));
		usr_set.setCod_usr_set(cursor.getInt(3));
		usr_set.setTipo_nome(cursor.getString(4));
		usr_set.setNome_atribuido(cursor.getString(5));
		usr_set.setUsr_contact_id(cursor.getInt(6));
		return usr_set;
	}
	
	/**
	 * Returns the first match or null; the order by only matters if the table holds several rows
	 * for the same three keys.
	 */
	public Usr_set getUsr_set(Integer cod_central, Integer evento_tipo, Integer cod_usr_set) {
		String selectQuery = "select * from usr_set" +
								" where central_id = " + cod_central +
								" and evento_tipo = " + evento_tipo +
								" and cod_usr_set = " + cod_usr_set +
								" order by evento_tipo, cod_usr_set asc";
		Usr_set usr_set = null;
		Cursor cursor = dbUsr_set.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
			usr_set = cursorToUsr_set(cursor);
		cursor.close();
		return usr_set;
	}

	/**
	 * A negative argument drops that filter. For example, evento_tipo -1 with bounds 1 and 8 lists
	 * codes 1 to 8 of every type for the central, and all three negative returns every row of the
	 * central.
	 */
	public List<Usr_set> getListaUsr_set(Integer cod_central, Integer evento_tipo, Integer cod_menor_usr_set, Integer cod_maior_usr_set) {
		List<Usr_set> lista = new ArrayList<Usr_set>();
		String selectQuery = "select * from usr_set" +
								" where central_id = " + cod_central;
		if(evento_tipo >= 0)
			selectQuery += " and evento_tipo = " + evento_tipo;
		if(cod_menor_usr_set >= 0)
			selectQuery += " and cod_usr_set >= " + cod_menor_usr_set;
		if(cod_maior_usr_set >= 0)
			selectQuery += " and cod_usr_set <= " + cod_maior_usr_set;

		selectQuery += " order by evento_tipo, cod_usr_set asc";
		
		Cursor cursor = dbUsr_set.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				lista.add(cursorToUsr_set(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lista;
	}
	
	/**
	 * usr_contact_id starts at -1 until EditaUsrSet sets it; tipo_nome is only written here, since
	 * EditaUsrSet never changes it.
	 */
	public void InserirUsr_Set(Integer central_id, Integer evento_tipo, Integer cod_usr_set, String tipo_nome, String nome_atribuido) {
		ContentValues values = new ContentValues();
		values.put("central_id", central_id);
		values.put("evento_tipo", evento_tipo);
		values.put("cod_usr_set", cod_usr_set);
		values.put("tipo_nome", tipo_nome);
		values.put("nome_atribuido", nome_atribuido);
		values.put("usr_contact_id", "-1");
		dbUsr_set.insert("usr_set", null, values);
	}

	/**
	 * Matches on the same three keys as getUsr_set; if no row matches, nothing is written and no
	 * row is created.
	 */
	public void EditaUsrSet(Integer central_id, Integer evento_tipo, Integer cod_usr_set, String nome_atribuido, Integer usr_contact_id) {
		String strFilter = "central_id = " + central_id + " and evento_tipo = " + evento_tipo + " and cod_usr_set = " + cod_usr_set;
		ContentValues values = new ContentValues();
		values.put("nome_atribuido", nome_atribuido);
		values.put("usr_contact_id", usr_contact_id);
		dbUsr_set.update("usr_set", values, strFilter, null);
	}
	
	public void ExcluiCentralUsr_Set(Integer central_id){
		String strFilter = "central_id = " + central_id;
		dbUsr_set.delete("usr_set", strFilter, null);
	}
}
