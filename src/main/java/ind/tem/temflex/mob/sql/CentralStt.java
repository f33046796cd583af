/*
 * Status snapshot for one central. It has scalar fields and three ten-slot flag arrays, stt_tbl,
 * stt_byp and stt_mem, each reached by an index from 0 to 9. All fields are wrapper types behind
 * plain accessors that check nothing, so anything never set reads back as null. id and central_id
 * can be written but have no getters.
 */
package ind.tem.temflex.mob.sql;

public class CentralStt {
    private Integer id;
    private Integer central_id;
    private Integer stt_ev_id;
    private String stt_label;
    private Integer stt_ev_tipo;
    private Integer stt_cod_usr_set;
    private String stt_data_hora;
    private Boolean stt_sir;

    /**
     * Slots start null rather than false, so an unset flag is told apart from an explicit false
     * only by a null check.
     */
    private Boolean[] stt_tbl = new Boolean[10]; // indice de zero até nove

    private Boolean[] stt_byp = new Boolean[10]; // indice de zero até nove
    private Boolean[] stt_mem = new Boolean[10]; // indice de zero até nove
    /**
     * The two pgm flags are separate fields, not an array, so each has its own getter and setter
     * instead of an index.
     */
    private Boolean stt_pgm_1;
    private Boolean stt_pgm_2;
    private Integer stt_ant;
    private String tipo_nome;
    private String nome_atribuido;
    private Integer usr_contact_id;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCentral_id(Integer central_id) {
        this.central_id = central_id;
    }

    public Integer getStt_ev_id() {
        return stt_ev_id;
    }

    public void setStt_ev_id(Integer stt_ev_id) {
        this.stt_ev_id = stt_ev_id;
    }

    public String getStt_label() {
        return stt_label;
    }

    public void setStt_label(String stt_label) {
        this.stt_label = stt_label;
    }

    public Integer getStt_ev_tipo() {
        return stt_ev_tipo;
    }

    public void setStt_ev_tipo(Integer stt_ev_tipo) {
        this.stt_ev_tipo = stt_ev_tipo;
    }

    public Integer getStt_cod_usr_set() {
        return stt_cod_usr_set;
    }

    public void setStt_cod_usr_set(Integer stt_cod_usr_set) {
        this.stt_cod_usr_set = stt_cod_usr_set;
    }

    public String getStt_data_hora() {
        return stt_data_hora;
    }

    public void setStt_data_hora(String stt_data_hora) {
        this.stt_data_hora = stt_data_hora;
    }

    public Boolean getStt_sir() {
        return stt_sir;
    }

    public void setStt_sir(Boolean stt_sir) {
        this.stt_sir = stt_sir;
    }

    /**
     * An index outside 0 to 9 throws ArrayIndexOutOfBoundsException, and a null index throws when
     * unboxed.
     */
    public Boolean getStt_tbl(Integer index) {
        return stt_tbl[index];
    }

    /**
     * The value comes before the index, as in the other indexed setters here; for example,
     * setStt_tbl(false, 2) clears slot 2.
     */
    public void setStt_tbl(Boolean stt_tbl, Integer index) {
        this.stt_tbl[index] = stt_tbl;
    }

    /**
     * Same index rules as getStt_tbl: 0 to 9 only, and null for a slot never set.
     */
    public Boolean getStt_byp(Integer index) {
        return stt_byp[index];
    }

    public void setStt_byp(Boolean stt_byp, Integer index) {
        this.stt_byp[index] = stt_byp;
    }

    /**
     * Same index rules as the other arrays: 0 to 9, with null for a slot never set.
     */
    public Boolean getStt_mem(Integer index) {
        return stt_mem[index];
    }

    public void setStt_mem(Boolean stt_mem, Integer index) {
        this.stt_mem[index] = stt_mem;
    }


    public Boolean getStt_pgm_1() {
        return stt_pgm_1;
    }

    public void setStt_pgm_1(Boolean stt_pgm_1) {
        this.stt_pgm_1 = stt_pgm_1;
    }

    public Boolean getStt_pgm_2() {
        return stt_pgm_2;
    }

    public void setStt_pgm_2(Boolean stt_pgm_2) {
        this.stt_pgm_2 = stt_pgm_2;
    }

    public Integer getStt_ant() {
        return stt_ant;
    }

    public void setStt_ant(Integer stt_ant) {
        this.stt_ant = stt_ant;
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
