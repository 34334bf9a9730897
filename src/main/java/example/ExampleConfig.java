/*
 * Builds the example's data in memory when the class loads and exposes it as Spring services: a
 * fixed city list, 260 generated persons, and the phones taken out of those persons. The persons
 * exist before any service is made, so the person and phone services start from the same generated
 * data. Each factory wraps its rows in a MemoryService, which stores copies, so the static lists
 * never change.
 */
package example;

import cz.drabevex.mvc.filters.NazevBean;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.spring.annotations.SpringFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

// Services of the example; service ids are the first-lowercase module + "Service" (Person -> personService).
public class ExampleConfig {
    /**
     * Ids 1 to 15 are fixed and region numbers repeat, so a region filter can return several rows:
     * region 7 gives Příbram, Beroun and Kladno.
     */
    private static final List<City> CITIES = List.of(
            new City(1, "Praha", 1), new City(2, "Brno", 2), new City(3, "Ostrava", 3), new City(4, "Plzeň", 4),
            new City(5, "Pardubice", 5), new City(6, "Přerov", 6), new City(7, "Příbram", 7), new City(8, "Bratislava", 8),
            new City(9, "Břeclav", 2), new City(10, "Broumov", 9), new City(11, "Beroun", 7), new City(12, "Olomouc", 6),
            new City(13, "Opava", 3), new City(14, "Kladno", 7), new City(15, "Chrudim", 5));

    private static final String[] FIRST_NAMES = { "Jan", "Petr", "Pavel", "Tomáš", "Martin", "Jiří", "Josef", "Lukáš", "Jakub", "David" };
    private static final String[] LAST_NAMES = { "Novák", "Svoboda", "Novotný", "Dvořák", "Černý", "Procházka", "Kučera", "Veselý", "Horák", "Němec" };

    /**
     * Declared after CITIES and the name arrays because static initializers run in text order and
     * generatePersons reads them.
     */
    private static final List<Person> PERSONS = generatePersons(260);

    @SpringBean
    PersonFilterService personFilterService;

    @SpringBean
    MemoryFilterInfoService filterInfoService;

    @SpringBean
    SpringSecurityService securityService;

    @SpringFactory
    public MemoryService<NazevBean> cityService() {
        // MemoryService saves each city as a clone, so later changes to its rows leave CITIES
        // untouched.
        return new MemoryService<>(City::new, CITIES);
    }

    @SpringFactory
    public MemoryService<Person> personService() {
        return new MemoryService<>(Person::new, PERSONS);
    }

    @SpringFactory
    public MemoryService<Phone> phoneService() {
        // Phones come from the generated persons, so their masterIds point at existing person ids.
        // toList() gives an unmodifiable list, which the constructor only reads.
        return new MemoryService<>(Phone::new, PERSONS.stream().flatMap(person -> person.getPhones().stream()).toList());
    }

    private static List<Person> generatePersons(int count) {
        // The fixed seed 42 makes every run produce the same persons, phones and numbers.
        Random random = new Random(42);
        List<Person> persons = new ArrayList<>();
        int phoneId = 0;
        for (int id = 1; id <= count; id++) {
            Person person = new Person();
            person.setId(id);
            person.setFirstName(FIRST_NAMES[random.nextInt(FIRST_NAMES.length)]);
            person.setLastName(LAST_NAMES[random.nextInt(LAST_NAMES.length)]);
            // Accents are stripped before lowercasing, so "Jiří.Černý" becomes "jiri.cerny" before
            // the domain is appended.
            person.setEmail(StringUtils.stripAccents(person.getFirstName() + "." + person.getLastName()).toLowerCase() + "@example.cz");
            person.setNewsletter(random.nextBoolean());
            // nextInt(63) gives 0 to 62, so ages run from 18 to 80.
            person.setAge(18 + random.nextInt(63));
            person.setCity(CITIES.get(random.nextInt(CITIES.size())));
            for (Tag tag : Tag.values()) {
                // Each tag is added on its own one-in-four chance, so a person can have none of
                // the tags or all of them.
                if (random.nextInt(4) == 0) {
                    person.getTags().add(tag);
                }
            }
            // Each person gets 0 to 3 phones. poradi numbers them from 1, count stores the total
            // on every phone, and phoneId keeps counting across all persons.
            int phones = random.nextInt(4);
            for (int poradi = 1; poradi <= phones; poradi++) {
                Phone phone = new Phone();
                phone.setId(++phoneId);
                phone.setMasterId(id);
                phone.setPoradi(poradi);
                phone.setCount(phones);
                // The first group is 600 to 799 and the others are 000 to 999, each padded to
                // three digits.
                phone.setNumber(String.format("+420 %03d %03d %03d", 600 + random.nextInt(200), random.nextInt(1000), random.nextInt(1000)));
                person.getPhones().add(phone);
            }
            persons.add(person);
        }
        return persons;
    }
}
