/*
 * An id/name pair that also serves as an EnumLabel, with the id as the label value and the name as
 * the label text. The constructors copy another bean, convert any EnumLabel, or take the id either
 * as an Integer or as text.
 */
package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.enums.EnumLabel;

import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter = MVCBeanConverter.class)
public class NazevBean extends Bean implements EnumLabel {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String nazev;

    public NazevBean() {

    }

    public NazevBean(NazevBean nb) {
        this.id = nb.id;
        this.nazev = nb.nazev;
    }

    /**
     * The label value must be a decimal integer string, or Integer.valueOf throws
     * NumberFormatException.
     */
    public NazevBean(EnumLabel enumLabel) {
        this.id = Integer.valueOf(enumLabel.getLabelValue());
        this.nazev = enumLabel.getLabelText();
    }

    public NazevBean(Integer id, String nazev) {
        this.id = id;
        this.nazev = nazev;
    }

    /**
     * A blank id leaves the id null, and a non-blank id must parse as an integer.
     */
    public NazevBean(String id, String nazev) {
        if (StringUtils.isNotBlank(id))
            this.id = Integer.valueOf(id);
        else
            this.id = null;
        this.nazev = nazev;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getNazev() {
        return nazev;
    }

    public void setNazev(String nazev) {
        this.nazev = nazev;
    }

    /**
     * Both label getters return null unless the inherited notEmpty() holds.
     */
    @Override
    public String getLabelText() {
        return (notEmpty() ? nazev : null);
    }

    public void setLabelText(String nazev) {
        this.nazev = nazev;
    }

    @Override
    public String getLabelValue() {
        return (notEmpty() ? id.toString() : null);
    }

    public void setLabelValue(String value) {
        this.id = Integer.valueOf(value);
    }
}
