/*
 * Serializable bean keyed by an Integer id; its emptiness depends on the id alone, through
 * NumberUtils.isZero, and no other field is consulted.
 */
package cz.drabevex.mvc.bean;

import cz.drabevex.mvc.bean.core.BeanWithId;
import cz.drabevex.mvc.util.NumberUtils;

public class Bean extends BaseSimpleBean implements BeanWithId {
    private static final long serialVersionUID = 1L;
    private Integer id;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public boolean empty() {
        return NumberUtils.isZero(getId());
    }
}
