/*
 * Mirrors one row of the usr_set table defined in MySQLiteHelper, field for field, as a mutable
 * bean with no logic.
 */
package ind.tem.temflex.mob.sql;

public class Usr_set {
    /**
     * Primitive long, so it reads 0 until set, unlike the nullable Integer fields below.
     */
    private long id;
    /**
     * Integer fields start null and so can represent NULL columns; usr_contact_id holds a numeric
     * id only, and nothing here resolves it to anything else.
     */
    private Integer central_id, evento_tipo, cod_usr_set, usr_contact_id;
    private String tipo_nome, nome_atribuido;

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

    public Integer getEvento_tipo() {
        return evento_tipo;
    }

    public void setEvento_tipo(Integer evento_tipo) {
        this.evento_tipo = evento_tipo;
    }

    public Integer getCod_usr_set() {
        return cod_usr_set;
    }

    public void setCod_usr_set(Integer cod_usr_set) {
        this.cod_usr_set = cod_usr_set;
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

    public Integer getUsr_contact_id() {
        return usr_contact_id;
    }

    public void setUsr_contact_id(Integer usr_contact_id) {
        this.usr_contact_id = usr_contact_id;
    }

}
