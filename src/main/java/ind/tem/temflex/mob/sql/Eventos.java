/*
 * Holds one eventos row as filled by DataSourceEventos.cursorToEventos, with plain getters and
 * setters that do no checks.
 */
package ind.tem.temflex.mob.sql;

public class Eventos {

	/**
	 * Row id from the eventos table, read with getLong.
	 */
	private long id;
	private String descricao;
	private String icone;
	private Integer notificar;	// Ativa notificação deste evento
	private Integer not_tipo;	// Tipo da notificação
	private Integer not_som;	// Notificação sonora
	/**
	 * Light and vibration switches, seeded as 0 or 1 like not_som.
	 */
	private Integer not_luz;
	private Integer not_vibrar;
	/**
	 * Request text seeded for events 15 to 24 in criaEventos, and null for the others.
	 */
	private String comando;


	public void setId(long id){
		this.id = id;
	}

	public long getId(){
		return id;
	}

	public void setDescricao(String descricao){
		this.descricao = descricao;
	}

	public String getDescricao(){
		return descricao;
	}
	
	public void setIcone(String icone){
		this.icone = icone;
	}
	
	public String getIcone(){
		return icone;
	}
	
	public void setNotificar(Integer notificar){
		this.notificar = notificar;
	}
	
	public Integer getNotificar(){
		return notificar;
	}
	
	public void setNot_tipo(Integer not_tipo){
		this.not_tipo = not_tipo;
	}
	
	public Integer getNot_tipo(){
		return not_tipo;
	}

	public void setNot_som(Integer not_som){
		this.not_som = not_som;
	}
	
	public Integer getNot_som(){
		return not_som;
	}
	
	public void setNot_luz(Integer not_luz){
		this.not_luz = not_luz;
	}
	
	public Integer getNot_luz(){
		return not_luz;
	}
	
	public void setNot_vibrar(Integer not_vibrar){
		this.not_vibrar = not_vibrar;
	}
	
	public Integer getNot_vibrar(){
		return not_vibrar;
	}
	
	public void setComando(String comando){
		this.comando = comando;
	}
	
	public String getComando(){
		return comando;
	}
}
