/*
 * Contract for beans identified by an Integer id.
 */
package cz.drabevex.mvc.bean.core;

public interface BeanWithId {
    Integer getId();
}
