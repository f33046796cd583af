/*
 * Turns status messages from alarm control units into stored history events and notifications.
 * Messages arrive either as SMS text or as push data. trataSMS joins the SMS parts and finds the
 * unit whose stored phone matches the sender. DecodificaSMS then fills the sms_* fields, and each
 * field that differs from the stored CentralStt becomes an event through LancaEventoNotifica.
 * After that the full status is written and UpdateCounters refreshes counters, badge and timers.
 * The push entry points open their own data sources through PreparaEventosWeb and schedule
 * TimerWEB. All paths share the instance fields, so a method relies on fields set by the one that
 * ran before it.
 */
package ind.tem.temflex.mob.sms;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import ind.tem.temflex.mob.LoginActivity;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralCount;
import ind.tem.temflex.mob.sql.CentralStt;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceEventos;
import ind.tem.temflex.mob.sql.DataSourceGatEventBuffer;
import ind.tem.temflex.mob.sql.DataSourceHistorico;
import ind.tem.temflex.mob.sql.Historico;
import ind.tem.temflex.mob.util.Diversos;
import ind.tem.temflex.mob.util.HTTPClient;
import ind.tem.temflex.mob.util.Notificacao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Each decoded field is an instance field, so one object holds one message's state. The static ins
 * is set by trataSMS, and until then getInstace returns null.
 */
public class RecebeSMS {

	private static final String LOG_TAG = "TEM FLEX MOB";

	// identificadores da mensagem SMS recebida
	private static final String SMS_HEADER_1080 = "TEM FLEX-1080:";
	/**
	 * A message is accepted only if it contains one of the two headers. This second header also
	 * makes an unregistered unit be offered with prod_id 2 instead of 1.
	 */
	private static final String SMS_HEADER_1085 = "TEM FLEX-1085:";
	private static final String SMS_AUTO_TESTE = "AutoTeste";
	private static final String SMS_RESET = "AutoRST";
	private static final String SMS_RETORNO = "AutoSMS";
	/**
	 * Carries the message sequence number, which trataSMS compares with the stored one to drop a
	 * repeated message.
	 */
	private static final String SMS_ID = "ID: ";
	private static final String SMS_STATUS_ARMADA = "Central armada";
	private static final String SMS_STATUS_DESARMADA = "Central desarmada";
	private static final String SMS_STATUS_PGM = "Central PGM";
	private static final String SMS_STATUS_DISPARADA = "Central Disparada";
	private static final String SMS_PANICO = "Panico";
	private static final String SMS_USUARIO = "Usuario: ";
	private static final String SMS_CR = "CR ";
	private static final String SMS_SETOR = "Setor: ";
	/**
	 * Has spaces on both sides and splits a Setor line into the sector number before it and the
	 * sensor code after it.
	 */
	private static final String SMS_SSF = " SSF ";
	/**
	 * This marker and the BYP and TBL markers each open a block whose items sit on the following
	 * lines. A block ends just before the next marker in the order MEM, BYP, TBL, Sirene.
	 */
	private static final String SMS_MEM = "MEM Disparo:";
	private static final String SMS_BYP = "Setor BYP:";
	/**
	 * Each line of the Falhas block is matched against the SMS_TBL_0..4 names below by substring.
	 * A line naming several faults sets several flags.
	 */
	private static final String SMS_TBL = "Falhas:";
	private static final String SMS_SIR = "Sirene: ";
	private static final String SMS_PGM1 = "PGM1: ";
	private static final String SMS_PGM2 = "PGM2: ";
	private static final String SMS_ANT = "ANT: ";
	/**
	 * Both IMEI: and IM: write sms_imei. IM: is checked later, so its value wins when both appear.
	 */
	private static final String SMS_IMEI = "IMEI:";
	private static final String SMS_IM = "IM:";
	private static final String SMS_FW = "FW:";
	/**
	 * The balance text triggers event 23 and is stored as the extra text of every history record
	 * made while it is non-empty.
	 */
	private static final String SMS_SALDO = "RS:";
	private static final String SMS_NS = "NS: ";

	// nomes das falhas (TBL)
	private static final String SMS_TBL_0 = "AC";
	/**
	 * The number in each name is the index set in sms_tbl and later passed as the cod_usr_set of
	 * fault events 11 and 12.
	 */
	private static final String SMS_TBL_1 = "BAT Central";
	private static final String SMS_TBL_2 = "Sirene";
	private static final String SMS_TBL_3 = "Setor";
	private static final String SMS_TBL_4 = "BAT SSF";

	/**
	 * The same ON test is used for the siren, PGM1 and PGM2 values.
	 */
	private static final String SMS_SIR_ON = "ON";

	private static final String SMS_USR_MESTRE = "M";
	private static final String SMS_USR_INST = "I";
	private static final String SMS_USR_AUTO = "Auto";
	private static final String SMS_USR_LIGA = "Liga";

	// objeto principal
	private static RecebeSMS ins;

	// BD Centrais
	private DataSourceCentrais dataSourceCentrais;
	/**
	 * Must be open before any LancaEventoNotifica call, which inserts history through it. trataSMS
	 * and PreparaEventosWeb both open it.
	 */
	private DataSourceHistorico datasourceHistorico;

	// counter de eventos
	private Integer ct_eventos = 0;

	// flag status da aplicacao
	private Boolean status_aplicacao;

	// buffer central atual / eventos
	private Centrais central_atual;
	private CentralCount central_count;
	/**
	 * Status stored before this message. DecodificaSMS and the change checks read it, so it must
	 * be loaded first.
	 */
	private CentralStt central_status;

	private String tel_origem = "";
	private String mensagem_sms = "";
	private Boolean sms_autoteste = false;
	private Boolean sms_retorno = false;
	private Boolean sms_rst = false;
	/**
	 * -1 means no status line was found. 1 to 4 come from the armada, desarmada, disparada and PGM
	 * lines, and a reset forces 2.
	 */
	private Integer sms_ev_id = -1;
	private Integer sms_ev_tipo = -1;
	/**
	 * Holds the user or sector code from the Usuario or Setor line. 900 marks panic or installer,
	 * and 0 marks the master user.
	 */
	private Integer sms_cod_usr_set = -1;
	/**
	 * Remote-control or sensor code parsed after CR or SSF. It stays -1 when absent and is also
	 * sent to the gateway buffer.
	 */
	private Integer sms_cod_rf = -1;
	/**
	 * Slot i is sector i+1 for memory and bypass. In sms_tbl, slots 0-4 come from fault names and
	 * slots 5-9 are copied from the stored status.
	 */
	private Boolean[] sms_set_mem = new Boolean[10];
	private Boolean[] sms_set_byp = new Boolean[10];
	private Boolean[] sms_tbl = new Boolean[10];
	private Boolean sms_sir = false;
	private Boolean sms_pgm1 = false;
	private Boolean sms_pgm2 = false;
	private Integer sms_ant = -1;
	private String sms_imei = "";
	private String sms_fw = "";
	private String sms_saldo = "";
	private String sms_ns = "";
	/**
	 * -1 when the message carries no ID line. In that case the message is always processed.
	 */
	private Integer sms_seq_id = -1;
	private String sms_produto = "";

