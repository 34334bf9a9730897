package cz.drabevex.mvc.messages;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Localizes messages through the Spring MessageSource in the current thread's locale. The key
 * doubles as the default text, so a missing entry returns the key instead of throwing.
 */
public class MessagesImpl implements MessageLocalizer {
    @Autowired
    private MessageSource messageSource;

    @Override
    public String localize(Message message) {
        return messageSource.getMessage(message.getKey(), message.getArguments(), message.getKey(), LocaleContextHolder.getLocale());
    }
}
