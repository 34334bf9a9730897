/*
 * Tests the person list through PersonListContext. It covers paging, deletes made in another
 * session, Czech-collated sorting and the search syntax. It also covers filters built in the
 * filter form, saved and reopened by id, and the popup and cancel paths.
 */
package cz.drabevex.mvc.context;

import static cz.drabevex.mvc.WebApp.json;
import static org.junit.jupiter.api.Assertions.*;

import java.text.Collator;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import cz.drabevex.mvc.WebApp.Browser;
import example.PersonFilter;

class ListContextTest {

    static JsonNode call(Browser b, String method, String... params) throws Exception {
        return json(b.call("PersonListContext", method, params)).get("data");
    }

    static int total(JsonNode d) {
        return d.at("/pageInfo/totalRows").asInt();
    }

    static JsonNode find(Browser b, String query, String property) throws Exception {
        // The property list goes as an Array whose element c0-e0 rides on an extra line of the
        // param. An empty property leaves the field named in the query to decide.
        return call(b, "filterList", "string:" + query, "Array:[reference:c0-e0]\nc0-e0=string:" + property);
    }

    @Test
    void pagesAndDeletesOnPage3() throws Exception {
        Browser b = new Browser("user"), o = new Browser("user");
        b.open("/person.list");
        var d = call(b, "showPage", "number:0");
        int all = total(d);
        // The first page has 40 rows, cacheSize 5 and more rows to come.
        assertEquals("40 5 true", d.get("rows").size() + " " + d.at("/pageInfo/cacheSize") + " " + d.at("/pageInfo/hasMore"));
        o.open("/person.list");
        call(o, "showPage", "number:2");
        // o deletes row 85 from page 2. Its own total drops by one, while b, showing page 4 in its
        // own session, still counts all.
        String reply = o.call("PersonListContext", "deleteRow", "number:85");
        assertTrue(reply.contains("The record was deleted."));
        assertEquals(all - 1, total(json(reply).get("data")));
        assertEquals(all, total(call(b, "showPage", "number:4")));
        d = call(b, "showPage", "number:6");
        // Pages 0 to 5 hold 240 rows, so after the delete page 6 has (all - 1) - 240 = all - 241
        // rows.
        assertEquals(all - 241, d.get("rows").size());
        // Page 7 lies past the end and comes back as the last page, 6.
        assertEquals(6, call(b, "showPage", "number:7").at("/pageInfo/page").asInt());
    }

    @Test
    void sorts() throws Exception {
        Browser b = new Browser("user");
        b.open("/person.list?Person_column=name&Person_direction=desc");
        // The URL's column and direction set the first sort, name descending, which is checked on
        // lastName.
        assertSorted(call(b, "showPage", "number:0"), "/lastName", -1);
        assertSorted(call(b, "sortList", "string:lastName", "string:asc"), "/lastName", 1);
    }

    static void assertSorted(JsonNode d, String property, int sign) {
        Collator czech = Collator.getInstance(new Locale("cs"));
        JsonNode rows = d.get("rows");
        // A sign of -1 flips the comparison, so descending order passes when each row sorts after
        // or level with the next.
        for (int i = 1; i < rows.size(); i++)
            assertTrue(sign * czech.compare(rows.get(i - 1).at(property).asText(), rows.get(i).at(property).asText()) <= 0);
    }

    @Test
    void searches() throws Exception {
        Browser b = new Browser("user");
        b.open("/person.list");
        // '|' gives alternatives and '*' a wildcard, so a row's last name is either the exact one
        // or contains "ák".
        for (JsonNode p : find(b, "Veselá|*ák", "lastName").get("rows"))
            assertTrue(p.get("lastName").asText().matches("Veselá|.*ák.*"));
        assertTrue(total(find(b, "name:Nov", "")) > 0);
        for (JsonNode p : find(b, "name:Nov", "").get("rows"))
            assertTrue(p.get("lastName").asText().startsWith("Nov") || p.get("firstName").asText().startsWith("Nov"));
        for (JsonNode p : find(b, "name:Jan Nov", "").get("rows"))
            assertTrue((p.get("firstName").asText() + p.get("lastName").asText()).matches("Jan.*Nov.*"));
        // %2B is the encoded '+', so the property searched is firstName+lastName.
        assertEquals("jan.novak@example.cz", find(b, "Jan Novák", "firstName%2BlastName").at("/rows/0/email").asText());
        assertEquals(0, total(find(b, "email=jan.novak", "")));
        // email= needs the whole value, while email: needs only a prefix.
        assertTrue(total(find(b, "email:jan.novak", "")) > 0);
    }

    @Test
    void filtersByFormAndByName() throws Exception {
        Browser b = new Browser("user"), c = new Browser("user");
        b.open("/personFilter.form");
        b.call("PersonFilterBeanContext", "setProperty", "string:city", "string:{id:3,labelValue:3,labelText:'Ostrava'}");
        b.open("/personFilter.form");
        // Reopening the form and choosing city 5 replaces city 3, so the submitted filter keeps
        // only rows of city 5.
        b.call("PersonFilterBeanContext", "setProperty", "string:city", "string:{id:5,labelValue:5,labelText:'Pardubice'}");
        b.open("/person.list?submit=1");
        var d = call(b, "submitFilter");
        for (JsonNode p : d.get("rows"))
            assertEquals(5, p.at("/city/id").asInt());
        find(b, "Nov", "lastName");
        call(b, "saveFilter", "string:p");
        b.open("/personFilter.form");
        // The filter form's loadBean returns the saved filter "p", whose id another browser then
        // opens by URL.
        var f = json(b.call("PersonFilterBeanContext", "loadBean", "string:")).at("/bean/id");
        c.open("/person.list?personFilterId=" + f);
        assertEquals(total(d), total(call(c, "showPage", "number:0")));
        int all = total(call(c, "deleteFilter", "number:" + f));
        // Once the filter is deleted, loading its id gives the unfiltered total.
        assertEquals(all, total(call(c, "loadSavedFilter", "number:" + f)));
        b.open("/person.list?layout=popupList");
        assertEquals(all, total(call(b, "showPage", "number:0")));
        b.open("/person.list?cancel=1");
        assertFalse(call(b, "cancelFilter").get("activeFilter").asBoolean());
        c.open("/city.list");
        assertEquals(15, json(c.call("CityListContext", "showPage", "number:0")).at("/data/rows").size());
    }

    @Test
    void parsesAnEnumLabel() {
        PersonFilter f = new PersonFilter();
        assertTrue(f.parse(new String[] { "city", "5", "Pardubice" }));
        assertEquals("5 Pardubice", f.getCity().getId() + " " + f.getCity().getLabelText());
    }
}
