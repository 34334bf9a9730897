package example;

import cz.drabevex.mvc.context.DefaultFilterService;
import cz.drabevex.mvc.filters.NazevBean;
import cz.drabevex.mvc.services.SecurityService;
import cz.drabevex.mvc.spring.annotations.SpringFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

// Services of the example; service ids are the first-lowercase module + "Service" (Person -> personService).
public class ExampleConfig {
    private static final List<City> CITIES = List.of(
            new City(1, "Praha", 1), new City(2, "Brno", 2), new City(3, "Ostrava", 3), new City(4, "Plzeň", 4),
            new City(5, "Pardubice", 5), new City(6, "Přerov", 6), new City(7, "Příbram", 7), new City(8, "Bratislava", 8),
            new City(9, "Břeclav", 2), new City(10, "Broumov", 9), new City(11, "Beroun", 7), new City(12, "Olomouc", 6),
            new City(13, "Opava", 3), new City(14, "Kladno", 7), new City(15, "Chrudim", 5));

    private static final String[][] MEN = {
            { "Jan", "Petr", "Pavel", "Tomáš", "Martin", "Jiří", "Josef", "Lukáš", "Jakub", "David" },
            { "Novák", "Svoboda", "Novotný", "Dvořák", "Černý", "Procházka", "Kučera", "Veselý", "Horák", "Němec" } };
    private static final String[][] WOMEN = {
            { "Jana", "Eva", "Hana", "Anna", "Lenka", "Kateřina", "Lucie", "Petra", "Věra", "Marie" },
            { "Nováková", "Svobodová", "Novotná", "Dvořáková", "Černá", "Procházková", "Kučerová", "Veselá", "Horáková", "Němcová" } };
    private static final String[] PHONE_TYPES = { "mobile", "home", "work" };

    private static final List<Person> PERSONS = generatePersons(260);

    @SpringFactory
    public MemoryService<NazevBean> cityService() {
        MemoryService<NazevBean> service = new MemoryService<>(City::new);
        CITIES.forEach(service::save);
        return service;
    }

    @SpringFactory
    public MemoryService<Person> personService() {
        MemoryService<Person> service = new MemoryService<>(Person::new);
        PERSONS.forEach(service::save);
        return service;
    }

    @SpringFactory
    public MemoryService<Phone> phoneService() {
        MemoryService<Phone> service = new MemoryService<>(Phone::new);
        PERSONS.forEach(person -> person.getPhones().forEach(service::save));
        return service;
    }

    @SpringFactory
    public PersonFilterService personFilterService(DefaultFilterService filterService) {
        return new PersonFilterService(filterService);
    }

    @SpringFactory
    public MemoryFilterInfoService filterInfoService() {
        return new MemoryFilterInfoService();
    }

    @SpringFactory
    public SecurityService securityService() {
        return new SpringSecurityService();
    }

    private static List<Person> generatePersons(int count) {
        Random random = new Random(42);
        List<Person> persons = new ArrayList<>();
        int phoneId = 0;
        for (int id = 1; id <= count; id++) {
            String[][] names = random.nextBoolean() ? MEN : WOMEN;
            Person person = new Person();
            person.setId(id);
            person.setFirstName(names[0][random.nextInt(names[0].length)]);
            person.setLastName(names[1][random.nextInt(names[1].length)]);
            person.setEmail(StringUtils.stripAccents(person.getFirstName() + "." + person.getLastName()).toLowerCase() + "@example.cz");
            person.setNewsletter(random.nextBoolean());
            person.setAge(18 + random.nextInt(63));
            person.setCity(CITIES.get(random.nextInt(CITIES.size())));
            for (Tag tag : Tag.values()) {
                if (random.nextInt(4) == 0) {
                    person.getTags().add(tag);
                }
            }
            int phones = random.nextInt(4);
            for (int poradi = 1; poradi <= phones; poradi++) {
                Phone phone = new Phone();
                phone.setId(++phoneId);
                phone.setMasterId(id);
                phone.setPoradi(poradi);
                phone.setCount(phones);
                phone.setType(PHONE_TYPES[random.nextInt(PHONE_TYPES.length)]);
                phone.setNumber(String.format("+420 %03d %03d %03d", 600 + random.nextInt(200), random.nextInt(1000), random.nextInt(1000)));
                person.getPhones().add(phone);
            }
            persons.add(person);
        }
        return persons;
    }
}
