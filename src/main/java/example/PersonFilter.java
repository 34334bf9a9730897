package example;

import cz.drabevex.mvc.bean.GenericExampleBean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.filters.GenericListFilter;
import cz.drabevex.mvc.filters.NazevBean;

import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter = MVCBeanConverter.class)
public class PersonFilter extends GenericListFilter {
    private static final long serialVersionUID = 1L;

    private NazevBean city;
    private Boolean newsletter;

    @Override
    public void fillExampleBean(GenericExampleBean example) {
        if (city != null && city.notEmpty()) {
            example.createRequiredCriteria("city.id", city.getId());
        }
        if (newsletter != null) {
            example.createRequiredCriteria("newsletter", newsletter);
        }
        super.fillExampleBean(example);
    }

    public NazevBean getCity() {
        return city;
    }

    public void setCity(NazevBean city) {
        this.city = city;
    }

    public Boolean getNewsletter() {
        return newsletter;
    }

    public void setNewsletter(Boolean newsletter) {
        this.newsletter = newsletter;
    }
}
