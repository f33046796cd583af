/*
 * Records events per central_id in the historico table and reads them back joined with their
 * eventos entry and the matching usr_set name. InserirHistorico adds a row marked as new, with an
 * optional UTC time. getAllHistorico and getEvento build SQL from SELECT_SELECT, a where clause
 * and SELECT_AND, then map each row through cursorToHistorico. historicoNoNew clears the new flag,
 * and ExcluiCentralHistorico and LimpezaHistorico delete rows. open() must run before any of
 * these.
 */
package ind.tem.temflex.mob.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DataSourceHistorico {
	// An Android Log TAG
	private static final String LOG_TAG = "TEM FLEX MOB";
	// Banco
	private SQLiteDatabase dbHistorico;

	// Interface Helper
	private MySQLiteHelper dbHelper;
	
	// String SQL para pesquisas de eventos
	private static final String SELECT_SELECT	=	"select his.id, his.central_id, his.origem, (strftime('%d', his.data_hora)) as evento_dia, (strftime('%m', his.data_hora)) as evento_mes," +
													" (strftime('%Y', his.data_hora)) as evento_ano, (strftime('%H:%M', his.data_hora)) as evento_hora, his.evento_id, his.evento_tipo," +
													" his.cod_usr_set, his.novo, his.saldo, ev.descricao, ev.icone, ev.notificar, ev.not_tipo, ev.not_som, ev.not_luz, ev.not_vibrar, usr.tipo_nome, usr.nome_atribuido" +
													" from historico his, eventos ev, usr_set usr ";
	/**
	 * Starts with and because it is appended after a where clause. A history row appears only when
	 * eventos has its evento_id and usr_set has the same central_id, evento_tipo and cod_usr_set,
	 * so rows without a usr_set match are left out. SELECT_SELECT splits data_hora with strftime
	 * into day, month, year and HH:MM text columns.
	 */
	private static final String SELECT_AND		=	" and his.evento_id = ev.id and usr.central_id = his.central_id and usr.evento_tipo = his.evento_tipo and usr.cod_usr_set = his.cod_usr_set";


	public DataSourceHistorico(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		dbHistorico = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * novo starts at 1, so each new row counts as new until historicoNoNew runs. evento_time is
	 * taken as seconds since the epoch and multiplied by 1000 for Date; for example 86400 formats
	 * as midnight one day after the epoch. A value of 0 or less leaves data_hora out of the
	 * insert.
	 */
	public long InserirHistorico(Integer central_id, Integer origem, Integer evento_id, Integer evento_tipo, Integer cod_set_usr, String saldo, Long evento_time) {
		ContentValues values = new ContentValues();
		values.put("central_id", central_id);
		values.put("origem", origem);
		values.put("evento_id", evento_id);
		values.put("evento_tipo", evento_tipo);
		values.put("cod_usr_set", cod_set_usr);
		values.put("novo", 1);
		values.put("saldo", saldo);
		if(evento_time > 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// Fixing the zone to UTC keeps stored times independent of the device zone and in line
			// with date('now') in LimpezaHistorico, which SQLite also computes in UTC.
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			Date date = new java.util.Date(evento_time * 1000);
			values.put("data_hora", dateFormat.format(date));
		}
		return dbHistorico.insert("historico", null, values);
	}

	/**
	 * Filters by central, then optionally drops periodic tests (evento_id 6). With show_saldo it
	 * keeps only Consulta Saldo rows (evento_id 23) with origem 0. Results are newest first by
	 * data_hora with id breaking ties, capped at 1000 rows. Both Boolean flags are unboxed, so
	 * they must not be null.
	 */
	public List<Historico> getAllHistorico(Integer cod_central, Boolean no_show_tst_periodico, Boolean show_saldo) {
		List<Historico> registros = new ArrayList<Historico>();
		String selectQuery = SELECT_SELECT + " where his.central_id = " + cod_central + SELECT_AND;
		// Não exibe teste periodico
		if(no_show_tst_periodico){
			selectQuery += " and his.evento_id <> 6";
		}
		if(show_saldo) {
			selectQuery += " and his.evento_id = 23 and his.origem = 0";
		}

		selectQuery += " order by his.data_hora desc, his.id desc";

		// Limita o numero de registro, para não prejudicar a exibição
		selectQuery += " limit 1000";

		Cursor cursor = dbHistorico.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				registros.add(cursorToHistorico(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return registros;
	}

	/**
	 * Uses the same join, so it returns null both for an unknown id and for a row lacking its
	 * eventos or usr_set match.
	 */
	public Historico getEvento(Long id) {
		String selectQuery = SELECT_SELECT + " where his.id = " + id + SELECT_AND;
		Historico evento = null;
		Cursor cursor = dbHistorico.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			evento = cursorToHistorico(cursor);
		}
		cursor.close();
		return evento;
	}
	
	/**
	 * Sets novo to 0 on every history row of this central at once.
	 */
	public void historicoNoNew(Integer central_id){
		String strFilter = "central_id = " + central_id;
		ContentValues values = new ContentValues();
		values.put("novo", "0");
		dbHistorico.update("historico", values, strFilter, null);
	}

	public void ExcluiCentralHistorico(Integer central_id){
		String strFilter = "central_id = " + central_id;
		dbHistorico.delete("historico", strFilter, null);
	}
	
	/**
	 * date('now','-N day') yields a UTC YYYY-MM-DD string, and the comparison with data_hora is
	 * textual. With dias = 30, rows stamped before the start of the day 30 days back are deleted,
	 * while rows from that day itself sort after the bare date and stay. Rows with NULL data_hora
	 * never match.
	 */
	public void LimpezaHistorico(Integer dias) {
		String strFilter = "data_hora < date('now','-" + Integer.toString(dias) + " day')";
		dbHistorico.delete("historico", strFilter, null);
	}
	
	/**
	 * Reads by column name or alias, so it relies on the names in SELECT_SELECT such as evento_dia
	 * and tipo_nome; a missing one makes getColumnIndex return -1.
	 */
	private Historico cursorToHistorico(Cursor cursor) {
		Historico historico = new Historico();
		historico.setId(cursor.getLong(cursor.getColumnIndex("id")));
		historico.setCentral_id(cursor.getInt(cursor.getColumnIndex("central_id")));
		historico.setOrigem(cursor.getInt(cursor.getColumnIndex("origem")));
		historico.setEvento_dia(cursor.getString(cursor.getColumnIndex("evento_dia")));
		historico.setEvento_mes(cursor.getString(cursor.getColumnIndex("evento_mes")));
		historico.setEvento_ano(cursor.getString(cursor.getColumnIndex("evento_ano")));
		historico.setEvento_hora(cursor.getString(cursor.getColumnIndex("evento_hora")));
		historico.setEvento_id(cursor.getInt(cursor.getColumnIndex("evento_id")));
		historico.setEvento_tipo(cursor.getInt(cursor.getColumnIndex("evento_tipo")));
		historico.setCod_usr_set(cursor.getInt(cursor.getColumnIndex("cod_usr_set")));
		historico.setNovo(cursor.getInt(cursor.getColumnIndex("novo")));
		historico.setSaldo(cursor.getString(cursor.getColumnIndex("saldo")));
		// Valores de join
		historico.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
		historico.setIcone(cursor.getString(cursor.getColumnIndex("icone")));
		historico.setNotificar(cursor.getInt(cursor.getColumnIndex("notificar")));
		historico.setNot_tipo(cursor.getInt(cursor.getColumnIndex("not_tipo")));
		historico.setNot_som(cursor.getInt(cursor.getColumnIndex("not_som")));
		historico.setNot_luz(cursor.getInt(cursor.getColumnIndex("not_luz")));
		historico.setNot_vibrar(cursor.getInt(cursor.getColumnIndex("not_vibrar")));
		historico.setTipo_nome(cursor.getString(cursor.getColumnIndex("tipo_nome")));
		historico.setNome_atribuido(cursor.getString(cursor.getColumnIndex("nome_atribuido")));
		return historico;
	}
}