	/**
	 * Filled by LancaEventoNotifica from the history record of the last status event (id below 5).
	 * The callers then use these as the new status type, code and label.
	 */
	private Integer stt_evento_tipo;
	private Integer stt_cod_usr_set;
	private String stt_evento_desc;

	/**
	 * Set by DecodificaSMS when the reported status id differs from the stored one. It lets
	 * auto-test and auto-reply messages still record a status event.
	 */
	private Boolean flag_mudanca_status;

	private SharedPreferences values;

	public static RecebeSMS getInstace() {
		return ins;
	}

	@SuppressWarnings("deprecation")
	public Boolean trataSMS(Context context, Intent intent, Bundle bundle) {
		// Publishes this object so getInstace can hand it to other code.
		ins = this;
		Boolean sms_valido = false;

		try {
			if (bundle != null) {
				Log.d(LOG_TAG, "SMS RECEIVED!");

				SmsMessage[] msgs;

				// From KitKat on, the platform helper decodes all parts. Older systems read the
				// raw pdus array from the bundle. Either way, parts of a long SMS are concatenated
				// in order.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
					for (int i = 0; i < msgs.length; i++) {
						mensagem_sms += msgs[i].getMessageBody();
					}
				} else {
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];

					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						mensagem_sms += msgs[i].getMessageBody();
					}
				}

				// The sender is taken from the first part only, and all parts of one multipart SMS
				// come from one sender.
				tel_origem = msgs[0].getOriginatingAddress();

				// mostra SMS recebido
				Log.d(LOG_TAG, "SMS:" + mensagem_sms);

