/*
 * Serializable pair of a stored value and its displayed text, for enum-like labels.
 */
package cz.drabevex.mvc.enums;

import java.io.Serializable;

public interface EnumLabel extends Serializable {
    String getLabelValue();

    String getLabelText();
}
