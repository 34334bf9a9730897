/*
 * Base of the serializable simple beans: each subclass decides what empty means, and notEmpty
 * always returns its negation.
 */
package cz.drabevex.mvc.bean;

import cz.drabevex.mvc.bean.core.SimpleBean;

import java.io.Serializable;

public abstract class BaseSimpleBean implements SimpleBean, Serializable {
    private static final long serialVersionUID = 1L;

    public abstract boolean empty();

    @Override
    public boolean notEmpty() {
        return !empty();
    }
}
