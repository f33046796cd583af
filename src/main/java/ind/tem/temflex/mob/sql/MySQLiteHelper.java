/*
 * Defines and maintains the app's local SQLite schema through Android's SQLiteOpenHelper: the
 * framework calls onCreate when no database exists and onUpgrade when the stored schema version is
 * below DATABASE_VERSION. Each table is described by one create-table string using if not exists,
 * so running the whole set again leaves tables already present alone. onUpgrade flags the upgrade
 * in shared preferences, drops eventos, applies column additions chosen by the old version, and
 * finally calls onCreate to rebuild eventos and create any table the old database lacked.
 */
package ind.tem.temflex.mob.sql;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "TEM FLEX MOB";

    private static final String DATABASE_NAME = "tem_flex_mob.db";
    /**
     * Raising this number makes the framework run onUpgrade on installed databases with a lower
     * version, while fresh installs only run onCreate. A number lower than the stored one triggers
     * SQLiteOpenHelper's default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Kept only so onUpgrade can reach shared preferences; it is the context passed to the
     * constructor, held for the helper's lifetime.
     */
    private Context mContext;

    /**
     * Fresh installs get every column at once, including those that later versions add through
     * ALTER in onUpgrade, so a new column has to go both here and in a new oldVersion block.
     * data_hora defaults to datetime('now','localtime'), so an insert that omits it stores local
     * time as YYYY-MM-DD HH:MM:SS text.
     */
    private static final String DATABASE_CREATE_HISTORICO = "create table if not exists historico (" +
            "id integer primary key autoincrement, " +
            "central_id integer, " +
            "origem integer, " +
            "data_hora timestamp not null default (datetime('now','localtime')), " +
            "evento_id integer, " +
            "evento_tipo integer, " +
            "cod_usr_set integer, " +
            "novo integer, " +
            "saldo char(8), " +
            "temp integer, " +      // versao 7
            "info char(20)" +
            ");";

    /**
     * Dropped and rebuilt empty by every upgrade, so anything stored in it is lost whenever
     * DATABASE_VERSION rises.
     */
    private static final String DATABASE_CREATE_EVENTOS = "create table if not exists eventos (" +
            "id integer primary key autoincrement, " +
            "descricao char(30), " +
            "icone char(15), " +
            "notificar integer, " +
            "not_tipo integer, " +
            "not_som integer, " +
            "not_luz integer, " +
            "not_vibrar integer, " +
            "comando char(20)" +
            ");";

    /**
     * Declares no unique constraint over central_id, evento_tipo and cod_usr_set, so the database
     * itself accepts duplicate combinations; only id is unique.
     */
    private static final String DATABASE_CREATE_USR_SET = "create table if not exists usr_set (" +
            "id integer primary key autoincrement, " +
            "central_id integer, " +
            "evento_tipo integer, " +
            "cod_usr_set integer, " +
            "tipo_nome char(25), " +
            "nome_atribuido char(30), " +
            "usr_contact_id integer" +
            ");";

    /**
     * imei and firmware are separated from their types by tab characters, which SQLite accepts as
     * whitespace. Columns marked with a version reach older databases through the matching block
     * in onUpgrade, so this string and those blocks must change together.
     */
    private static final String DATABASE_CREATE_CENTRAIS = "create table if not exists centrais (" +
            "id integer primary key autoincrement, " +
            "nome char(30), " +
            "telefone char(20), " +
            "img_central char(80), " +
            "imei\tchar(15), " +
            "firmware\tchar(10), " +
            "senha_usr char(4), " +
            "senha_inst char(4), " +
            "produto char(30), " +
            "tempo_tbl_not integer, " +
            "img_planta char(80), " +
            "operadora_saldo integer default -1, " +   // versao 6
            "consultar_saldo boolean, " +               // versao 6
            "horario_consulta integer, " +              // versao 6
            "limite_saldo real, " +                     // versao 6
            "alertar_limite boolean, " +                // versao 6
            "ns char(8), " +                            // versao 7
            "gateway_sms boolean, " +                   // versao 7
            "sms_seq_id integer, " +                    // versao 8
            "web_device_id integer, " +                 // versao 10
            "web_prod_id integer, " +                   // versao 10
            "web_usr_key char(16), " +                  // versao 10
            "web_push boolean" +                        // versao 11
            ");";

    /**
     * Uses fixed numbered columns, qtd_tbl_0 to qtd_tbl_9 and qtd_ev_1 to qtd_ev_14, instead of a
     * child table, so extending either range means adding columns here and in onUpgrade.
     */
    private static final String DATABASE_CREATE_CENTRAL_COUNT = "create table if not exists central_count (" +
            "id integer primary key autoincrement, " +
            "central_id integer, " +
            "qtd_novos_ev integer, " +
            "qtd_sms_ent integer, " +
            "qtd_ev_ent integer, " +
            "qtd_ev_sai integer, " +
            "qtd_tbl_0 integer, " +
            "qtd_tbl_1 integer, " +
            "qtd_tbl_2 integer, " +
            "qtd_tbl_3 integer, " +
            "qtd_tbl_4 integer, " +
            "qtd_tbl_5 integer, " +
            "qtd_tbl_6 integer, " +
            "qtd_tbl_7 integer, " +
            "qtd_tbl_8 integer, " +
            "qtd_tbl_9 integer, " +
            "qtd_ev_1 integer, " +
            "qtd_ev_2 integer, " +
            "qtd_ev_3 integer, " +
            "qtd_ev_4 integer, " +
            "qtd_ev_5 integer, " +
            "qtd_ev_6 integer, " +
            "qtd_ev_7 integer, " +
            "qtd_ev_8 integer, " +
            "qtd_ev_9 integer, " +
            "qtd_ev_10 integer, " +
            "qtd_ev_11 integer, " +
            "qtd_ev_12 integer, " +
            "qtd_ev_13 integer, " +
            "qtd_ev_14 integer, " +
            "view_count integer" +              // versao 9
            ");";


    /**
     * One wide row of status values per central_id, with numbered groups stt_tbl_0 to 9, stt_byp_1
     * to 10, stt_mem_1 to 10 and stt_pgm_1 and 2; stt_ant is an integer, not a boolean.
     */
    private static final String DATABASE_CREATE_CENTRAL_STT = "create table if not exists central_stt (" +
            "id integer primary key autoincrement, " +
            "central_id integer, " +
            "stt_ev_id integer, " +
            "stt_label char(30), " +
            "stt_ev_tipo integer, " +
            "stt_cod_usr_set integer, " +
            "stt_data_hora char(25), " +
            "stt_sir boolean, " +
            "stt_tbl_0 boolean, " +
            "stt_tbl_1 boolean, " +
            "stt_tbl_2 boolean, " +
            "stt_tbl_3 boolean, " +
            "stt_tbl_4 boolean, " +
            "stt_tbl_5 boolean, " +
            "stt_tbl_6 boolean, " +
            "stt_tbl_7 boolean, " +
            "stt_tbl_8 boolean, " +
            "stt_tbl_9 boolean, " +
            "stt_byp_1 boolean, " +
            "stt_byp_2 boolean, " +
            "stt_byp_3 boolean, " +
            "stt_byp_4 boolean, " +
            "stt_byp_5 boolean, " +
            "stt_byp_6 boolean, " +
            "stt_byp_7 boolean, " +
            "stt_byp_8 boolean, " +
            "stt_byp_9 boolean, " +
            "stt_byp_10 boolean, " +
            "stt_mem_1 boolean, " +
            "stt_mem_2 boolean, " +
            "stt_mem_3 boolean, " +
            "stt_mem_4 boolean, " +
            "stt_mem_5 boolean, " +
            "stt_mem_6 boolean, " +
            "stt_mem_7 boolean, " +
            "stt_mem_8 boolean, " +
            "stt_mem_9 boolean, " +
            "stt_mem_10 boolean, " +
            "stt_pgm_1 boolean, " +
            "stt_pgm_2 boolean, " +
            "stt_ant integer" +
            ");";

    /**
     * Per central_id, stores an image size and, for each of ten numbered sets, a visibility flag
     * and an x/y position, so the set index lives in the column name.
     */
    private static final String DATABASE_CREATE_CENTRAL_POS_SET = "create table if not exists central_pos_set (" +
            "id integer primary key autoincrement, " +
            "central_id integer, " +
            "img_tam_x integer, " +
            "img_tam_y integer, " +
            "show_set_1 boolean, " +
            "pos_x_set_1 integer, " +
            "pos_y_set_1 integer, " +
            "show_set_2 boolean, " +
            "pos_x_set_2 integer, " +
            "pos_y_set_2 integer, " +
            "show_set_3 boolean, " +
            "pos_x_set_3 integer, " +
            "pos_y_set_3 integer, " +
            "show_set_4 boolean, " +
            "pos_x_set_4 integer, " +
            "pos_y_set_4 integer, " +
            "show_set_5 boolean, " +
            "pos_x_set_5 integer, " +
            "pos_y_set_5 integer, " +
            "show_set_6 boolean, " +
            "pos_x_set_6 integer, " +
            "pos_y_set_6 integer, " +
            "show_set_7 boolean, " +
            "pos_x_set_7 integer, " +
            "pos_y_set_7 integer, " +
            "show_set_8 boolean, " +
            "pos_x_set_8 integer, " +
            "pos_y_set_8 integer, " +
            "show_set_9 boolean, " +
            "pos_x_set_9 integer, " +
            "pos_y_set_9 integer, " +
            "show_set_10 boolean, " +
            "pos_x_set_10 integer, " +
            "pos_y_set_10 integer" +
            ");";

    /**
     * No ALTER step in onUpgrade touches this table; an older database that lacks it gets it from
     * the onCreate call at the end of the upgrade.
     */
    private static final String DATABASE_CREATE_OPERADORAS = "create table if not exists operadoras (" +
            "id integer primary key autoincrement, " +
            "nome char(30), " +
            "comando char(50)" +
            ");";

    /**
     * Also created on upgrade by the closing onCreate call when missing. date_reg is not null with
     * a local-time default, so inserts may omit it, but an explicit null is rejected.
     */
    private static final String DATABASE_CREATE_GATEVENTBUFFER = "create table if not exists gateventbuffer (" +
            "id integer primary key autoincrement, " +
            "imei char(15), " +
            "ns char(8), " +
            "user_id integer, " +
            "user_mobile_id integer, " +
            "evento_id integer, " +
            "evento_tipo integer, " +
            "cod_usr_set integer, " +
            "cod_rf integer, " +
            "seq_id integer, " +
            "date_reg timestamp not null default (datetime('now','localtime')), " +
            "date_event timestamp, " +
            "ct_try integer" +
            ");";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i(LOG_TAG, "criando tabelas");

        database.execSQL(DATABASE_CREATE_HISTORICO);
        database.execSQL(DATABASE_CREATE_EVENTOS);
        database.execSQL(DATABASE_CREATE_USR_SET);
        database.execSQL(DATABASE_CREATE_CENTRAIS);
        database.execSQL(DATABASE_CREATE_CENTRAL_COUNT);
        database.execSQL(DATABASE_CREATE_CENTRAL_STT);
        database.execSQL(DATABASE_CREATE_CENTRAL_POS_SET);

        database.execSQL(DATABASE_CREATE_OPERADORAS);
        database.execSQL(DATABASE_CREATE_GATEVENTBUFFER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "atualizando tabelas: da versão " + oldVersion + " para a versão " + newVersion);
        SharedPreferences prefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

        // Set to true on each upgrade, before any schema change runs, and written with apply(),
        // which updates memory at once and persists asynchronously; if a later statement throws,
        // the flag stays set.
        prefs.edit().putBoolean("primeira_vez", true).apply();

        // Dropping eventos first means the onCreate call at the end recreates it empty with the
        // current column list, comando included, so no block needs to add columns to it.
        database.execSQL("drop table if exists eventos");

        // Each block runs when the stored version predates it, so the blocks accumulate: upgrading
        // from version 9 runs the <10, <11 and <12 blocks, adding web_device_id, web_prod_id,
        // web_usr_key, web_push and historico.info, while a database at version 12 only goes
        // through the drop and onCreate.
        if (oldVersion < 3) {
            // ALTER TABLE ADD fails if the column already exists, and any exception from execSQL
            // propagates out of onUpgrade, so the framework's upgrade transaction rolls back and
            // the stored version stays unchanged.
            database.execSQL("alter table central_stt add stt_ant integer default -1");
            Log.i(LOG_TAG, "  ... criando campo central_stt.stt_ant");
        }

        if (oldVersion < 5) {
            database.execSQL("alter table historico add saldo string");
            Log.i(LOG_TAG, "  ... criando campo historico.saldo");
        }

        if (oldVersion < 6) {
            database.execSQL("alter table centrais add column operadora_saldo integer default -1");
            database.execSQL("alter table centrais add column consultar_saldo boolean");
            database.execSQL("alter table centrais add column horario_consulta char(25)");
            database.execSQL("alter table centrais add column limite_saldo real");
            database.execSQL("alter table centrais add column alertar_limite boolean");

            Log.i(LOG_TAG, "  ... criando campos: centrais.operadora_saldo, consultar_saldo, " +
                    "centrais.horario_consulta, centrais.limite_saldo e centrais.alertar_limite");
        }

        if (oldVersion < 7) {
            database.execSQL("alter table historico add temp integer");
            database.execSQL("alter table centrais add ns char(8)");
            database.execSQL("alter table centrais add gateway_sms boolean");

            Log.i(LOG_TAG, "  ... criando campos: historico.temp, centrais.ns, centrais.gateway_sms");
        }

        if (oldVersion < 8) {
            database.execSQL("alter table centrais add sms_seq_id integer");

            Log.i(LOG_TAG, "  ... criando campos: centrais.sms_seq_id");
        }

        if (oldVersion < 9) {
            database.execSQL("alter table central_count add view_count integer");

            Log.i(LOG_TAG, "  ... criando campos: central_count.view_count");
        }

        if (oldVersion < 10) {
            database.execSQL("alter table centrais add web_device_id integer");
            database.execSQL("alter table centrais add web_prod_id integer");
            database.execSQL("alter table centrais add web_usr_key char(16)");

            Log.i(LOG_TAG, "  ... criando campos: centrais.web_device_id, centrais.web_prod_id, centrais.web_usr_key");
        }

        if (oldVersion < 11) {
            database.execSQL("alter table centrais add web_push boolean");

            Log.i(LOG_TAG, "  ... criando campos: centrais.web_push");
        }

        if (oldVersion < 12) {
            database.execSQL("alter table historico add info char(20)");

            Log.i(LOG_TAG, "  ... criando campos: historico.info, eventos.comando, ");
        }

        // Runs last so that eventos, dropped above, is rebuilt and tables absent from the old
        // database are created; the if not exists clauses leave existing tables and their data
        // untouched.
        onCreate(database);
    }
}
