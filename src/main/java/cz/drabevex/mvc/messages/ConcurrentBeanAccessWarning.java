/*
 * Warning whose message key takes one argument, the name of the other user accessing the bean.
 */
package cz.drabevex.mvc.messages;

public class ConcurrentBeanAccessWarning extends WarningMessage {
    private static final long serialVersionUID = 1L;

    public ConcurrentBeanAccessWarning(String userName) {
        super("warnings.bean.concurrent.access", userName);
    }
}