				// ## INICIO ROTINAS PARA BUSCA DA CENTRAL
				if (!tel_origem.isEmpty()) {

					// Unheaded messages fall through every branch and leave sms_valido false.
					if (mensagem_sms.contains(SMS_HEADER_1080)
							|| mensagem_sms.contains(SMS_HEADER_1085)) {

						// decrementa total de casas de comparação para remover
						// triplo zero e
						// o zero incluido antes do DDD
						Integer decremento = 10;
						// Stored numbers longer than 10 characters are cut to their last
						// decremento characters and then looked up inside the sender. For example,
						// stored 00011987654321 with a 14-character sender keeps 1987654321, which
						// the sender +5511987654321 contains. An 8-digit sender 87654321 uses 8
						// and keeps 87654321.
						if (tel_origem.length() == 8) { // somente 8 dígitos sem
														// DDD
							decremento = 8;
						}
						if (tel_origem.length() == 9) { // somente 9 dígitos sem
														// DDD
							decremento = 9;
						}

						Integer cod_central = 0;

						// busca a central pelo telefone de origem
						try {
							dataSourceCentrais = new DataSourceCentrais(context);
							dataSourceCentrais.open();

							ArrayList<Centrais> listaCentrais = dataSourceCentrais
									.getListaCentrais();
							for (Centrais central : listaCentrais) {
								String tel_central = central.getTelefone();
								if (tel_central != null) {
									// Stored numbers of 10 characters or fewer are compared whole.
									if (tel_central.length() > 10)
										tel_central = tel_central
												.substring(tel_central
														.length() - decremento);
									// Empty stored numbers are skipped, since every string
									// contains the empty string and would match.
									if ((tel_central.length() > 0)
											&& (tel_origem.contains(tel_central))) {
										central_atual = central;
										cod_central = central.getId();

										Log.i(LOG_TAG,
												"Mensagem SMS recebida - central_id: "
														+ central.getId()
														+ " > "
														+ central.getNome());
										// The first unit in list order that matches wins, even if
										// later units also match.
										break;
									}
								}
							}

						} catch (Exception e) {
							Log.e(LOG_TAG, "falha ao carregar lista de centrais");
						}

						values = context.getSharedPreferences("myPrefs",
								Context.MODE_PRIVATE);
						status_aplicacao = values.getBoolean(
								"status_aplicacao", false);

						// definir se trata se gera notificacao
						if (cod_central > 0) {

							try {
								central_status = dataSourceCentrais
										.getCentralStt(cod_central);
								// An empty label is only logged. An exception while reading, such
								// as a missing status row, runs the repair below.
								if (central_status.getStt_label().length() < 1) {
									Log.w(LOG_TAG, "**** falha identificada");
								}
							} catch (Exception e) {
								Log.e(LOG_TAG,
										"falha em central_stt - RecebeSMS");
								Log.w(LOG_TAG,
										"**** corrigindo falha em central_status");
								// Rebuilds the unit's status row, recreates the event table rows
								// if that table is empty, and then reads the status again.
								dataSourceCentrais
										.CorrigeCentralStt(cod_central);
								try {
									DataSourceEventos dataSourceEventos = new DataSourceEventos(
											context);
									dataSourceEventos.open();
									if (dataSourceEventos.getListaEventos()
											.isEmpty()) {
										Log.w(LOG_TAG,
												"**** criando registros na tabela [eventos]");
										dataSourceEventos.criaEventos();
									}
									dataSourceEventos.close();
								} catch (Exception ex) {
									Log.e(LOG_TAG,
											"falha ao criar registros na tabela eventos - RecebeSMS ");
								}

								central_status = dataSourceCentrais
										.getCentralStt(cod_central);
							}

							// Reset before decoding, because DecodificaSMS only ever sets it to
							// true.
							flag_mudanca_status = false;

							// Trata conteudo SMS
							DecodificaSMS();

							// trata a sequencia da sequencia de recepcao de
							// mensagens
							if (sms_seq_id == -1
									|| !sms_seq_id.equals(central_atual
											.getSms_seq_id())) {
								if (sms_seq_id > -1)
									dataSourceCentrais
											.AtualizaCentralSmsSeqID(
													cod_central, sms_seq_id);

								// Opened here because every LancaEventoNotifica below inserts into
								// history. It is closed after the total status write.
								datasourceHistorico = new DataSourceHistorico(
										context);
								datasourceHistorico.open();

								// auto-teste com status 4 e tratado como reset
								if (sms_autoteste
										&& (central_status.getStt_ev_id() == 4)) {
									sms_autoteste = false;
									sms_rst = true;
								}

								// reset da central via sms
								if (sms_rst) {
									LancaEventoNotifica(context, cod_central,
											5, 0, 0, 0L);
								}

								// auto-teste
								if (sms_autoteste) {
									LancaEventoNotifica(context, cod_central,
											6, 4, 1, 0L);
								}

								// retorno sms automatico
								if (sms_retorno) {
									LancaEventoNotifica(context, cod_central,
											7, 4, 0, 0L);
								}

								// atualiza IMEI da central
								if (!(sms_imei.equals(""))
										&& (!(sms_imei
												.equals(central_atual.getImei())))) {
									Log.i(LOG_TAG, "atualizando IMEI");

									try {
										dataSourceCentrais.EditaCentral(
												cod_central, "", "", "",
												sms_imei, "", "", "", "", -1,
												"", "", "");
									} catch (Exception e) {
										Log.e(LOG_TAG,
												"falha ao atualizar IMEI da central");
									}
								}

								// atualiza versao da central
								if (!(sms_fw.equals(""))
										&& (!(sms_fw.equals(central_atual
												.getFirmware())))) {
									Log.i(LOG_TAG, "atualizando firmware");

									try {
										dataSourceCentrais.EditaCentral(
												cod_central, "", "", "", "",
												sms_fw, "", "", "", -1, "", "",
												"");
									} catch (Exception e) {
										Log.e(LOG_TAG,
												"falha ao atualizar firmware da central");
									}
								}

								// atualiza NS da central
								if (!(sms_ns.equals(""))
										&& (!(sms_ns.equals(central_atual
												.getNS())))) {
									Log.i(LOG_TAG,
											"atualizando NS da central: "
													+ sms_ns);

									try {
										dataSourceCentrais.EditaCentral(
												cod_central, "", "", "", "",
												"", "", "", "", -1, "", sms_ns,
												"");
									} catch (Exception e) {
										Log.e(LOG_TAG,
												"falha ao atualizar NS da central");
									}
								}

								// saldo central
								if (sms_saldo.length() > 0) {
									LancaEventoNotifica(context, cod_central,
											23, 0, 0, 0L);
								}

								// tratamento falha comunicacao
								finalizaTimerRetorno(context);

								// limpa TBL 6
								sms_tbl[6] = false;

								// verificação de mudança de memoria de disparo
								// no setor comparado com a mensagem recebida
								for (int i = 0; i < sms_set_mem.length; i++) {
									if (central_status.getStt_mem(i) != sms_set_mem[i]) {
										// mudanca de memoria de disparo ainda
										// nao tratada
									}
								}

								// verificação de mudança de status BYP no setor
								// comparado com a mensagem recebida
								for (int i = 0; i < sms_set_byp.length; i++) {
									if (central_status.getStt_byp(i) != sms_set_byp[i]) {
										if (sms_set_byp[i]) {
											LancaEventoNotifica(context,
													cod_central, 9, 1, i + 1,
													0L);
										} else {
											LancaEventoNotifica(context,
													cod_central, 10, 1, i + 1,
													0L);
										}
									}
								}

								// limpa TBL 5
								sms_tbl[5] = false;

								// verificação de mudança de status TBL
								for (int i = 0; i < sms_tbl.length; i++) {
									if (central_status.getStt_tbl(i) != sms_tbl[i]) {
										if (sms_tbl[i]) {
											LancaEventoNotifica(context,
													cod_central, 11, 5, i,
													0L);
										} else {
											LancaEventoNotifica(context,
													cod_central, 12, 5, i,
													0L);
										}
									}
								}

								// verificação de mudança de status saida 1
								if (sms_pgm1 != central_status.getStt_pgm_1()) {
									if (sms_pgm1) {
										LancaEventoNotifica(context,
												cod_central, 13, 6, 1, 0L);
									} else {
										LancaEventoNotifica(context,
												cod_central, 14, 6, 1, 0L);
									}
								}

								// verificação de mudança de status saida 2
								if (sms_pgm2 != central_status.getStt_pgm_2()) {
									if (sms_pgm2) {
										LancaEventoNotifica(context,
												cod_central, 13, 6, 2, 0L);
									} else {
										LancaEventoNotifica(context,
												cod_central, 14, 6, 2, 0L);
									}
								}

								// valores padrao do status
								Integer _ev_id = central_status.getStt_ev_id();
								String _label = central_status.getStt_label();
								Integer _ev_tipo = central_status
										.getStt_ev_tipo();
								Integer _cod_usr_set = central_status
										.getStt_cod_usr_set();
								String _data_hora = getDataHora();

								// tratamento de multiplos eventos
								if (((!sms_autoteste && !sms_retorno) || flag_mudanca_status)
										&& (sms_ev_id > 0)) {

									// A triggered-sector message gets one extra event before the
									// main one. With code 900 (panic) the extra event is type 2
									// with the remote code. With a parsed sensor code it is type 3
									// with that code.
									if ((sms_ev_id == 3) && (sms_ev_tipo == 1)) {
										if (sms_cod_usr_set == 900) { // evento
																		// de
																		// panico
																		// via
																		// controle
																		// remoto
											LancaEventoNotifica(context,
													cod_central, sms_ev_id, 2,
													sms_cod_rf, 0L);
										} else if (sms_cod_rf >= 0) { // disparo
																		// via
																		// controle
																		// remoto
											LancaEventoNotifica(context,
													cod_central, sms_ev_id, 3,
													sms_cod_rf, 0L);
										}
									}

									LancaEventoNotifica(context, cod_central,
											sms_ev_id, sms_ev_tipo,
											sms_cod_usr_set, 0L);

									// redefine valores
									_ev_id = sms_ev_id;
									_label = stt_evento_desc;
									_ev_tipo = stt_evento_tipo;
									_cod_usr_set = stt_cod_usr_set;

								}

								// atualiza status da central de acordo com
								// tratamento de dados
								dataSourceCentrais.AtualizaCentralStt_total(
										cod_central, _ev_id, _label, _ev_tipo,
										_cod_usr_set, _data_hora, sms_sir,
										sms_tbl, sms_set_byp, sms_set_mem,
										sms_pgm1, sms_pgm2, sms_ant);

								datasourceHistorico.close();

								// Worked example: ct_eventos 3 gives the text "3 novos eventos.",
								// while 0 and 1 use the fixed wording.
								String frase_msg = "Mensagem SMS Recebida!\n";
								if (ct_eventos == 0) {
									frase_msg += "nenhum novo evento.";
								} else if (ct_eventos == 1) {
									frase_msg += "1 novo evento.";
								} else {
									frase_msg += ct_eventos + " novos eventos.";
								}

								// incrementa contador de sms de entrada
								try {
									central_count = dataSourceCentrais.getCentralCount(cod_central);
									Integer qtd_sms_ent = central_count
											.getQtd_sms_ent();
									qtd_sms_ent++;
									dataSourceCentrais.AtualizaCentralCount(
											cod_central, "qtd_sms_ent",
											qtd_sms_ent);
								} catch (Exception e) {
									Log.e(LOG_TAG,
											"falha na tabela [central_cont] / contador de sms de entrada");
								}

								// atualiza componentes / contadores e se for
								// necessario notifica
								UpdateCounters(context, cod_central,
										frase_msg, 0);
								dataSourceCentrais.close();

							} else {
								dataSourceCentrais.close();
								Log.i(LOG_TAG,
										"Mensagem SMS Recebida e descartada por tratamento de sequencia");
							}

							// gerou dados validos corretamente
							sms_valido = true;

						} else {
							Log.w(LOG_TAG,
									"SMS válido recebido, número de telefone não cadastrado!");
							dataSourceCentrais.close();

							// trata exibição de central não cadastrada
							Integer prod_id = 1;
							if (mensagem_sms.contains(SMS_HEADER_1085)) {
								prod_id = 2;
							}

							if (status_aplicacao) {
								// abre o cadastro da central

								Toast.makeText(
										context,
										"SMS válido recebido, número de telefone não cadastrado!",
										Toast.LENGTH_SHORT).show();
								Vibrator v = (Vibrator) context
										.getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(250);

								Intent cadCentralIntent = new Intent(context,
										LoginActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
								// non-activity context. The action and extras tell the login
								// screen to open the registration dialog for this number.
								cadCentralIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								cadCentralIntent
										.setAction("CAD_CENTRAL_DIALOG");

								cadCentralIntent.putExtra("telefone",
										tel_origem);
								cadCentralIntent.putExtra("prod_id", prod_id);

								context.startActivity(cadCentralIntent);

							} else {
								// notifica na barra sobre o recebimento de
								// mensagem SMS de central não cadastrada

								Notificacao notificacao = new Notificacao();

								// necessario para ser utilizado na activity de
								// cadastro de central
								values.edit().putInt("prod_id", prod_id)
										.apply();

								notificacao
										.geraNotificacao(context,
												"Central não Cadastrada",
												"SMS válido recebido",
												tel_origem, "", 0, 0, 2, true,
												true, true, "", -1);

							}

							// mensagem ok, somente identificada central não
							// cadastrada
							sms_valido = true;
						}
					} // cabecalho TEM FLEX

				} // telefone de origem presente

			}// fim bloco intent

		} catch (Exception e) {
			Log.e(LOG_TAG, "falha no BroadcastReceiverSMS - RecebeSMS");
			sms_valido = false;
		}
		return sms_valido;
	}

	/**
	 * Each field is found by the first occurrence of its marker, and its value runs up to the next
	 * newline or the end of the text. Fields whose marker is missing keep their current value in
	 * this object.
	 */
	private void DecodificaSMS() {
		// auto-teste
		if (mensagem_sms.contains(SMS_AUTO_TESTE))
			sms_autoteste = true;

		// retorno automatico (AutoSMS)
		if (mensagem_sms.contains(SMS_RETORNO))
			sms_retorno = true;

		// identifica status da central
		if (mensagem_sms.contains(SMS_STATUS_ARMADA))
			sms_ev_id = 1;
		// Checks run in this order, so a later match wins. For example, a text with both armada
		// and Disparada lines yields 3.
		if (mensagem_sms.contains(SMS_STATUS_DESARMADA))
			sms_ev_id = 2;
		if (mensagem_sms.contains(SMS_STATUS_DISPARADA))
			sms_ev_id = 3;
		if (mensagem_sms.contains(SMS_STATUS_PGM))
			sms_ev_id = 4;

		// reset da central via sms
		if (mensagem_sms.contains(SMS_RESET)) {
			sms_rst = true;
			sms_ev_id = 2;
		}

		// identifica mudanca de status para 1 a 4 a partir do sms
		if ((sms_ev_id >= 0) && (!(central_status.getStt_ev_id().equals(sms_ev_id))))
			flag_mudanca_status = true;

		// identifica descrição de evento - usuário / instalador (ou usuário
		// mestre)
		if (mensagem_sms.contains(SMS_USUARIO)) {
			sms_ev_tipo = 0;
			Integer pos_inic = mensagem_sms.indexOf(SMS_USUARIO);
			pos_inic += SMS_USUARIO.length();

			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			String txt_usr = mensagem_sms.substring(pos_inic, pos_final);

			// conteúdo via controle remoto
			if (txt_usr.contains(SMS_CR)) {
				sms_ev_tipo = 2;
				txt_usr = txt_usr.replaceAll(SMS_CR, "");
			}

			// conteúdo via autom
			if (txt_usr.contains(SMS_USR_AUTO)) {
				sms_ev_tipo = 4;
				txt_usr = "1";
			}

			// conteúdo via liga
			if (txt_usr.contains(SMS_USR_LIGA)) {
				sms_ev_tipo = 4;
				txt_usr = "2";
			}

			// trata mascara Mestre / Instalado
			if (txt_usr.length() == 1) {
				if (txt_usr.contains(SMS_USR_INST)) {
					txt_usr = "900";
				}
				if (txt_usr.contains(SMS_USR_MESTRE)) {
					txt_usr = "0";
				}
			}

			try {
				sms_cod_usr_set = Integer.parseInt(txt_usr);
			} catch (Exception e) {
				Log.e(LOG_TAG,
						"falha decodificação SMS: sms_cod_usr_set / Usuario");
			}

		}

		// identifica descrição de evento - setor
		if (mensagem_sms.contains(SMS_SETOR)) {
			sms_ev_tipo = 1;
			Integer pos_inic = mensagem_sms.indexOf(SMS_SETOR);
			pos_inic += SMS_SETOR.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			String txt_set = mensagem_sms.substring(pos_inic, pos_final);

			// conteúdo de disparo via sensor SSF
			if (txt_set.contains(SMS_SSF)) {
				String txt_ssf = txt_set;
				txt_set = txt_set.substring(0,
						txt_set.indexOf(SMS_SSF));
				pos_inic = txt_ssf.indexOf(SMS_SSF) + SMS_SSF.length();
				pos_final = txt_ssf.length();
				txt_ssf = txt_ssf.substring(pos_inic, pos_final);
				try {
					sms_cod_rf = Integer.parseInt(txt_ssf);
				} catch (Exception e) {
					Log.e(LOG_TAG, "falha decodificação SMS: sms_cod_rf");
				}
			}
			// conteúdo de disparo via controle remoto (PANICO)
			if (txt_set.contains(SMS_PANICO)) {
				String txt_cr = txt_set;
				txt_set = "900"; // cod panico
				if (txt_cr.contains(SMS_CR)) {
					pos_inic = txt_cr.indexOf(SMS_CR) + SMS_CR.length();
					pos_final = txt_cr.length();
					txt_cr = txt_cr.substring(pos_inic, pos_final);
					try {
						sms_cod_rf = Integer.parseInt(txt_cr);
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"falha decodificação SMS: sms_cod_rf / Panico");
					}
				}
			}

			try {
				sms_cod_usr_set = Integer.parseInt(txt_set);
			} catch (Exception e) {
				Log.e(LOG_TAG, "falha decodificação SMS: sms_cod_usr_set / Setor");
			}

		}

		// identifica memoria de disparo
		Arrays.fill(sms_set_mem, false);
		if (mensagem_sms.contains(SMS_MEM)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_MEM);
			if (mensagem_sms.indexOf(SMS_PANICO, pos_inic) < 0) { // nao
																	// trata
																	// memoria
																	// de
																	// disparo
																	// de
																	// controle
																	// remoto
				pos_inic = mensagem_sms.indexOf("\n", pos_inic);
				// Parsing starts on the line after the MEM marker.
				pos_inic++;

				Integer pos_final;
				if (mensagem_sms.indexOf(SMS_BYP, pos_inic) > 0)
					pos_final = mensagem_sms.indexOf(SMS_BYP);
				else if (mensagem_sms.indexOf(SMS_TBL, pos_inic) > 0)
					pos_final = mensagem_sms.indexOf(SMS_TBL);
				else
					pos_final = mensagem_sms.indexOf(SMS_SIR);
				// Stepping back one character drops the newline before the end marker. If no
				// marker exists, indexOf gives -1, which becomes -2 and falls back to the full
				// length.
				pos_final--;
				if (pos_final < 0) // marcador final nao encontrado
					pos_final = mensagem_sms.length();

				try {
					String txt_mem = mensagem_sms.substring(pos_inic,
							pos_final);
					String[] txt_lista_mem = txt_mem.split("\n");
					Integer pos_mem;
					for (int i = 0; i < txt_lista_mem.length; i++) {
						txt_mem = txt_lista_mem[i];
						// The first three characters of each line are skipped and the rest is the
						// sector number, stored at number-1. A line that fails to parse or is out
						// of range stops the loop and keeps the flags set so far.
						pos_inic = 3;
						pos_final = txt_mem.length();
						txt_mem = txt_mem.substring(pos_inic, pos_final);
						pos_mem = Integer.parseInt(txt_mem) - 1;
						sms_set_mem[pos_mem] = true;
					}
				} catch (Exception e) {
					Log.e(LOG_TAG,
							"falha decodificação SMS: sms_set_mem");
				}

			}
		}

		// identifica setor bypassado
		Arrays.fill(sms_set_byp, false);
		if (mensagem_sms.contains(SMS_BYP)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_BYP);
			pos_inic = mensagem_sms.indexOf("\n", pos_inic);
			pos_inic++;

			Integer pos_final;
			if (mensagem_sms.indexOf(SMS_TBL, pos_inic) > 0)
				pos_final = mensagem_sms.indexOf(SMS_TBL);
			else
				pos_final = mensagem_sms.indexOf(SMS_SIR);
			pos_final--;
			if (pos_final < 0) // marcador final nao encontrado
				pos_final = mensagem_sms.length();

			try {
				String txt_byp = mensagem_sms
						.substring(pos_inic, pos_final);
				String[] txt_lista_byp = txt_byp.split("\n");
				Integer pos_byp;
				for (int i = 0; i < txt_lista_byp.length; i++) {
					txt_byp = txt_lista_byp[i];
					pos_inic = 3;
					pos_final = txt_byp.length();
					txt_byp = txt_byp.substring(pos_inic, pos_final);
					pos_byp = Integer.parseInt(txt_byp) - 1;
					sms_set_byp[pos_byp] = true;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "falha decodificação SMS: sms_set_byp");
			}
		}

		// identifica falha TBL; de 5 em diante mantem o status atual
		Arrays.fill(sms_tbl, false);
		for (int i = 5; i < sms_tbl.length; i++) {
			sms_tbl[i] = central_status.getStt_tbl(i);
		}

		if (mensagem_sms.contains(SMS_TBL)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_TBL);
			pos_inic = mensagem_sms.indexOf("\n", pos_inic);
			pos_inic++;

			// The fault block always ends just before the Sirene marker.
			Integer pos_final = mensagem_sms.indexOf(SMS_SIR);
			pos_final--;
			if (pos_final < 0) // marcador final nao encontrado
				pos_final = mensagem_sms.length();

			try {
				String txt_tbl = mensagem_sms
						.substring(pos_inic, pos_final);
				String[] txt_lista_tbl = txt_tbl.split("\n");

				// identifica de acordo com os nomes
				for (int i = 0; i < txt_lista_tbl.length; i++) {
					if (txt_lista_tbl[i].contains(SMS_TBL_0))
						sms_tbl[0] = true;
					if (txt_lista_tbl[i].contains(SMS_TBL_1))
						sms_tbl[1] = true;
					if (txt_lista_tbl[i].contains(SMS_TBL_2))
						sms_tbl[2] = true;
					if (txt_lista_tbl[i].contains(SMS_TBL_3))
						sms_tbl[3] = true;
					if (txt_lista_tbl[i].contains(SMS_TBL_4))
						sms_tbl[4] = true;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "falha decodificação SMS: sms_tbl");
			}
		}

		if (mensagem_sms.contains(SMS_SIR)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_SIR);
			pos_inic += SMS_SIR.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			String txt_status = mensagem_sms.substring(pos_inic, pos_final);
			// True when the value contains ON. Without a Sirene line the field keeps its current
			// value, initially false, and PGM1 and PGM2 below behave the same way.
			sms_sir = txt_status.contains(SMS_SIR_ON);
		}

		if (mensagem_sms.contains(SMS_PGM1)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_PGM1);
			pos_inic += SMS_PGM1.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			String txt_status = mensagem_sms.substring(pos_inic, pos_final);
			sms_pgm1 = txt_status.contains(SMS_SIR_ON);
		}

		if (mensagem_sms.contains(SMS_PGM2)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_PGM2);
			pos_inic += SMS_PGM2.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			String txt_status = mensagem_sms.substring(pos_inic, pos_final);
			sms_pgm2 = txt_status.contains(SMS_SIR_ON);
		}

		if (mensagem_sms.contains(SMS_ANT)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_ANT);
			pos_inic += SMS_ANT.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			String txt_ant = mensagem_sms.substring(pos_inic, pos_final);
			try {
				// A non-numeric antenna value is logged and sms_ant keeps its previous value,
				// initially -1.
				sms_ant = Integer.parseInt(txt_ant);
			} catch (Exception e) {
				Log.e(LOG_TAG,
						"falha decodificação SMS: nível de sinal da antena");
			}
		}

		if (mensagem_sms.contains(SMS_IMEI)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_IMEI);
			pos_inic += SMS_IMEI.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			sms_imei = mensagem_sms.substring(pos_inic, pos_final);
		}

		if (mensagem_sms.contains(SMS_IM)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_IM);
			pos_inic += SMS_IM.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			sms_imei = mensagem_sms.substring(pos_inic, pos_final);
		}

		if (mensagem_sms.contains(SMS_FW)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_FW);
			pos_inic += SMS_FW.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			sms_fw = mensagem_sms.substring(pos_inic, pos_final);
		}

		// saldo da operadora
		if (mensagem_sms.contains(SMS_SALDO)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_SALDO);
			pos_inic += SMS_SALDO.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			sms_saldo = mensagem_sms.substring(pos_inic, pos_final);

			// remove o prefixo da moeda
			if (sms_saldo.contains("$")) {
				sms_saldo = sms_saldo.substring(sms_saldo.indexOf("$") + 1,
						sms_saldo.length());
			}
		}

		// NS (numero de serie central)
		if (mensagem_sms.contains(SMS_NS)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_NS);
			pos_inic += SMS_NS.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			sms_ns = mensagem_sms.substring(pos_inic, pos_final);
		}

		// sequencia da mensagem recebida
		if (mensagem_sms.contains(SMS_ID)) {
			Integer pos_inic = mensagem_sms.indexOf(SMS_ID);
			pos_inic += SMS_ID.length();
			Integer pos_final = mensagem_sms.indexOf("\n", pos_inic);
			if (pos_final < 0)
				pos_final = mensagem_sms.length();
			String txt_id = mensagem_sms.substring(pos_inic, pos_final);
			try {
				sms_seq_id = Integer.parseInt(txt_id);
			} catch (Exception e) {
				Log.e(LOG_TAG,
						"falha decodificação SMS: id da sequencia da mensagem");
			}
		}

		// produto
		if (mensagem_sms.contains(SMS_HEADER_1080))
			sms_produto = "TEM FLEX-1080";
		if (mensagem_sms.contains(SMS_HEADER_1085))
			sms_produto = "TEM FLEX-1085";

	}

	// metodos
	public static void finalizaTimerRetorno(Context context) {
		context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean("aguardando_sms", false).apply();

		Intent alarmIntent = new Intent(context, TimerRetornoSMS.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);

	}

	/**
	 * origem 1 first opens its own data sources, reloads the unit and takes ct_eventos from the
	 * per-unit push counter. It resets that counter at the end and closes everything.
	 */
	public void UpdateCounters(Context context, Integer central_id,
			String frase_msg, Integer origem) {

		// origem: 0 = SMS // 1 = web (push)

		if (origem == 1) {
			PreparaEventosWeb(context);

			central_atual = dataSourceCentrais.getCentral(central_id);
			ct_eventos = values.getInt("ct_ev_web_" + central_id.toString(), 0);

		}

		// While the history screen is the current activity, no new-event totals or badge are
		// added.
		if (!(values.getString("Activity", "")
				.equals("HistoricoActivity"))) {
			// atualiza counters
			try {
				central_count = dataSourceCentrais
						.getCentralCount(central_id);
				Integer qtd_novos_eventos = central_count.getQtd_novos_ev();
				// The same count is added to the per-unit new-event total and to the app-wide
				// total kept in preferences.
				qtd_novos_eventos += ct_eventos;
				dataSourceCentrais.AtualizaCentralCount(central_id,
						"qtd_novos_ev", qtd_novos_eventos);
			} catch (Exception e) {
				Log.e(LOG_TAG, "falha na tabela [central_cont]");
			}

			Integer qtd_total_eventos = values.getInt(
					"contador_novos_eventos", 0);
			qtd_total_eventos += ct_eventos;
			values.edit().putInt("contador_novos_eventos", qtd_total_eventos)
					.apply();

			// exibe badge do aplicativo, caso ele não esteja em primeiro plano
			if (!status_aplicacao)
				Diversos.exibeBadge(context, qtd_total_eventos);
		}

		// inicia timer de falha na comunicacao com a central
		TimerComunicacao.startTimerComunicacao(context, central_id,
				central_atual.getTempo_tbl_not());

		// remove mascara de TBL 5
		sms_tbl[5] = false;

		// se o aplicativo estiver aberto exibo uma msg curta e vibro o celular
		// pra ajudar a avisar que foi enviado algum comando, se não somente
		// atualizo o status da central
		try {
			// In the foreground, a balance message shows the balance instead of the event count,
			// then the device vibrates and open screens are refreshed.
			if (status_aplicacao) {
				if (sms_saldo.length() > 0) {
					Toast.makeText(context, "Saldo: R$ " + sms_saldo,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, frase_msg, Toast.LENGTH_SHORT)
							.show();
				}

				// vibra telefone
				Vibrator v = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(250);

				// atualiza botoes status em outras activities
				Diversos.atualiza_telas(context);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "falha toast e atualização de telas");
		}

		// controles de mensagens
		if (origem == 1) {
			values.edit().putInt("ct_ev_web_" + central_id.toString(), 0)
					.apply();

			dataSourceCentrais.close();
			datasourceHistorico.close();
		}

		Log.i(LOG_TAG, frase_msg);
	}

	/**
	 * Replaces the preference handle and both data-source fields with newly opened ones, so any
	 * earlier references held in these fields are no longer used afterwards.
	 */
	private void PreparaEventosWeb(Context context) {
		values = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		status_aplicacao = values.getBoolean("status_aplicacao",
				false);

		dataSourceCentrais = new DataSourceCentrais(context);
		dataSourceCentrais.open();

		datasourceHistorico = new DataSourceHistorico(context);
		datasourceHistorico.open();
	}

	/**
	 * Ends faults 5 and 6 for a unit addressed by its web id. Each fault still set in the stored
	 * status is sent through LancaEventosPush as an end event (12, type 5).
	 */
	public void TrataTBL5e6_web(Context context, Integer web_device_id,
			Long evento_time) {
		PreparaEventosWeb(context);
		// LancaEventosPush abre e fecha as suas próprias fontes de dados
		DataSourceCentrais centrais = dataSourceCentrais;
		DataSourceHistorico historico = datasourceHistorico;

		Integer central_id = -1;
		central_atual = dataSourceCentrais.getCentralWeb(web_device_id);
		if (central_atual != null) {
			central_id = central_atual.getId();

			// confere se status atual da central tem os TBL 5 e 6
			central_status = dataSourceCentrais.getCentralStt(central_id);
			for (int i = 5; i < 7; i++) {
				if (central_status.getStt_tbl(i)) {
					// lança final do TBL
					LancaEventosPush(context, web_device_id, 12, 5, i,
							evento_time);
					Log.i(LOG_TAG, "Final do TBL " + i + ", central_id: "
							+ web_device_id.toString());
				}
			}
		} else {
			Log.e(LOG_TAG, "central não localizada: web_device_id = "
					+ web_device_id.toString());
		}

		centrais.close();
		historico.close();

	}

	/**
	 * Records one event pushed from the web and updates the stored status. It then bumps the
	 * per-unit push counter and schedules TimerWEB to report it.
	 */
	public void LancaEventosPush(Context context, Integer web_device_id,
			Integer evento_id, Integer evento_tipo, Integer cod_usr_set,
			Long evento_time) {
		PreparaEventosWeb(context);

		Integer central_id = -1;
		central_atual = dataSourceCentrais.getCentralWeb(web_device_id);
		if (central_atual != null) {
			central_id = central_atual.getId();

			central_status = dataSourceCentrais.getCentralStt(central_id);
			Integer _ev_id = central_status.getStt_ev_id();

			// com status 4, o auto-teste e tratado como reset
			if ((_ev_id == 4) && (evento_id == 6)) {
				evento_id = 5;
				evento_tipo = 0;
				cod_usr_set = 0;
			}

			// lança o evento recebido via push
			_ev_id = evento_id;
			LancaEventoNotifica(context, central_id, _ev_id, evento_tipo,
					cod_usr_set, evento_time);

			// atualiza status da central
			central_status = dataSourceCentrais.getCentralStt(central_id);
			_ev_id = central_status.getStt_ev_id();
			Integer _ev_tipo = central_status.getStt_ev_tipo();
			Integer _cod_usr_set = central_status.getStt_cod_usr_set();
			String _label = central_status.getStt_label();

			// apos o reset, lança o evento 2 (desarmada)
			if (evento_id == 5) {
				evento_id = 2;
				evento_tipo = 0;
				cod_usr_set = 0;

				_ev_id = evento_id;
				_ev_tipo = cod_usr_set;
				LancaEventoNotifica(context, central_id, _ev_id, evento_tipo,
						_ev_tipo, evento_time);

				// recarrega valores do status
				_ev_id = central_status.getStt_ev_id();
				_ev_tipo = central_status.getStt_ev_tipo();
				_cod_usr_set = central_status.getStt_cod_usr_set();
				_label = central_status.getStt_label();
			}

			// eventos de 1 a 4 atualizam a descricao do status
			if (evento_id < 5) {
				_ev_id = evento_id;
				_ev_tipo = evento_tipo;
				_cod_usr_set = cod_usr_set;
				// stt_evento_desc was filled by LancaEventoNotifica for this event when its
				// history insert succeeded.
				_label = stt_evento_desc;
			}

			// atualiza status da central
			dataSourceCentrais.AtualizaCentralStt_web(central_id, _ev_id,
					_label, _ev_tipo, _cod_usr_set, getDataHora());

			// incrementa contador de eventos para exibir a quantidade correta
			// de eventos por central e total
			Integer ct_ev_web = values.getInt(
					"ct_ev_web_" + central_id.toString(), 0);
			ct_ev_web++;

			// desconta o evento adicionado quando configurado
			if (values.getBoolean("nao_cont_tst_per", false)
					&& (evento_id == 6)) {
				ct_ev_web--;
			}

			// salva web status/eventos
			values.edit()
					.putInt("ct_ev_web_" + central_id.toString(), ct_ev_web)
					.apply();

			// agenda timer de eventos web
			TimerWEB(context, central_id, ct_ev_web);

		} else {
			Log.e(LOG_TAG, "central não localizada: web_device_id = "
					+ web_device_id.toString());
		}

		dataSourceCentrais.close();
		datasourceHistorico.close();
	}

	/**
	 * Reads a fixed-position status string from the web and raises fault, bypass and PGM change
	 * events. The stored status id, label, type and code are written back unchanged.
	 */
	public void LancaStatusPush(Context context, Integer web_device_id,
			String full_status) {
		PreparaEventosWeb(context);

		Integer central_id = -1;
		central_atual = dataSourceCentrais.getCentralWeb(web_device_id);
		if (central_atual != null) {
			central_id = central_atual.getId();

			String status_TBL;
			String status_BYP;
			String status_MEM;
			Integer ct_ev_web = values.getInt(
					"ct_ev_web_" + central_id.toString(), 0);

			central_status = dataSourceCentrais.getCentralStt(central_id);
			Integer _ev_id = central_status.getStt_ev_id(); // salva status
															// anterior para nao
															// gerar
															// notificação
															// desnecessária
			Integer _ev_tipo = central_status.getStt_ev_tipo();
			Integer _cod_usr_set = central_status.getStt_cod_usr_set();
			String _label = central_status.getStt_label();

			// Position 9 is the siren, 11 is PGM1 and 13 is PGM2, each on when the character is 1.
			sms_sir = "1".equals(Character.toString(full_status.charAt(9)));
			sms_pgm1 = "1".equals(Character.toString(full_status.charAt(11)));
			sms_pgm2 = "1".equals(Character.toString(full_status.charAt(13)));

			sms_ant = 0;
			Integer inc_pos = 0;

			// Length 47 means a one-digit antenna level at position 15. Any other length reads two
			// digits at 15-16 and shifts every later field right by one.
			if (full_status.length() == 47) {
				sms_ant = Integer.parseInt(Character.toString(full_status
						.charAt(15)));
			} else {
				// sinal da antena com dois digitos desloca os campos seguintes
				inc_pos++;
				String status_ANT = full_status.substring(15, 17);
				sms_ant = Integer.parseInt(status_ANT);
			}

			// With length 47, faults are 17-24, bypass 26-35 and memory 37-46. With a two-digit
			// antenna, each range starts one later.
			status_TBL = full_status.substring(17 + inc_pos, 25 + inc_pos);
			status_BYP = full_status.substring(26 + inc_pos, 36 + inc_pos);
			status_MEM = full_status.substring(37 + inc_pos,
					full_status.length());

			// verificação de mudança de memoria de disparo no setor comparado
			// com a mensagem recebida

			for (int i = 0; i < sms_set_mem.length; i++) {

				sms_set_mem[i] = "1".equals(Character.toString(status_MEM
						.charAt(i)));

				if (sms_set_mem[i] != central_status.getStt_mem(i)) {
					// mudanca de memoria de disparo ainda nao tratada
				}
			}

			// remove mascara de TBL 5 e TBL 6
			sms_tbl[5] = false;
			sms_tbl[6] = false;

			// verificação de mudança de status TBL
			for (int i = 0; i < 5; i++) {
				// The fault field is read right to left, so fault i is the character at 7-i. For
				// example, fault 0 is the last of the eight characters.
				sms_tbl[i] = "1".equals(Character.toString(status_TBL
						.charAt(7 - i)));

				if (sms_tbl[i] != central_status.getStt_tbl(i)) {
					if (sms_tbl[i]) {
						// Every change event adds one to the per-unit push count that TimerWEB
						// later reports.
						LancaEventoNotifica(context, central_id, 11, 5, i, 0l);
						ct_ev_web++; // incrementa contador de eventos
					} else {
						LancaEventoNotifica(context, central_id, 12, 5, i, 0l);
						ct_ev_web++; // incrementa contador de eventos
					}
				}
			}

			// verificação de mudança de status zona byp
			for (int i = 0; i < sms_set_byp.length; i++) {

				sms_set_byp[i] = "1".equals(Character.toString(status_BYP
						.charAt(i)));

				if (sms_set_byp[i] != central_status.getStt_byp(i)) {
					if (sms_set_byp[i]) {
						LancaEventoNotifica(context, central_id, 9, 1, i + 1,
								0l);
						ct_ev_web++; // incrementa contador de eventos
					} else {
						LancaEventoNotifica(context, central_id, 10, 1, i + 1,
								0l);
						ct_ev_web++; // incrementa contador de eventos
					}
				}
			}

			// verificação de mudança de status saida 1
			if (sms_pgm1 != central_status.getStt_pgm_1()) {
				if (sms_pgm1) {
					LancaEventoNotifica(context, central_id, 13, 6, 1, 0l);
					ct_ev_web++; // incrementa contador de eventos
				} else {
					LancaEventoNotifica(context, central_id, 14, 6, 1, 0l);
					ct_ev_web++; // incrementa contador de eventos
				}
			}

			// verificação de mudança de status saida 2
			if (sms_pgm2 != central_status.getStt_pgm_2()) {
				if (sms_pgm2) {
					LancaEventoNotifica(context, central_id, 13, 6, 2, 0l);
					ct_ev_web++; // incrementa contador de eventos
				} else {
					LancaEventoNotifica(context, central_id, 14, 6, 2, 0l);
					ct_ev_web++; // incrementa contador de eventos
				}
			}

			// atualiza status da central
			dataSourceCentrais.AtualizaCentralStt_total(central_id, _ev_id,
					_label, _ev_tipo, _cod_usr_set, getDataHora(), sms_sir,
					sms_tbl, sms_set_byp, sms_set_mem, sms_pgm1, sms_pgm2,
					sms_ant);

			// salva web status/eventos
			values.edit()
					.putInt("ct_ev_web_" + central_id.toString(), ct_ev_web)
					.apply();

			// agenda timer de eventos web
			TimerWEB(context, central_id, ct_ev_web);

		} else {
			Log.e(LOG_TAG, "central não localizada: web_device_id = "
					+ web_device_id.toString());
		}

		dataSourceCentrais.close();
		datasourceHistorico.close();
	}

	/**
	 * Uses the unit id as the request code, so each unit has its own pending alarm. Setting an
	 * equal PendingIntent replaces the earlier alarm, so pushes within 1.5 s push the alarm later
	 * and carry the latest count.
	 */
	private void TimerWEB(Context context, Integer central_id,
			Integer ct_eventos) {
		Intent alarmIntent = new Intent(context, TimerEventoWEB.class);
		alarmIntent.putExtra("central_id", central_id);
		alarmIntent.putExtra("ct_eventos", ct_eventos);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				central_id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Get the AlarmManager service
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MILLISECOND, 1500);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);

	}

	/**
	 * Inserts one history record, optionally buffers it for the gateway, updates the per-type
	 * counters and notifies when the app is in the background. The history source, values,
	 * central_atual and status_aplicacao must all be set before the call.
	 */
	private void LancaEventoNotifica(Context context, Integer central_id,
			Integer evento_id, Integer evento_tipo, Integer cod_usr_set,
			Long evento_time) {

		// registra o evento e notifica

		Log.i(LOG_TAG, ">> EVENTO: central_id=" + central_id.toString()
				+ ", evento_id=" + evento_id.toString() + ", evento_tipo="
				+ evento_tipo.toString() + ", cod_usr_set="
				+ cod_usr_set.toString());

		// Unit ids of 0 or below record nothing and do not change ct_eventos.
		if (central_id > 0) {

			Boolean contabilizar = true;
			// With nao_cont_tst_per on, an auto-test (6) is still recorded but not added to
			// ct_eventos.
			if (values.getBoolean("nao_cont_tst_per", false)
					&& (evento_id == 6)) {
				contabilizar = false;
				Log.w(LOG_TAG, "Evento não será contabilizado.");
			}

			Long historico_id = 0L;

			// cria registro do evento no historico
			try {

				if (sms_saldo.length() > 0) {
					historico_id = datasourceHistorico.InserirHistorico(
							central_id, 0, evento_id, evento_tipo,
							cod_usr_set, sms_saldo, evento_time);
				} else {
					historico_id = datasourceHistorico.InserirHistorico(
							central_id, 0, evento_id, evento_tipo,
							cod_usr_set, "", evento_time);
				}

			} catch (Exception e) {
				Log.e(LOG_TAG,
						"falha no registro do evento na tabela historico");
			}

			// armazena o evento no buffer e envia ao gateway
			if (central_atual.getGateway_sms()) {
				DataSourceGatEventBuffer datasourceGatEventBuffer = new DataSourceGatEventBuffer(
						context);
				datasourceGatEventBuffer.open();
				Long bufferId = datasourceGatEventBuffer.InsertGatEventBuffer(
						central_atual.getImei(), central_atual.getNS(),
						values.getInt("Login_user_id", -1),
						values.getInt("Login_user_mobile_id", -1), evento_id,
						evento_tipo, cod_usr_set, sms_cod_rf, sms_seq_id);
				datasourceGatEventBuffer.close();

				Log.i(LOG_TAG, "evento armazenado no buffer id: " + bufferId);

				// chama gateway
				HTTPClient httpClient = new HTTPClient();
				httpClient.EnviaEventoGateway(context);

			} // configuração via gateway

			// totalizadores do evento
			try {

				// Counters, stt_* and the notification depend on a history id above 0. A failed
				// insert leaves all of them untouched.
				if (historico_id > 0) {

					Historico evento = datasourceHistorico
							.getEvento(historico_id);
					central_count = dataSourceCentrais
							.getCentralCount(central_id);

					// salva os status de usuário e tipo de evento para ser
					// utilizado em eventos futuros
					if (evento_id < 5) {
						stt_evento_tipo = evento.getEvento_tipo();
						stt_cod_usr_set = evento.getCod_usr_set();
						stt_evento_desc = evento.getDescricao();
					}

					// incrementa contadores de evento para eventos codificados
					// de 1 a 14
					if (evento_id <= 14) {
						try {
							// The counter for event n is read from slot n-1 and saved under the
							// column qtd_ev_n. For example, event 9 reads slot 8 and writes
							// qtd_ev_9.
							Integer qtd_ev_x = central_count
									.getQtd_ev(evento_id - 1);
							qtd_ev_x++;
							dataSourceCentrais.AtualizaCentralCount(
									central_id, "qtd_ev_" + evento_id, qtd_ev_x);
						} catch (Exception e) {
							Log.e(LOG_TAG,
									"falha na tabela [central_cont] / contador do tipo de evento (1 a 14)");
						}
					}

					// incrementa contador de evento TBL (evento 11, tipo 5)
					if (evento_id == 11) {
						// Fault starts also raise a per-fault counter named after the fault index.
						// For example, code 2 updates qtd_tbl_2.
						if (evento_tipo == 5) {
							try {
								Integer qtd_tbl_x = central_count
										.getQtd_tbl(cod_usr_set);
								qtd_tbl_x++;
								dataSourceCentrais.AtualizaCentralCount(
										central_id, "qtd_tbl_" + cod_usr_set,
										qtd_tbl_x);
							} catch (Exception e) {
								Log.e(LOG_TAG,
										"falha na tabela [central_cont] / contador de TBL (0 a 4)");
							}
						}
					}

					// contador evento para exibição ao usuário
					Integer ctEventosID = values.getInt("contador_eventos_"
							+ evento_id, 1);
					ctEventosID++;

					// apenas notifica caso o app esteja em segundo plano e o
					// evento esteja configurado para notificar
					if (!status_aplicacao
							&& evento.getNotificar().equals(1)) {

						String not_evento_desc = evento.getDescricao();
						String not_desc_usr_set = evento.getTipo_nome();
						String not_nome_atribuido = evento.getNome_atribuido();

						// registra de acordo com o tipo de evento
						if (evento.getEvento_tipo() < 4) {
							not_desc_usr_set += " "
									+ evento.getCod_usr_set();
						}

						Notificacao notificacao = new Notificacao();
						notificacao.geraNotificacao(context, not_evento_desc,
								central_atual.getNome(), not_desc_usr_set,
								not_nome_atribuido, ctEventosID, evento_id,
								evento.getNot_tipo(),
								evento.getNot_som() != 0,
								evento.getNot_luz() != 0,
								evento.getNot_vibrar() != 0,
								evento.getIcone(), central_id);

					}

					values.edit()
							.putInt("contador_eventos_" + evento_id,
									ctEventosID).apply();

					// incrementa contador de eventos de entrada
					try {
						Integer qtd_ev_ent = central_count.getQtd_ev_ent();
						qtd_ev_ent++;
						dataSourceCentrais.AtualizaCentralCount(central_id,
								"qtd_ev_ent", qtd_ev_ent);
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"falha na tabela [central_cont] / contador de eventos de entrada (SMS)");
					}
				} else {
					Log.e(LOG_TAG, "historico_id <= 0");
				}

			} catch (Exception e) {
				Log.e(LOG_TAG,
						"falha: evento cadastrado mas usr_set não encontrado.");
			}

			// não contabiliza caso identificado teste periódico
			if (contabilizar) {
				ct_eventos++;
			}

		}
	}

	public String getTel_origem() {
		return tel_origem;
	}

	public String getMensagem_sms() {
		return mensagem_sms;
	}

	/**
	 * Formats the current time in the device's default time zone as day/month/year and a 24-hour
	 * time, separated by " .::. ". It is used as the timestamp stored with each status update.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDataHora() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd/MM/yyyy .::. HH:mm");
		Date date = new Date();

		return dateFormat.format(date);
	}

}
