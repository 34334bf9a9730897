/*
 * Message of type success; it is not an ErrorMessage, so hasErrors ignores it.
 */
package cz.drabevex.mvc.messages;

public class SuccessMessage extends Message {
    private static final long serialVersionUID = 1L;

    public SuccessMessage(String key, Object... arguments) {
        super(key, arguments);
    }

    @Override
    public String getType() {
        return "success";
    }
}
