/*
 * Contract for beans shown as one value, exposing that value already formatted as text.
 */
package cz.drabevex.mvc.bean;

public interface SingleValueBean {
    String formattedValue();
}
