/*
 * The example's main editable bean: personal fields, a chosen city, lists of visited cities, tags
 * and phones, and an uploaded photo. Its annotations drive the metadata validators: lastName is
 * always required, and email is required only while newsletter is true. Being a Bean makes it
 * Serializable, which MemoryService relies on to clone it.
 */
package example;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.filters.NazevBean;
import cz.drabevex.mvc.validation.Required;
import cz.drabevex.mvc.validation.RequiredIf;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public class Person extends Bean {
    private static final long serialVersionUID = 1L;

    private String firstName;
    /**
     * Checked both when the field is submitted and when the whole bean is validated.
     * LastNameCallback also capitalizes it once it is set.
     */
    @Required
    private String lastName;
    /**
     * String.valueOf(true) is "true", so email is required exactly while newsletter is true. With
     * newsletter false a blank email passes.
     */
    @RequiredIf(property = "newsletter", value = "true")
    private String email;
    /**
     * Being primitive, the RequiredIf comparison always sees "true" or "false", never "null".
     */
    private boolean newsletter;
    private Integer age;
    /**
     * Typed as NazevBean so a City from cityService fits. PersonBeanContext replaces the submitted
     * value with the stored city.
     */
    private NazevBean city;
    /**
     * The lists start empty rather than null, so generators and forms can add to them directly.
     */
    private List<NazevBean> visitedCities = new ArrayList<>();
    private List<Tag> tags = new ArrayList<>();
    private List<Phone> phones = new ArrayList<>();
    private Phone phonesTemplate = new Phone();
    private MultipartFile photo;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public NazevBean getCity() {
        return city;
    }

    public void setCity(NazevBean city) {
        this.city = city;
    }

    public List<NazevBean> getVisitedCities() {
        return visitedCities;
    }

    public void setVisitedCities(List<NazevBean> visitedCities) {
        this.visitedCities = visitedCities;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public Phone getPhonesTemplate() {
        return phonesTemplate;
    }

    public void setPhonesTemplate(Phone phonesTemplate) {
        this.phonesTemplate = phonesTemplate;
    }

    public MultipartFile getPhoto() {
        return photo;
    }

    public void setPhoto(MultipartFile photo) {
        this.photo = photo;
    }
}
