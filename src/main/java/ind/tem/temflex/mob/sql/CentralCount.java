/*
 * Counter record for one central, returned by DataSourceCentrais.getCentralCount. The timers read
 * a count from it, add one, and write the result back through AtualizaCentralCount by column name,
 * so that update leaves this object unchanged. id and central_id can be set but have no getters.
 */
package ind.tem.temflex.mob.sql;

public class CentralCount {
    private Integer id;
    private Integer central_id;
    private Integer qtd_sms_ent;
    private Integer qtd_ev_ent;
    private Integer qtd_ev_sai;
    /**
     * Indexed by table number, so getQtd_tbl(5) is the value the timers raise for qtd_tbl_5; slots
     * start null.
     */
    private Integer[] qtd_tbl = new Integer[10]; // indice de zero até nove
    private Integer qtd_novos_ev;
    /**
     * Fourteen slots, 0 to 13; any other index throws ArrayIndexOutOfBoundsException.
     */
    private Integer[] qtd_ev = new Integer[14]; //indice de zero até 13

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCentral_id(Integer central_id) {
        this.central_id = central_id;
    }

    public Integer getQtd_sms_ent() {
        return qtd_sms_ent;
    }

    public void setQtd_sms_ent(Integer qtd_sms_ent) {
        this.qtd_sms_ent = qtd_sms_ent;
    }

    public Integer getQtd_novos_ev() {
        return qtd_novos_ev;
    }

    public void setQtd_novos_ev(Integer qtd_novos_ev) {
        this.qtd_novos_ev = qtd_novos_ev;
    }

    public Integer getQtd_ev_ent() {
        return qtd_ev_ent;
    }

    public void setQtd_ev_ent(Integer qtd_ev_ent) {
        this.qtd_ev_ent = qtd_ev_ent;
    }

    public Integer getQtd_ev_sai() {
        return qtd_ev_sai;
    }

    public void setQtd_ev_sai(Integer qtd_ev_sai) {
        this.qtd_ev_sai = qtd_ev_sai;
    }

    public Integer getQtd_tbl(Integer index) {
        return qtd_tbl[index];
    }

    public void setQtd_tbl(Integer qtd_tbl, Integer index) {
        this.qtd_tbl[index] = qtd_tbl;
    }

    public Integer getQtd_ev(Integer index) {
        return qtd_ev[index];
    }

    public void setQtd_ev(Integer qtd_ev, Integer index) {
        this.qtd_ev[index] = qtd_ev;
    }
}
