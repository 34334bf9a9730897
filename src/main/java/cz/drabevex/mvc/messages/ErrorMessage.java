/*
 * Message of type error; Messages.hasErrors and getErrors select exactly these and their
 * subclasses.
 */
package cz.drabevex.mvc.messages;

public class ErrorMessage extends Message {
    private static final long serialVersionUID = 1L;

    public ErrorMessage(String key, Object... arguments) {
        super(key, arguments);
    }

    @Override
    public String getType() {
        return "error";
    }
}
