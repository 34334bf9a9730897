/*
 * Exercises the city autocomplete of the person form. It covers matching by typed text, a shared
 * list of recent choices put first for every user, queries given as JSON with extra parameters,
 * and label escaping.
 */
package cz.drabevex.mvc.context;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cz.drabevex.mvc.WebApp;
import cz.drabevex.mvc.WebApp.Browser;
import cz.drabevex.mvc.context.AutocompleteValues.*;

class AutocompleteValuesTest {
    Browser open(String user) throws Exception {
        Browser b = new Browser(user);
        b.open("/person.form");
        b.call("PersonBeanContext", "loadBean", "string:");
        return b;
    }

    String cityIds(Browser b, String query) throws Exception {
        // Keeps only the ids: every run of non-digits becomes one space, so data holding values 2
        // and 3 gives "2 3".
        return WebApp.json(b.call("PersonBeanContext", "city", "string:" + query)).get("data").toString().replaceAll("\\D+", " ").trim();
    }

    @Test
    void typingListsMatchingCities() throws Exception {
        assertTrue(open("user").call("PersonBeanContext", "city", "string:Pr").contains("\"{\\\"value\\\":\\\"1\\\",\\\"label\\\":\\\"Praha\\\"}\""));
    }

    @Test
    void recentChoicesComeFirstForAll() throws Exception {
        Browser user = open("user");
        for (String id : "7 4 5 2 1 3 2".split(" ")) user.call("PersonBeanContext", "setProperty", "string:city", "string:{id:" + id + "}");
        // Newest first and without repeats, the choices are 2 3 1 5 4 7; the reply holds the first
        // five, also for another user.
        assertEquals("2 3 1 5 4", cityIds(open("admin"), ""));
        assertEquals("2 3 1 5 4", cityIds(user, "Pr"));
        List<?> recent = (List<?>) WebApp.servletContext().getAttribute(AutocompleteValues.KEY_PREFIX + "city");
        List<?> seen = List.copyOf(recent);
        user.call("PersonBeanContext", "setProperty", "string:city", "string:{id:6}");
        // The object stored in the servlet context must still equal the copy taken before choosing
        // 6.
        assertEquals(seen, recent);
    }

    @Test
    void jsonQueryFiltersByParameter() throws Exception {
        Browser b = open("user");
        assertEquals((cityIds(b, "") + " 10").trim(), cityIds(b, "{query:'Br',paramNames:'region',paramValues:'9'}"));
    }

    @Test
    void queriesParseAndLabelsAreEscaped() {
        ChoicesQuery q = new ChoicesQuery("{query:' Br ',paramNames:'a, b,c',paramValues:'1,2'}");
        // The query is trimmed, and names are split at commas with spaces removed; c has no value
        // and is left out.
        assertEquals("Br{a=1, b=2}", q.query + q.parameters);
        assertFalse(new ChoicesQuery(" ").hasQuery());
        ChoiceLabel label = new ChoiceLabel();
        label.setLabelText("\"\\");
        assertEquals("{\"value\":\"\",\"label\":\"\\\"\\\\\"}", AutocompleteValues.JSON_TRANSFORMER.apply(label));
    }
}
