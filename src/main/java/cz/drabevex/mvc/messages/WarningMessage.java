/*
 * Message of type warning and base of the concrete warnings; Messages never counts it as an error.
 */
package cz.drabevex.mvc.messages;

public class WarningMessage extends Message {
    private static final long serialVersionUID = 1L;

    public WarningMessage(String key, Object... arguments) {
        super(key, arguments);
    }

    @Override
    public String getType() {
        return "warning";
    }
}
