/*
 * Error bound to one form property; Messages treats these as field messages and matches them by
 * exact property name.
 */
package cz.drabevex.mvc.messages;

public class PropertyBindError extends ErrorMessage {
    private static final long serialVersionUID = 1L;

    private final String property;

    public PropertyBindError(String property, String key, Object... arguments) {
        super(key, arguments);
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
