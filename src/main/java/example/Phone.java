/*
 * A phone entry whose number is required, so a row with an empty number fails validation.
 */
package example;

import cz.drabevex.mvc.bean.EntryBean;
import cz.drabevex.mvc.validation.Required;

public class Phone extends EntryBean {
    private static final long serialVersionUID = 1L;

    @Required
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
