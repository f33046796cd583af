/*
 * Keeps a buffer of gateway events in the GatEventBuffer table, each row holding device
 * identifiers, event codes and a retry counter. Rows are added with InsertGatEventBuffer, and
 * getGatEventBuffer reads back the one with the lowest id. UpdateGatEventBufferCtTry rewrites a
 * row's ct_try, and ExcluiGatEventBuffer removes it by id. open() must come first, since every
 * method uses dbGatEventBuffer.
 */
package ind.tem.temflex.mob.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DataSourceGatEventBuffer {
	// Banco
	private SQLiteDatabase dbGatEventBuffer;

	// Interface Helper
	private MySQLiteHelper dbHelper;

	public DataSourceGatEventBuffer(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		dbGatEventBuffer = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Looks columns up by name, so column order does not matter; date_reg and date_event are read
	 * as text and are not set by InsertGatEventBuffer.
	 */
	private GatEventBuffer cursorToGatEventBuffer(Cursor cursor) {
		GatEventBuffer gatEventBuffer = new GatEventBuffer();
		
		gatEventBuffer.setId(cursor.getInt(cursor.getColumnIndex("id")));
		gatEventBuffer.setImei(cursor.getString(cursor.getColumnIndex("imei")));
		gatEventBuffer.setNs(cursor.getString(cursor.getColumnIndex("ns")));
		gatEventBuffer.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		gatEventBuffer.setUser_mobile_id(cursor.getInt(cursor.getColumnIndex("user_mobile_id")));
		gatEventBuffer.setEvento_id(cursor.getInt(cursor.getColumnIndex("evento_id")));
		gatEventBuffer.setEvento_tipo(cursor.getInt(cursor.getColumnIndex("evento_tipo")));
		gatEventBuffer.setCod_usr_set(cursor.getInt(cursor.getColumnIndex("cod_usr_set")));
		gatEventBuffer.setCod_rf(cursor.getInt(cursor.getColumnIndex("cod_rf")));
		gatEventBuffer.setSeq_id(cursor.getInt(cursor.getColumnIndex("seq_id")));
		gatEventBuffer.setCt_try(cursor.getInt(cursor.getColumnIndex("ct_try")));
		gatEventBuffer.setDate_reg(cursor.getString(cursor.getColumnIndex("date_reg")));
		gatEventBuffer.setDate_event(cursor.getString(cursor.getColumnIndex("date_event")));
		
		return gatEventBuffer;
	}

	/**
	 * Returns only the row with the lowest id, or null when the buffer is empty; the lowercase
	 * table name still reaches GatEventBuffer because SQLite table names ignore case.
	 */
	public GatEventBuffer getGatEventBuffer() {
		String selectQuery = "select * from gateventbuffer order by id";
		GatEventBuffer gatEventBuffer = null;
		Cursor cursor = dbGatEventBuffer.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			gatEventBuffer = cursorToGatEventBuffer(cursor);
		}
		cursor.close();
		return gatEventBuffer;
	}

	/**
	 * Every new row starts with ct_try = 0. Returns the new row id from SQLiteDatabase.insert,
	 * which is -1 if the insert fails.
	 */
	public long InsertGatEventBuffer(String imei, String ns, Integer user_id, Integer user_mobile_id, Integer evento_id, Integer evento_tipo, Integer cod_usr_set, Integer cod_rf, Integer seq_id) {
		ContentValues values = new ContentValues();
		values.put("imei", imei);
		values.put("ns", ns);
		values.put("user_id", user_id);
		values.put("user_mobile_id", user_mobile_id);
		values.put("evento_id", evento_id);
		values.put("evento_tipo", evento_tipo);
		values.put("cod_usr_set", cod_usr_set);
		values.put("cod_rf", cod_rf);
		values.put("seq_id", seq_id);
		values.put("ct_try", 0);
		
		return dbGatEventBuffer.insert("GatEventBuffer", null, values);
	}
	
	public void ExcluiGatEventBuffer(Long id){
		String strFilter = "id = " + id.toString();
		dbGatEventBuffer.delete("GatEventBuffer", strFilter, null);
	}
	
	/**
	 * Overwrites ct_try with the given value instead of adding to it, so the caller passes the new
	 * count, for example 2 after the second try.
	 */
	public void UpdateGatEventBufferCtTry(Long id, Integer ct_try){
		String strFilter = "id = " + id;
		ContentValues values = new ContentValues();
		values.put("ct_try", ct_try);
		dbGatEventBuffer.update("GatEventBuffer", values, strFilter, null);
	}
}
