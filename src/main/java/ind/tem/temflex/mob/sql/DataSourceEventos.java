/*
 * Stores and reads the eventos catalogue, where each row pairs an event description and icon name
 * with notification switches and an optional command string. A caller builds the object and calls
 * open() to put the helper's writable database in dbEventos. It then uses the insert, update and
 * query methods, and calls close() at the end. Every method except criaEventos uses dbEventos
 * directly and needs open() first, while criaEventos opens and closes on its own to seed the fixed
 * list of 24 events.
 */
package ind.tem.temflex.mob.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataSourceEventos {
	// Banco
	private SQLiteDatabase dbEventos;

	// Interface Helper
	private MySQLiteHelper dbHelper;

	public DataSourceEventos(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * Must run before any query or write, because dbEventos stays null until then.
	 */
	public void open() throws SQLException {
		dbEventos = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Writes every column except id; a null Integer argument is stored as NULL by ContentValues,
	 * and the row id returned by insert is discarded.
	 */
	public void InserirEvento(String descricao, String icone, Integer notificar, Integer not_tipo, Integer not_som, Integer not_luz, Integer not_vibrar, String comando) {
		ContentValues values = new ContentValues();
		values.put("descricao", descricao);
		values.put("icone", icone);
		values.put("notificar", notificar);
		values.put("not_tipo", not_tipo);
		values.put("not_som", not_som);
		values.put("not_luz", not_luz);
		values.put("not_vibrar", not_vibrar);
		values.put("comando", comando);
		dbEventos.insert("eventos", null, values);
	}

	/**
	 * Changes only the five notification settings of row id, so description, icon and command keep
	 * their seeded values; if no row has this id nothing changes.
	 */
	public void EditaEvento(Integer id, Integer notificar, Integer not_tipo, Integer not_som, Integer not_luz, Integer not_vibrar) {
		String strFilter = "id = " + id;
		ContentValues values = new ContentValues();
		values.put("notificar", notificar);
		values.put("not_tipo", not_tipo);
		values.put("not_som", not_som);
		values.put("not_luz", not_luz);
		values.put("not_vibrar", not_vibrar);
		dbEventos.update("eventos", values, strFilter, null);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public Eventos getEvento(Integer id) {
		String selectQuery = "select * from eventos where id = " + id;
		Eventos evento = null;
		Cursor cursor = dbEventos.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			evento = cursorToEventos(cursor);
		}
		cursor.close();
		return evento;
	}
	
	/**
	 * Ordering by id keeps the list in the seeded order of criaEventos; an empty table gives an
	 * empty list, not null.
	 */
	public List<Eventos> getListaEventos() {
		List<Eventos> lista = new ArrayList<Eventos>();
		String selectQuery = "select * from eventos order by id";
		Cursor cursor = dbEventos.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				lista.add(cursorToEventos(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lista;
	}

	/**
	 * Reads by column position, so it relies on select * returning id, descricao, icone,
	 * notificar, not_tipo, not_som, not_luz, not_vibrar, comando in that order; a different column
	 * order would shift every field.
	 */
	private Eventos cursorToEventos(Cursor cursor) {
		Eventos evento = new Eventos();
		evento.setId(cursor.getLong(0));
		evento.setDescricao(cursor.getString(1));
		evento.setIcone(cursor.getString(2));
		evento.setNotificar(cursor.getInt(3));
		evento.setNot_tipo(cursor.getInt(4));
		evento.setNot_som(cursor.getInt(5));
		evento.setNot_luz(cursor.getInt(6));
		evento.setNot_vibrar(cursor.getInt(7));
		evento.setComando(cursor.getString(8));
		return evento;
	}

	/**
	 * Appends rows without checking for existing ones, so a second call duplicates the whole list.
	 * The trailing numbers are the ids the rows are expected to get in insert order, and
	 * DataSourceHistorico filters on 6 and 23 from this list. Only events 1 to 5 and 11 start with
	 * notificar = 1, and only event 3 has not_tipo and not_luz set. Events 1 to 14 carry no
	 * command, while 15 to 24 carry a command string.
	 */
	public void criaEventos() {
		this.open();
		// descricao, icone, notificar, not_tipo, not_som, not_luz, not_vibrar, comando
		this.InserirEvento("Central Armada", "ic_ev_arme", 1, 0, 1, 0, 1, null);							// 1
		this.InserirEvento("Central Desarmada", "ic_ev_desarme", 1, 0, 1, 0, 1, null);								// 2
		this.InserirEvento("Central Disparada", "ic_ev_disp", 1, 1, 1, 1, 1, null);							// 3
		this.InserirEvento("Central em Programação", "ic_ev_programa", 1, 0, 0, 0, 1, null);							// 4
		this.InserirEvento("RESET da Central", "ic_ev_rst", 1, 0, 0, 0, 1, null);							// 5
		this.InserirEvento("Teste Periódico", "ic_ev_tst", 0, 0, 0, 0, 0, null);							// 6
		this.InserirEvento("Retorno de Operação", "ic_ev_ret", 0, 0, 0, 0, 0, null);						// 7
		this.InserirEvento("Setor Violado [MEM]", "ic_ev_mem", 0, 0, 0, 0, 0, null);							// 8
		this.InserirEvento("Setor Bloqueado", "ic_ev_byp", 0, 0, 0, 0, 0, null);							// 9
		this.InserirEvento("Setor Desbloqueado", "ic_ev_rest_byp", 0, 0, 0, 0, 0, null);							// 10
		this.InserirEvento("Falha na Central", "ic_ev_tbl", 1, 0, 0, 0, 1, null);							// 11
		this.InserirEvento("Falha Restaurada", "ic_ev_rest_tbl", 0, 0, 0, 0, 0, null);							// 12
		this.InserirEvento("Acionamento de PGM", "ic_ev_pgm", 0, 0, 0, 0, 0, null);							// 13
		this.InserirEvento("Desacionamento de PGM", "ic_ev_pgm", 0, 0, 0, 0, 0, null);							// 14
		this.InserirEvento("Solicitação de Arme", "ic_ev_sai_arme", 0, 0, 0, 0, 0, "A");					// 15
		this.InserirEvento("Solicitação de Desarme", "ic_ev_sai_arme", 0, 0, 0, 0, 0, "D");				// 16
		this.InserirEvento("Solicitação de Status", "ic_ev_ret", 0, 0, 0, 0, 0, "?");						// 17
		this.InserirEvento("Acionamento de Pânico", "ic_ev_pan", 0, 0, 0, 0, 0, "P");						// 18
		this.InserirEvento("Bloqueio de Setores", "ic_ev_byp", 0, 0, 0, 0, 0, "B");							// 19
		this.InserirEvento("Acionamento de PGM", "ic_ev_pgm", 0, 0, 0, 0, 0, "PGM");						// 20
		this.InserirEvento("Programação da Central", "ic_ev_programa", 0, 0, 0, 0, 0, "Prog");				// 21
		this.InserirEvento("Limpar Memória de Disparo", "ic_ev_clean", 0, 0, 0, 0, 0, "L");				// 22
		this.InserirEvento("Consulta Saldo", "ic_ev_saldo", 0, 0, 0, 0, 0, "$");				// 23
		// Stores an empty command rather than null, unlike rows 1 to 14.
		this.InserirEvento("Gateway SMS x WEB", "ic_ev_ret", 0, 0, 0, 0, 0, "");				// 24
		this.close();
	}

}
