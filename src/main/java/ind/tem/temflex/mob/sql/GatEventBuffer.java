/*
 * Holds one row of the gateventbuffer table defined in MySQLiteHelper as a plain mutable bean,
 * with one field per column and a getter and setter for each. It does no validation or conversion
 * of its own.
 */
package ind.tem.temflex.mob.sql;

public class GatEventBuffer {
    /**
     * Primitive, so it reads as 0 until set, whereas the Integer fields below start null and can
     * carry a SQL NULL column value.
     */
    private long id;
    private String imei, ns;
    private Integer user_id, user_mobile_id, evento_id, evento_tipo, cod_usr_set, cod_rf, seq_id, ct_try;
    /**
     * Kept as text rather than parsed dates. date_reg's column default is SQLite's
     * datetime('now','localtime'), which yields local time in the form YYYY-MM-DD HH:MM:SS, while
     * date_event has no default.
     */
    private String date_reg, date_event;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getUser_mobile_id() {
        return user_mobile_id;
    }

    public void setUser_mobile_id(Integer user_mobile_id) {
        this.user_mobile_id = user_mobile_id;
    }

    public Integer getEvento_id() {
        return evento_id;
    }

    public void setEvento_id(Integer evento_id) {
        this.evento_id = evento_id;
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

    public Integer getCod_rf() {
        return cod_rf;
    }

    public void setCod_rf(Integer cod_rf) {
        this.cod_rf = cod_rf;
    }

    public Integer getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(Integer seq_id) {
        this.seq_id = seq_id;
    }

    public Integer getCt_try() {
        return ct_try;
    }

    public void setCt_try(Integer ct_try) {
        this.ct_try = ct_try;
    }

    public String getDate_reg() {
        return date_reg;
    }

    public void setDate_reg(String date_reg) {
        this.date_reg = date_reg;
    }

    public String getDate_event() {
        return date_event;
    }

    public void setDate_event(String date_event) {
        this.date_event = date_event;
    }


}
