/*
 * Row bean of a master: masterId links it to the master, and poradi is compared with 1 and with
 * count, which is the master's row total, to tell the first and last rows.
 */
package cz.drabevex.mvc.bean;

/** One row of a master bean; count (the master's rows) is set by its service. */
public abstract class EntryBean extends Bean {
    private static final long serialVersionUID = 1L;
    private Integer masterId;
    private Integer poradi;
    private int count;

    public Integer getMasterId() {
        return masterId;
    }

    public void setMasterId(Integer masterId) {
        this.masterId = masterId;
    }

    public Integer getPoradi() {
        return poradi;
    }

    public void setPoradi(Integer poradi) {
        this.poradi = poradi;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isFirst() {
        return poradi != null && poradi == 1;
    }

    public boolean isLast() {
        // poradi is unboxed for the comparison; while count is left at 0, a row is last only if
        // poradi is 0.
        return poradi != null && poradi == count;
    }
}
