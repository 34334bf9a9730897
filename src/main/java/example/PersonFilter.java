/*
 * Adds a city condition to the person list filter. When a city is chosen, the example bean must
 * match its id on city.id before the inherited criteria are added.
 */
package example;

import cz.drabevex.mvc.bean.GenericExampleBean;
import cz.drabevex.mvc.filters.GenericListFilter;
import cz.drabevex.mvc.filters.NazevBean;

public class PersonFilter extends GenericListFilter {
    private static final long serialVersionUID = 1L;

    private NazevBean city;

    @Override
    public void fillExampleBean(GenericExampleBean example) {
        // A null city, or one whose notEmpty() is false, adds no condition, so the list is not
        // narrowed by city.
        if (city != null && city.notEmpty()) {
            example.createRequiredCriteria("city.id", city.getId());
        }
        super.fillExampleBean(example);
    }

    public NazevBean getCity() {
        return city;
    }

    public void setCity(NazevBean city) {
        this.city = city;
    }
}
