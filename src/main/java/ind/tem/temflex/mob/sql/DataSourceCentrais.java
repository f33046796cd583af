/*
 * Keeps a SQLite record for each central in the centrais table, with child rows keyed by
 * central_id in central_stt (status), central_count (counters) and central_pos_set (image
 * positions). Calling open() stores the writable database in dbCentrais, and every other public
 * method reads or writes through that one handle. Each read runs a query and passes the first row,
 * or every row, to a private cursorTo* helper that builds a Centrais, CentralStt, CentralCount or
 * CentralPosSet. Child rows are created, updated and deleted by their own methods, separate from
 * the centrais row.
 */
package ind.tem.temflex.mob.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataSourceCentrais {
	  
	  /**
	   * Null until open() runs; every query, insert, update and delete goes through this field, so
	   * call open() before any of them.
	   */
	  private SQLiteDatabase dbCentrais;
	  private MySQLiteHelper dbHelper;

	  /**
	   * Only builds the helper; no database is opened until open().
	   */
	  public DataSourceCentrais(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  /**
	   * Sets the shared handle that all later reads and writes use.
	   */
	  public void open() throws SQLException {
		    dbCentrais = dbHelper.getWritableDatabase();
	  }

	  /**
	   * Closes through the helper; after this, call open() again before any more queries.
	   */
	  public void close() {
		  dbHelper.close();
	  }

	  
	  /**
	   * Maps a full centrais row, as returned by select *, and looks each column up by name. Flag
	   * columns hold integers, and any nonzero value reads as true: gateway_sms 1 gives true, 0
	   * gives false.
	   */
	  private Centrais cursorToCentrais(Cursor cursor) {
		  Centrais central = new Centrais();			
		  central.setId(cursor.getInt(cursor.getColumnIndex("id")));
		  central.setNome(cursor.getString(cursor.getColumnIndex("nome")));
		  central.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
		  central.setImg_central(cursor.getString(cursor.getColumnIndex("img_central")));
		  central.setImei(cursor.getString(cursor.getColumnIndex("imei")));
		  central.setFirmware(cursor.getString(cursor.getColumnIndex("firmware")));
		  central.setSenha_usr(cursor.getString(cursor.getColumnIndex("senha_usr")));
		  central.setSenha_inst(cursor.getString(cursor.getColumnIndex("senha_inst")));
		  central.setProduto(cursor.getString(cursor.getColumnIndex("produto")));
		  central.setTempo_tbl_not(cursor.getInt(cursor.getColumnIndex("tempo_tbl_not")));			  
		  central.setImg_planta(cursor.getString(cursor.getColumnIndex("img_planta")));
		  central.setNS(cursor.getString(cursor.getColumnIndex("ns")));
		  central.setSms_seq_id(cursor.getInt(cursor.getColumnIndex("sms_seq_id")));
		  central.setGateway_sms(cursor.getInt(cursor.getColumnIndex("gateway_sms")) != 0);
		  central.setWeb_device_id(cursor.getInt(cursor.getColumnIndex("web_device_id")));
		  central.setWeb_prod_id(cursor.getInt(cursor.getColumnIndex("web_prod_id")));
		  central.setWeb_usr_key(cursor.getString(cursor.getColumnIndex("web_usr_key")));
		  central.setWeb_push(cursor.getInt(cursor.getColumnIndex("web_push")) != 0);

		  return central;
	  }
	  
	  
	  /**
	   * Maps a row of the join in getListaCentraisLogin, which selects only these columns; fields
	   * outside that select keep whatever defaults a new Centrais has. Columns stt_tbl_0 to
	   * stt_tbl_9 go to indices 0 to 9.
	   */
	  private Centrais cursorToCentraisLogin(Cursor cursor) {
		  Centrais central = new Centrais();

		  central.setId(cursor.getInt(cursor.getColumnIndex("id")));
		  central.setNome(cursor.getString(cursor.getColumnIndex("nome")));
		  central.setImg_central(cursor.getString(cursor.getColumnIndex("img_central")));
		  central.setProduto(cursor.getString(cursor.getColumnIndex("produto")));
		  central.setFirmware(cursor.getString(cursor.getColumnIndex("firmware")));
		  central.setWeb_device_id(cursor.getInt(cursor.getColumnIndex("web_device_id")));
		  central.setWeb_prod_id(cursor.getInt(cursor.getColumnIndex("web_prod_id")));
			
		  central.setQtd_novos_ev(cursor.getInt(cursor.getColumnIndex("qtd_novos_ev")));
		  central.setView_count(cursor.getInt(cursor.getColumnIndex("view_count")));
		  central.setStt_ev_id(cursor.getInt(cursor.getColumnIndex("stt_ev_id")));
		  central.setStt_label(cursor.getString(cursor.getColumnIndex("stt_label")));
		  central.setStt_data_hora(cursor.getString(cursor.getColumnIndex("stt_data_hora")));
		  central.setStt_sir(cursor.getInt(cursor.getColumnIndex("stt_sir")) != 0);

		  for (int i=0;i<10;i++) {
			central.setStt_tbl(cursor.getInt(cursor.getColumnIndex("stt_tbl_"+i)) != 0, i);
		  }
		  
		  central.setStt_ant(cursor.getInt(cursor.getColumnIndex("stt_ant")));
		  
		  return central;
	  }

	  
	  /**
	   * With cod_central 0 or negative, the where clause is dropped and the first row of the whole
	   * table is returned, so getCentral(0) gives some central if any exists. Otherwise the result
	   * is the matching row, or null if there is none. cod_central must not be null, since it is
	   * unboxed for the comparison.
	   */
	  public Centrais getCentral(Integer cod_central) {
		  String selectQuery = "select * from centrais";
		  
		  if (cod_central > 0)
			  selectQuery += " where id = " + cod_central;
		  
		  Cursor cursor = dbCentrais.rawQuery(selectQuery, null);
		  Centrais cen = null;
		  
		  if (cursor.moveToFirst()) {
			  cen = cursorToCentrais(cursor);
		  }
		  
		  cursor.close();
		  
		  return cen;
	  }
	  
	  
	  /**
	   * Returns every central in cursor order; on an empty table it returns an empty list, not
	   * null.
	   */
	  public ArrayList<Centrais> getListaCentrais() {
		  ArrayList<Centrais> centrais = new ArrayList<Centrais>();
		  
		  String selectQuery = "select * from centrais";
		  Cursor cursor = dbCentrais.rawQuery(selectQuery, null);
		  
		  if (cursor.moveToFirst()) {
			  do {
				  Centrais cen = cursorToCentrais(cursor);
				  centrais.add(cen);
			  } while (cursor.moveToNext());
	      }
		  
		  cursor.close();
		  
		  return centrais;
	  }

	  
	  /**
	   * Only the first row whose web_device_id matches is used; returns null when none match.
	   */
	  public Centrais getCentralWeb(Integer web_device_id) {
		  String selectQuery = "select * from centrais where web_device_id = " + web_device_id;
		  
		  Cursor cursor = dbCentrais.rawQuery(selectQuery, null);
		  Centrais cen = null;
		  
		  if (cursor.moveToFirst()) {
			  cen = cursorToCentrais(cursor);
		  }
		  
		  cursor.close();

		  return cen;
	  }
	  
	  
	  /**
	   * Inner join: a central appears only if it has both a central_count row and a central_stt
	   * row. If it has several of either, it appears once per combination.
	   */
	  public ArrayList<Centrais> getListaCentraisLogin() {
		  ArrayList<Centrais> centrais = new ArrayList<Centrais>();
		  
		  String selectQuery = "select cen.id, cen.nome, cen.img_central, cen.produto, cen.firmware, " +
		  		"cen.web_device_id, cen.web_prod_id,  ct.qtd_novos_ev, ct.view_count,  st.stt_ev_id, st.stt_label, " +
		  		"st.stt_data_hora, st.stt_sir, st.stt_ant, st.stt_tbl_0, st.stt_tbl_1, st.stt_tbl_2, st.stt_tbl_3, " +
		  		"st.stt_tbl_4, st.stt_tbl_5, st.stt_tbl_6, st.stt_tbl_7, st.stt_tbl_8, st.stt_tbl_9 " +
		  		"from centrais cen, central_count ct, central_stt st where ct.central_id = cen.id and st.central_id = cen.id";
		  
		  Cursor cursor = dbCentrais.rawQuery(selectQuery, null);
		  
		  if (cursor.moveToFirst()) {
			  do {
				  Centrais cen = cursorToCentraisLogin(cursor);
				  centrais.add(cen);
			  } while (cursor.moveToNext());
	      }
		  
		  cursor.close();
		  
		  return centrais;
	  }

	  
	  /**
	   * Columns left out of values fall back to the table defaults. telefone and ver_fw are stored
	   * only when non-empty, the web ids only when above zero, web_usr_key only at exactly 16
	   * characters, mac_imei only at 12 or more and ns only at exactly 8. A 15-character key, for
	   * example, is dropped. The String arguments must be non-null because equals and length are
	   * called on them.
	   */
	  public Integer InserirCentral(String nome, String telefone, String senha_usr, String senha_inst, 
				String produto, Integer tempo_tbl_not, String img_planta, Boolean gateway_sms, Integer web_device_id, Integer web_prod_id, String web_usr_key,
				String mac_imei, String ns, String ver_fw) {

		  ContentValues values = new ContentValues();
		  values.put("nome", nome);
		  if (!telefone.equals(""))
			  values.put("telefone", telefone);
		  values.put("senha_usr", senha_usr);
		  values.put("senha_inst", senha_inst);
		  values.put("produto", produto);
		  values.put("tempo_tbl_not", tempo_tbl_not);
		  values.put("img_planta", img_planta);
		  values.put("gateway_sms", gateway_sms);
		  if (web_device_id > 0)
			  values.put("web_device_id", web_device_id);
		  if (web_prod_id > 0)
			  values.put("web_prod_id", web_prod_id);
		  if (web_usr_key.length() == 16)
			  values.put("web_usr_key", web_usr_key);
		  if (mac_imei.length() >= 12)
			  values.put("imei", mac_imei);
		  if (ns.length() == 8)
			  values.put("ns", ns);
		  if (!ver_fw.equals(""))
			  values.put("firmware", ver_fw);
		  
		  // insert returns the new row id, or -1 on failure, so a result of -1 means nothing was
		  // stored.
		  return (int) dbCentrais.insert("centrais", null, values);
	  }

	  
	  /**
	   * An empty string, or a negative tempo_tbl_not, leaves that column unchanged, so this method
	   * cannot clear a value to empty. If every argument is in its "keep" state, values stays
	   * empty, and SQLiteDatabase.update throws IllegalArgumentException for empty values.
	   */
	  public void EditaCentral(Integer central_id, String nome, String telefone, String img_central, String imei, 
			  					String firmware, String senha_usr, String senha_inst, String produto, Integer tempo_tbl_not, 
			  					String img_planta, String ns, String web_usr_key) {
	    
		  String strFilter = "id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  if (!nome.equals(""))
			  values.put("nome", nome);
		  if (!telefone.equals(""))
			  values.put("telefone", telefone);
		  if (!senha_usr.equals(""))
			  values.put("senha_usr", senha_usr);
		  if (!senha_inst.equals(""))
			  values.put("senha_inst", senha_inst);
		  if (!img_planta.equals(""))
			  values.put("img_planta", img_planta);
		  if (!imei.equals(""))
			  values.put("imei", imei);
		  if (!firmware.equals(""))
			  values.put("firmware", firmware);
		  if (!produto.equals(""))
			  values.put("produto", produto);
		  if (!img_central.equals(""))
			  values.put("img_central", img_central);
		  if (!ns.equals(""))
			  values.put("ns", ns);
		  if (tempo_tbl_not >= 0)
			  values.put("tempo_tbl_not", tempo_tbl_not);
		  if (!web_usr_key.equals(""))
			  values.put("web_usr_key", web_usr_key);
		  
		  dbCentrais.update("centrais", values, strFilter, null);
	  }

	  
	  /**
	   * Overwrites sms_seq_id with the given value; nothing changes when no row has that id.
	   */
	  public void AtualizaCentralSmsSeqID(Integer central_id, Integer sms_seq_id) {
		  
		  String strFilter = "id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  values.put("sms_seq_id", sms_seq_id);
		  
		  dbCentrais.update("centrais", values, strFilter, null);
	  }

	  
	  public void AtualizaGateway_SMS(Integer central_id, Boolean gateway_sms) {
		  
		  String strFilter = "id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  values.put("gateway_sms", gateway_sms);
		  
		  dbCentrais.update("centrais", values, strFilter, null);
	  }
	  
	  
	  /**
	   * Unlike InserirCentral, writes all three web fields with no length or positivity checks.
	   */
	  public void AtualizaCentralWeb(Integer central_id, Integer web_device_id, Integer web_prod_id, String web_usr_key) {
		  
		  String strFilter = "id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  values.put("web_device_id", web_device_id);
		  values.put("web_prod_id", web_prod_id);
		  values.put("web_usr_key", web_usr_key);
		  
		  dbCentrais.update("centrais", values, strFilter, null);
	  }
	  
	  
	  /**
	   * No where clause, so gateway_sms becomes false on every row in centrais.
	   */
	  public void DesabilitaGateways() {
		  
		  ContentValues values = new ContentValues();
		  
		  values.put("gateway_sms", false);
		  
		  dbCentrais.update("centrais", values, null, null);
	  }
	  
	  
	  public void AtualizaWeb_Push(Integer central_id, Boolean web_push) {
		  
		  String strFilter = "id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  values.put("web_push", web_push);
		  
		  dbCentrais.update("centrais", values, strFilter, null);
	  }
	  

	  /**
	   * Deletes only the centrais row; the status, counter and position rows are removed by
	   * ExcluiCentralStt, ExcluiCentralCount and ExcluiCentralPosSet.
	   */
	  public void ExcluiCentral(Integer central_id) {
		    
		  String strFilter = "id = " + central_id;
		    
		  dbCentrais.delete("centrais", strFilter, null);
	  }
	  
	  
	  /**
	   * Inserts the initial status row. Numeric columns get -1 as strings, the label and date get
	   * placeholder text, and every flag is false. Status flags are numbered 0 to 9 (stt_tbl_),
	   * while bypass and memory flags are numbered 1 to 10. getCentralStt joins on stt_ev_tipo and
	   * stt_cod_usr_set, so this row is visible there only if usr_set has a row for the central
	   * with evento_tipo and cod_usr_set both -1.
	   */
	  public void CriaCentralStt(Integer central_id) {
		  ContentValues values = new ContentValues();
		  
		  values.put("central_id", central_id);
		  values.put("stt_ev_id", "-1");
		  values.put("stt_label", "Aguardando Evento");
		  values.put("stt_ev_tipo", "-1");
		  values.put("stt_cod_usr_set", "-1");
		  values.put("stt_data_hora", "nenhum evento recebido");
		  values.put("stt_sir", false);

		  for (int i=0;i<10;i++) {
			values.put("stt_tbl_"+i, false);
		  }
		  
		  for (int i = 1; i < 11; i++) {
			values.put("stt_byp_"+i, false);
			values.put("stt_mem_"+i, false);
		  }
		  
		  values.put("stt_pgm_1", false);
		  values.put("stt_pgm_2", false);
		  values.put("stt_ant", "-1");
		  
		  dbCentrais.insert("central_stt", null, values);
	  }
	  

	  /**
	   * Writes one column named by campo, using the value argument chosen by campo_tipo; the other
	   * two are ignored. For example, campo "stt_sir" with campo_tipo "Boolean" and valor_bol true
	   * sets only stt_sir. The match is case-sensitive, and any other campo_tipo leaves values
	   * empty, which update rejects.
	   */
	  public void AtualizaCentralStt(Integer central_id, String campo, String campo_tipo, 
				String valor_str, Integer valor_int, Boolean valor_bol) {
		  
		  String strFilter = "central_id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  if (campo_tipo.equals("String"))
			values.put(campo, valor_str);
		  if (campo_tipo.equals("Integer"))
			values.put(campo, valor_int);
		  if (campo_tipo.equals("Boolean"))
			values.put(campo, valor_bol);
		  
		  dbCentrais.update("central_stt", values, strFilter, null);
	  }
	  
	  
	  /**
	   * Replaces the whole status row. stt_tbl needs entries 0 to 9, and stt_byp and stt_mem need
	   * at least 10 entries, where index i-1 feeds column i, so stt_byp[0] goes to stt_byp_1.
	   * Shorter arrays throw ArrayIndexOutOfBoundsException.
	   */
	  public void AtualizaCentralStt_total(Integer central_id, Integer stt_ev_id, String stt_label, Integer stt_ev_tipo,
			  					Integer stt_cod_usr_set, String stt_data_hora, Boolean stt_sir, Boolean stt_tbl[],
			  					Boolean stt_byp[], Boolean stt_mem[], Boolean stt_pgm_1, Boolean stt_pgm_2, Integer stt_ant) {
		  
		  String strFilter = "central_id = " + central_id;
		  
		  ContentValues values = new ContentValues();

		  values.put("stt_ev_id", stt_ev_id);
		  values.put("stt_label", stt_label);
		  values.put("stt_ev_tipo", stt_ev_tipo);
		  values.put("stt_cod_usr_set", stt_cod_usr_set);
		  values.put("stt_data_hora", stt_data_hora);
		  values.put("stt_sir", stt_sir);
		  
		  for (int i=0;i<10;i++) {
			values.put("stt_tbl_"+i, stt_tbl[i]);
		  }

		  for (int i = 1; i < 11; i++) {
			values.put("stt_byp_"+i, stt_byp[i-1]);
			values.put("stt_mem_"+i, stt_mem[i-1]);
		  }
		  
		  values.put("stt_pgm_1", stt_pgm_1);
		  values.put("stt_pgm_2", stt_pgm_2);
		  values.put("stt_ant", stt_ant);

		  dbCentrais.update("central_stt", values, strFilter, null);
	  }
	  
	  
	  /**
	   * Updates only the event fields and clears stt_tbl_5 and stt_tbl_6; every other flag, the
	   * siren and stt_ant keep their stored values.
	   */
	  public void AtualizaCentralStt_web(Integer central_id, Integer stt_ev_id, String stt_label, Integer stt_ev_tipo,
			  					Integer stt_cod_usr_set, String stt_data_hora) {
		  
		  String strFilter = "central_id = " + central_id;
		  
		  ContentValues values = new ContentValues();

		  values.put("stt_ev_id", stt_ev_id);
		  values.put("stt_label", stt_label);
		  values.put("stt_ev_tipo", stt_ev_tipo);
		  values.put("stt_cod_usr_set", stt_cod_usr_set);
		  values.put("stt_data_hora", stt_data_hora);
		  values.put("stt_tbl_5", false);
		  values.put("stt_tbl_6", false);

		  dbCentrais.update("central_stt", values, strFilter, null);
	  }
	  
	  
	  /**
	   * Resets the label, event type and user code; the -1 values affect the usr_set join in
	   * getCentralStt just as the placeholder row from CriaCentralStt does.
	   */
	  public void CorrigeCentralStt(Integer central_id) {
		  
		  String strFilter = "central_id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  values.put("stt_label", "...");
		  values.put("stt_ev_tipo", -1);
		  values.put("stt_cod_usr_set", -1);

		  dbCentrais.update("central_stt", values, strFilter, null);
	  }
	  
	  
	  /**
	   * Inner join with usr_set on central, event type and user code. Returns null when no usr_set
	   * row matches, even if a central_stt row exists.
	   */
	  public CentralStt getCentralStt(Integer cod_central) {
		  String selectQuery = "select stt.*, usr.tipo_nome, usr.nome_atribuido, usr.usr_contact_id " +
				"from central_stt stt, usr_set usr where stt.central_id = " + cod_central + " and " +
						  "usr.central_id = stt.central_id and usr.evento_tipo = stt.stt_ev_tipo and " +
						  "usr.cod_usr_set = stt.stt_cod_usr_set";
		  
		  Cursor cursor = dbCentrais.rawQuery(selectQuery, null);
		  CentralStt stt = null;
		  
		  if (cursor.moveToFirst()) {
			  stt = cursorToCentralStt(cursor);
		  }
	
		  cursor.close();
		  
		  return stt;
	  }
	  
	  
	  /**
	   * Reads id and central_id by position, which relies on stt.* putting them first in the
	   * central_stt schema; all other columns are read by name. tipo_nome, nome_atribuido and
	   * usr_contact_id come from the joined usr_set row.
	   */
	  private CentralStt cursorToCentralStt(Cursor cursor) {
		  CentralStt stt = new CentralStt();
		  
		  stt.setId(cursor.getInt(0));
		  stt.setCentral_id(cursor.getInt(1));
		  stt.setStt_ev_id(cursor.getInt(cursor.getColumnIndex("stt_ev_id")));
		  stt.setStt_label(cursor.getString(cursor.getColumnIndex("stt_label")));
		  stt.setStt_ev_tipo(cursor.getInt(cursor.getColumnIndex("stt_ev_tipo")));
		  stt.setStt_cod_usr_set(cursor.getInt(cursor.getColumnIndex("stt_cod_usr_set")));		  
		  stt.setStt_data_hora(cursor.getString(cursor.getColumnIndex("stt_data_hora")));
		  stt.setStt_sir(cursor.getInt(cursor.getColumnIndex("stt_sir")) != 0);
		  
		  for (int i=0;i<10;i++) {
			stt.setStt_tbl(cursor.getInt(cursor.getColumnIndex("stt_tbl_"+i)) != 0, i);
		  }

		  for (int i = 1; i < 11; i++) {
			stt.setStt_byp(cursor.getInt(cursor.getColumnIndex("stt_byp_"+i)) != 0, i-1);
			stt.setStt_mem(cursor.getInt(cursor.getColumnIndex("stt_mem_"+i)) != 0, i-1);
		  }
		  
		  stt.setStt_pgm_1(cursor.getInt(cursor.getColumnIndex("stt_pgm_1")) != 0);
		  stt.setStt_pgm_2(cursor.getInt(cursor.getColumnIndex("stt_pgm_2")) != 0);
		  stt.setStt_ant(cursor.getInt(cursor.getColumnIndex("stt_ant")));
		  stt.setTipo_nome(cursor.getString(cursor.getColumnIndex("tipo_nome")));
		  stt.setNome_atribuido(cursor.getString(cursor.getColumnIndex("nome_atribuido")));
		  stt.setUsr_contact_id(cursor.getInt(cursor.getColumnIndex("usr_contact_id")));
		  
		  return stt;
	  }
	  

	  public void ExcluiCentralStt(Integer central_id) {	    
		  
		  String strFilter = "central_id = " + central_id;
		    
		  dbCentrais.delete("central_stt", strFilter, null);
	  }
	  
	  
	  /**
	   * Creates the counter row with every counter at zero: qtd_tbl_0 to qtd_tbl_9 and qtd_ev_1 to
	   * qtd_ev_14. view_count is not set here, so it takes the column default.
	   */
	  public void CriaCentralCount(Integer central_id) {
		  ContentValues values = new ContentValues();
		  
		  values.put("central_id", central_id);
		  values.put("qtd_novos_ev", 0);
		  values.put("qtd_sms_ent", 0);
		  values.put("qtd_ev_ent", 0);
		  values.put("qtd_ev_sai", 0);

		  for (int i=0;i<10;i++) {
			values.put("qtd_tbl_"+i, 0);
		  }
		  
		  for (int i = 1; i < 15; i++) {
			values.put("qtd_ev_"+i, 0);
		  }
		  
		  dbCentrais.insert("central_count", null, values);
	  }
	  

	  /**
	   * Stores valor_int as the new value, not as an increment; the caller computes the total.
	   * campo names the column to write.
	   */
	  public void AtualizaCentralCount(Integer central_id, String campo, Integer valor_int) {
		
		  String strFilter = "central_id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  values.put(campo, valor_int);
		  
		  dbCentrais.update("central_count", values, strFilter, null);
	  }
	  
	  
	  public void ExcluiCentralCount(Integer central_id) {	    
		  
		  String strFilter = "central_id = " + central_id;
		    
		  dbCentrais.delete("central_count", strFilter, null);
	  }
	  	  
	  
	  /**
	   * Zeroes the same counters that CriaCentralCount sets, and also view_count, which feeds the
	   * login list.
	   */
	  public void LimpaCentralCount(Integer central_id) {	    
		  
		  String strFilter = "central_id = " + central_id;
			 
		  ContentValues values = new ContentValues();
		  
		  values.put("qtd_novos_ev", 0);
		  values.put("qtd_sms_ent", 0);
		  values.put("qtd_ev_ent", 0);
		  values.put("qtd_ev_sai", 0);
		  values.put("view_count", 0);
		  
		  for (int i=0;i<10;i++) {
			values.put("qtd_tbl_"+i, 0);
		  }
		  
		  for (int i = 1; i < 15; i++) {
			values.put("qtd_ev_"+i, 0);
		  }
		  
		  dbCentrais.update("central_count", values, strFilter, null);
	  }
	  
	  
	  /**
	   * id and central_id are read by position 0 and 1, as in cursorToCentralStt. Columns qtd_ev_1
	   * to qtd_ev_14 go to indices 0 to 13.
	   */
	  private CentralCount cursorToCentralCount(Cursor cursor) {
		  CentralCount count = new CentralCount();
		  
		  count.setId(cursor.getInt(0));
		  count.setCentral_id(cursor.getInt(1));
		  count.setQtd_novos_ev(cursor.getInt(cursor.getColumnIndex("qtd_novos_ev")));
		  count.setQtd_sms_ent(cursor.getInt(cursor.getColumnIndex("qtd_sms_ent")));
		  count.setQtd_ev_ent(cursor.getInt(cursor.getColumnIndex("qtd_ev_ent")));
		  count.setQtd_ev_sai(cursor.getInt(cursor.getColumnIndex("qtd_ev_sai")));
		  
		  for (int i=0;i<10;i++) {
			count.setQtd_tbl(cursor.getInt(cursor.getColumnIndex("qtd_tbl_"+i)), i);
		  }

		  for (int i = 1; i < 15; i++) {
			count.setQtd_ev(cursor.getInt(cursor.getColumnIndex("qtd_ev_"+i)), i-1);
		  }
		  
		  return count;
	  }
	  
	  /**
	   * Returns null when the central has no counter row.
	   */
	  public CentralCount getCentralCount(Integer cod_central) {
		  String selectQuery = "select * from central_count where central_id = " + cod_central;
		  
		  Cursor cursor = dbCentrais.rawQuery(selectQuery, null);
		  CentralCount count = null;
		  
		  if (cursor.moveToFirst()) {
			  count = cursorToCentralCount(cursor);
		  }
	
		  cursor.close();
		  
		  return count;
	  }
	  
	  
	  /**
	   * Inserts a new position row with show_set_1 to show_set_10 all true. pos_x[i-1] and
	   * pos_y[i-1] go to column i, so each array needs at least 10 entries.
	   */
	  public void SalvaCentralPosSet(Integer central_id, Integer img_tam_x, Integer img_tam_y, 
				Integer[] pos_x, Integer[] pos_y) { 
		 
		  ContentValues values = new ContentValues();
		  
		  values.put("central_id", central_id);
		  values.put("img_tam_x", img_tam_x);
		  values.put("img_tam_y", img_tam_y);
		  
		  for (int i = 1; i < 11; i++) {
			values.put("show_set_"+i, true);
			values.put("pos_x_set_"+i, pos_x[i-1]);
			values.put("pos_y_set_"+i, pos_y[i-1]);
		  }

		  dbCentrais.insert("central_pos_set", null, values);
	  }
	  
	  
	  /**
	   * Updates the image size and coordinates only; the show_set_ flags keep their stored values.
	   */
	  public void EditaCentralPosSet(Integer central_id, Integer img_tam_x, Integer img_tam_y, 
				Integer[] pos_x, Integer[] pos_y) {
		  
		  String strFilter = "central_id = " + central_id;
		  
		  ContentValues values = new ContentValues();
		  
		  values.put("img_tam_x", img_tam_x);
		  values.put("img_tam_y", img_tam_y);
		  
		  for (int i = 1; i < 11; i++) {
			values.put("pos_x_set_"+i, pos_x[i-1]);
			values.put("pos_y_set_"+i, pos_y[i-1]);
		  }
		  
		  dbCentrais.update("central_pos_set", values, strFilter, null);
	  }
	  
	  
	  public void ExcluiCentralPosSet(Integer central_id) {
		    
		  String strFilter = "central_id = " + central_id;
		    
		  dbCentrais.delete("central_pos_set", strFilter, null);
	  }
	  

	  /**
	   * The first two columns are read by position; each of the ten position sets maps column i to
	   * index i-1.
	   */
	  private CentralPosSet cursorToCentralPosSet(Cursor cursor) {
		 CentralPosSet pos_set = new CentralPosSet();
		  
		  pos_set.setId(cursor.getInt(0));
		  pos_set.setCentral_id(cursor.getInt(1));
		  pos_set.setImg_tam_x(cursor.getInt(cursor.getColumnIndex("img_tam_x")));
		  pos_set.setImg_tam_y(cursor.getInt(cursor.getColumnIndex("img_tam_y")));
		  
		  for (int i = 1; i < 11; i++) {
			pos_set.setShow_set(cursor.getInt(cursor.getColumnIndex("show_set_"+i)) != 0, i-1);
			pos_set.setPos_x_set(cursor.getInt(cursor.getColumnIndex("pos_x_set_"+i)), i-1);
			pos_set.setPos_y_set(cursor.getInt(cursor.getColumnIndex("pos_y_set_"+i)), i-1);
		  }

		  return pos_set;
	  }
	  
	  
	  /**
	   * Returns null when no positions have been saved for the central.
	   */
	  public CentralPosSet getCentralPosSet(Integer cod_central) {
		  String selectQuery = "select * from central_pos_set where central_id = " + cod_central;
		  
		  Cursor cursor = dbCentrais.rawQuery(selectQuery, null);
		  CentralPosSet pos_set = null;
		  
		  if (cursor.moveToFirst()) {
			  pos_set = cursorToCentralPosSet(cursor);
		  }
	
		  cursor.close();
		  
		  return pos_set;
	  }
}
