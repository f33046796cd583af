/*
 * Mutable record for one central. DataSourceCentrais.getCentral returns it, and TimerComunicacao
 * reads the name from it for its notification. It holds identity and contact data, web-link
 * settings, an unread-event count and the latest status snapshot, each behind a plain getter and
 * setter that checks nothing. Every field is a wrapper type, so a field never set stays null, and
 * a caller that unboxes it gets a NullPointerException. stt_tbl is the only array-backed field,
 * and it is reached by index.
 */
package ind.tem.temflex.mob.sql;

public class Centrais {
    private Integer id;
    private String nome;
    private String telefone;
    private String img_central;
    private String imei;
    private String firmware;
    private String senha_usr;
    private String senha_inst;
    private String produto;
    private Integer tempo_tbl_not;
    private String img_planta;
    private String ns;
    private Integer sms_seq_id;
    private Boolean gateway_sms;
    private Integer web_device_id;
    private Integer web_prod_id;
    private String web_usr_key;
    private Boolean web_push;
    private Integer qtd_novos_ev;
    private Integer view_count;
    private Integer stt_ev_id;
    private String stt_label;
    /**
     * Date and time are kept as text; nothing here parses them or checks the format.
     */
    private String stt_data_hora;
    private Boolean stt_sir;

    /**
     * One flag per table number from 0 to 9; every slot starts null, not false, until setStt_tbl
     * fills it.
     */
    private Boolean[] stt_tbl = new Boolean[10]; // indice de zero até nove
    private Integer stt_ant;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getImg_central() {
        return img_central;
    }

    public void setImg_central(String img_central) {
        this.img_central = img_central;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSenha_usr() {
        return senha_usr;
    }

    public void setSenha_usr(String senha_usr) {
        this.senha_usr = senha_usr;
    }

    public String getSenha_inst() {
        return senha_inst;
    }

    public void setSenha_inst(String senha_inst) {
        this.senha_inst = senha_inst;
    }

    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public Integer getTempo_tbl_not() {
        return tempo_tbl_not;
    }

    public void setTempo_tbl_not(Integer tempo_tbl_not) {
        this.tempo_tbl_not = tempo_tbl_not;
    }

    public String getImg_planta() {
        return img_planta;
    }

    public void setImg_planta(String img_planta) {
        this.img_planta = img_planta;
    }

    public String getNS() {
        return ns;
    }

    public void setNS(String ns) {
        this.ns = ns;
    }

    public Integer getSms_seq_id() {
        return sms_seq_id;
    }

    public void setSms_seq_id(Integer sms_seq_id) {
        this.sms_seq_id = sms_seq_id;
    }

    public Boolean getGateway_sms() {
        return gateway_sms;
    }

    public void setGateway_sms(Boolean gateway_sms) {
        this.gateway_sms = gateway_sms;
    }

    public Integer getWeb_device_id() {
        return web_device_id;
    }

    public void setWeb_device_id(Integer web_device_id) {
        this.web_device_id = web_device_id;
    }

    public Integer getWeb_prod_id() {
        return web_prod_id;
    }

    public void setWeb_prod_id(Integer web_prod_id) {
        this.web_prod_id = web_prod_id;
    }

    public String getWeb_usr_key() {
        return web_usr_key;
    }

    public void setWeb_usr_key(String web_usr_key) {
        this.web_usr_key = web_usr_key;
    }

    public Boolean getWeb_push() {
        return web_push;
    }

    public void setWeb_push(Boolean web_push) {
        this.web_push = web_push;
    }

    public Integer getQtd_novos_ev() {
        return qtd_novos_ev;
    }

    public void setQtd_novos_ev(Integer qtd_novos_ev) {
        this.qtd_novos_ev = qtd_novos_ev;
    }

    public Integer getView_count() {
        return view_count;
    }

    public void setView_count(Integer view_count) {
        this.view_count = view_count;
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

    public String getStt_data_hora() {
        return stt_data_hora;
    }

    public void setStt_data_hora(String stt_data_hora) {
        this.stt_data_hora = stt_data_hora;
    }

    /**
     * Returns a Boolean that may be null, so a caller must check it before using it in a
     * condition.
     */
    public Boolean getStt_sir() {
        return stt_sir;
    }

    public void setStt_sir(Boolean stt_sir) {
        this.stt_sir = stt_sir;
    }

    /**
     * The index must be 0 to 9, or ArrayIndexOutOfBoundsException is thrown; a null index throws
     * on unboxing, and an unset slot returns null.
     */
    public Boolean getStt_tbl(Integer index) {
        return stt_tbl[index];
    }

    /**
     * The value comes first and the index second; for example, setStt_tbl(true, 5) sets slot 5.
     */
    public void setStt_tbl(Boolean stt_tbl, Integer index) {
        this.stt_tbl[index] = stt_tbl;
    }

    public Integer getStt_ant() {
        return stt_ant;
    }

    public void setStt_ant(Integer stt_ant) {
        this.stt_ant = stt_ant;
    }
}
