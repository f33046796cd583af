/*
 * Carries one history entry, combining values that the schema in MySQLiteHelper spreads over three
 * tables: the event record itself as in historico, its description, icon and notification flags as
 * in eventos, and the type and assigned names as in usr_set. It is a plain mutable bean with
 * getters and setters and no logic, so whatever fills it decides how rows from those tables are
 * matched up.
 */
package ind.tem.temflex.mob.sql;

public class Historico {
    private long id;
    /**
     * All Integer rather than int, so any of them can stay null when the matching column is NULL
     * or was never read; a caller that unboxes one, for instance in int arithmetic or a comparison
     * with an int, gets a NullPointerException on null.
     */
    private Integer central_id, novo, cod_usr_set, evento_tipo, origem, evento_id, not_tipo, not_som, not_luz, not_vibrar;
    private Integer notificar;
    /**
     * The event time is held as four separate strings for day, month, year and hour, while the
     * historico table stores a single data_hora timestamp, so whatever fills this bean must split
     * that value itself. saldo stays text, matching its char(8) column.
     */
    private String saldo, descricao, icone, evento_dia, evento_mes, evento_ano, evento_hora, tipo_nome, nome_atribuido;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getCentral_id() {
        return central_id;
    }

    public void setCentral_id(Integer central_id) {
        this.central_id = central_id;
    }

    public Integer getOrigem() {
        return origem;
    }

    public void setOrigem(Integer origem) {
        this.origem = origem;
    }

    public String getEvento_dia() {
        return evento_dia;
    }

    public void setEvento_dia(String evento_dia) {
        this.evento_dia = evento_dia;
    }

    public String getEvento_mes() {
        return evento_mes;
    }

    public void setEvento_mes(String evento_mes) {
        this.evento_mes = evento_mes;
    }

    public String getEvento_ano() {
        return evento_ano;
    }

    public void setEvento_ano(String evento_ano) {
        this.evento_ano = evento_ano;
    }

    public String getEvento_hora() {
        return evento_hora;
    }

    public void setEvento_hora(String evento_hora) {
        this.evento_hora = evento_hora;
    }

    public Integer getEvento_id() {
        return evento_id;
    }

    public void setEvento_id(Integer evento_id) {
        this.evento_id = evento_id;
    }

    public Integer getCod_usr_set() {
        return cod_usr_set;
    }

    public void setCod_usr_set(Integer cod_usr_set) {
        this.cod_usr_set = cod_usr_set;
    }

    public Integer getEvento_tipo() {
        return evento_tipo;
    }

    public void setEvento_tipo(Integer evento_tipo) {
        this.evento_tipo = evento_tipo;
    }

    public Integer getNovo() {
        return novo;
    }

    public void setNovo(Integer novo) {
        this.novo = novo;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getIcone() {
        return icone;
    }

    public void setIcone(String icone) {
        this.icone = icone;
    }

    public Integer getNotificar() {
        return notificar;
    }

    public void setNotificar(Integer notificar) {
        this.notificar = notificar;
    }

    public Integer getNot_tipo() {
        return not_tipo;
    }

    public void setNot_tipo(Integer not_tipo) {
        this.not_tipo = not_tipo;
    }

    public Integer getNot_som() {
        return not_som;
    }

    public void setNot_som(Integer not_som) {
        this.not_som = not_som;
    }

    public Integer getNot_luz() {
        return not_luz;
    }

    public void setNot_luz(Integer not_luz) {
        this.not_luz = not_luz;
    }

    public Integer getNot_vibrar() {
        return not_vibrar;
    }

    public void setNot_vibrar(Integer not_vibrar) {
        this.not_vibrar = not_vibrar;
    }

    public String getTipo_nome() {
        return tipo_nome;
    }

    public void setTipo_nome(String tipo_nome) {
        this.tipo_nome = tipo_nome;
    }

    public String getNome_atribuido() {
        return nome_atribuido;
    }

    public void setNome_atribuido(String nome_atribuido) {
        this.nome_atribuido = nome_atribuido;
    }

}
