/*
 * Mutable, ordered collection of messages gathered while handling a request, with queries by
 * message type and by bound property. Field messages are PropertyBindError entries tied to one
 * property; all others count as non-field messages. format returns localized copies and leaves the
 * collected messages untouched.
 */
package cz.drabevex.mvc.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Messages implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Message> list = new ArrayList<Message>();

    public static Messages getInstance() {
        return new Messages();
    }

    public Messages add(Message message) {
        list.add(message);
        return this;
    }

    public Messages add(Messages messages) {
        if (messages != null) {
            list.addAll(messages.list);
        }
        return this;
    }

    /**
     * Keeps only property bind errors and drops general errors, warnings and infos.
     */
    public void removeNonFieldMessages() {
        list.removeIf(m -> !(m instanceof PropertyBindError));
    }

    /**
     * property is dereferenced only for PropertyBindError entries, so a null property fails only
     * when such an entry exists.
     */
    public void removeFieldMessages(String property) {
        list.removeIf(m -> isFieldMessage(m, property));
    }

    public boolean hasFieldErrors(String property) {
        return list.stream().anyMatch(m -> isFieldMessage(m, property));
    }

    public boolean hasErrors() {
        return list.stream().anyMatch(m -> m instanceof ErrorMessage);
    }

    public boolean hasMessages() {
        return !list.isEmpty();
    }

    /**
     * Returns the live list, not a copy: changes made through it change this collection.
     */
    public List<Message> getList() {
        return list;
    }

    public List<Message> getErrors() {
        List<Message> errors = new ArrayList<Message>();
        for (Message m : list) {
            if (m instanceof ErrorMessage) {
                errors.add(m);
            }
        }
        return errors;
    }

    public void clear() {
        list.clear();
    }

    // Copies with localized texts (key when there is no localizer), as sent to the client.
    public List<Message> format(MessageLocalizer localizer) {
        List<Message> formatted = new ArrayList<Message>(list.size());
        for (Message m : list) {
            // Because each message is copied, format can run again with another localizer and get
            // fresh texts.
            Message copy = m.copy();
            copy.setText(localizer != null ? localizer.localize(m) : m.getKey());
            formatted.add(copy);
        }
        return formatted;
    }

    private static boolean isFieldMessage(Message m, String property) {
        return m instanceof PropertyBindError && property.equals(((PropertyBindError) m).getProperty());
    }
}
