/*
 * Holds an image size and, for each of ten index slots, a visibility flag and an x and y position,
 * all read and written by an index from 0 to 9. central_id can be set but has no getter.
 */
package ind.tem.temflex.mob.sql;

public class CentralPosSet {
    private Integer id;
    private Integer central_id;
    private Integer img_tam_x;
    private Integer img_tam_y;
    /**
     * The three arrays run in parallel, so slot 3 is described by show_set[3], pos_x_set[3] and
     * pos_y_set[3]; every slot starts null.
     */
    private Boolean[] show_set = new Boolean[10];
    private Integer[] pos_x_set = new Integer[10];
    private Integer[] pos_y_set = new Integer[10];

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Widens the Integer id to long by unboxing it, so calling this before setId throws
     * NullPointerException.
     */
    public long getId() {
        return id;
    }

    public void setCentral_id(Integer central_id) {
        this.central_id = central_id;
    }

    public void setImg_tam_x(Integer img_tam_x) {
        this.img_tam_x = img_tam_x;
    }

    public Integer getImg_tam_x() {
        return img_tam_x;
    }

    public void setImg_tam_y(Integer img_tam_y) {
        this.img_tam_y = img_tam_y;
    }

    public Integer getImg_tam_y() {
        return img_tam_y;
    }

    public Boolean getShow_set(Integer index) {
        return show_set[index];
    }

    public void setShow_set(Boolean show_set, Integer index) {
        this.show_set[index] = show_set;
    }

    public Integer getPos_x_set(Integer index) {
        return pos_x_set[index];
    }

    public void setPos_x_set(Integer pos_x_set, Integer index) {
        this.pos_x_set[index] = pos_x_set;
    }

    public Integer getPos_y_set(Integer index) {
        return pos_y_set[index];
    }

    public void setPos_y_set(Integer pos_y_set, Integer index) {
        this.pos_y_set[index] = pos_y_set;
    }
}
