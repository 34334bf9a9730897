/*
 * Localizable user message made of a key, its arguments and a text filled in later. Its type
 * string is info unless a subclass overrides it.
 */
package cz.drabevex.mvc.messages;

import java.io.Serializable;

public class Message implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final Object[] arguments;
    private String text;

    public Message(String key, Object... arguments) {
        this.key = key;
        this.arguments = arguments;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return "info";
    }

    /**
     * Shallow copy through Object.clone, so key and argument array are shared. The exception
     * cannot occur, because the class implements Cloneable.
     */
    Message copy() {
        try {
            return (Message) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
