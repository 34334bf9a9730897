/*
 * A NazevBean with a region number. ExampleConfig builds its fixed city list from these and serves
 * them through a NazevBean-typed service.
 */
package example;

import cz.drabevex.mvc.filters.NazevBean;

// a city row of cityService; region is what the autocomplete's `region` parameter filters by
public class City extends NazevBean {
    private static final long serialVersionUID = 1L;

    private Integer region;

    public City() {
    }

    public City(Integer id, String nazev, Integer region) {
        super(id, nazev);
        this.region = region;
    }

    public Integer getRegion() {
        return region;
    }

    public void setRegion(Integer region) {
        this.region = region;
    }
}
