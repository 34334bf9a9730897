/*
 * Contract for beans that can report whether they hold any content.
 */
package cz.drabevex.mvc.bean.core;

public interface SimpleBean {
    boolean notEmpty();
}
