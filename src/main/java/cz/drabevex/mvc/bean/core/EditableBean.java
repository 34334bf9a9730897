/*
 * Contract for beans that can be marked as touched and unmarked again.
 */
package cz.drabevex.mvc.bean.core;

public interface EditableBean {
    void touch();

    void untouch();
}
