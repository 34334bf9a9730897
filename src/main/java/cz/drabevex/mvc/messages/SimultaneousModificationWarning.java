/*
 * Fixed-key warning with no arguments; its warning type is inherited.
 */
package cz.drabevex.mvc.messages;

public class SimultaneousModificationWarning extends WarningMessage {
    private static final long serialVersionUID = 1L;

    public SimultaneousModificationWarning() {
        super("warnings.bean.simultaneous.modification");
    }
}
