/*
 * Drives PersonBeanContext and PhoneBeanContext through DWR calls from a logged-in browser. It
 * checks loading, saving, validation, events, entry lists and walking between phones of one
 * person. Helpers turn a method name and short params into a call, then read back its data as JSON
 * text or its first message as key plus property.
 */
package cz.drabevex.mvc.context;

import static cz.drabevex.mvc.WebApp.json;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import cz.drabevex.mvc.WebApp.Browser;
import java.util.*;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class AbstractBeanContextTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with a fresh browser and
	 * session.
	 */
	Browser b = new Browser("user");
	/**
	 * The remote script the helpers call; the phone test switches it to PhoneBeanContext.
	 */
	String s = "PersonBeanContext";

	// untyped params are strings
	JsonNode c(String m, String... p) throws Exception {
		// Rewrites the array in place: "lastName" becomes "string:lastName", while "number:0" or
		// "null:null" are kept. A bare value containing ':' must therefore be prefixed by the
		// caller.
		for (int i = 0; i < p.length; i++) p[i] = p[i].contains(":") ? p[i] : "string:" + p[i];
		return json(b.call(s, m, p));
	}

	String d(String p) throws Exception {
		// The data as JSON text, so strings stay quoted ("\"A\"") and an empty id reads "null".
		return c("getProperty", p).get("data").toString();
	}

	String k(String m, String... p) throws Exception {
		JsonNode r = c(m, p).at("/messages/0");
		// Joins the key and property of the first message, e.g. "errors.required" and "lastName"
		// give "errors.requiredlastName". With no message both parts are empty and the result is
		// "".
		return r.path("key").asText() + r.path("property").asText();
	}

	@Test
	void formOpensAndTheFirstCallActivatesTheTab() throws Exception {
		b.open("/person.form?personId=2&_tab=x");
		assertTrue(b.call(s, "getProperty", "string:id").contains("$View('tab:x').activate()"));
		assertEquals("2", d("id"));
		b.open("/person.form");
		assertEquals("null", d("id"));
	}

	@Test
	void actionsSaveCopyDeleteLocalized() throws Exception {
		b.open("/person.form?lang=cs");
		c("setProperty", "lastName", "a");
		JsonNode r = c("saveBean", "save");
		assertEquals("Záznam byl uložen.", r.at("/messages/0/text").asText());
		String id = r.at("/bean/id").asText();
		assertTrue(c("copyBean").at("/bean/id").isNull());
		c("loadBean", id);
		// The stored last name is "A", though "a" was set.
		assertEquals("\"A\"", d("lastName"));
		assertEquals("message.bean.deleted", k("deleteBean"));
		assertEquals("warnings.bean.not.found", k("loadBean", id));
		c("createBean");
		assertEquals("errors.requiredlastName", k("invokeAction", "save", "null:null"));
		assertEquals("null", d("id"));
	}

	@Test
	void onlyRemoteMethodsAreCalledFromThePage() throws Exception {
		b.open("/person.form?personId=6");
		c("setProperty", "firstName", "zz");
		// invokeSaveMethod is refused as a remote call; reloading then shows that the unsaved
		// firstName was not kept.
		assertTrue(b.call(s, "invokeSaveMethod").contains("handleException"));
		c("loadBean", "6");
		assertNotEquals("\"zz\"", d("firstName"));
		c("setProperty", "firstName", "zz");
		assertEquals("message.bean.saved", k("saveBean", "save"));
	}

	@Test
	void propertiesValidateCallBackAndPostEvents() throws Exception {
		List<String> events = new ArrayList<>();
		// The filter records the logger's messages and returns true, so they are still logged.
		// Only the valid change of lastName posts an event.
		Logger.getLogger("example.PersonEventLogger").setFilter(r -> events.add(r.getMessage()));
		b.open("/person.form?personId=5");
		assertEquals("errors.requiredlastName", k("setProperty", "lastName", ""));
		assertNotEquals("\"\"", d("lastName"));
		assertEquals("X", c("setProperty", "lastName", "x").at("/bean/lastName").asText());
		assertEquals(List.of("person.lastName = x"), events);
		c("setProperty", "newsletter", "true");
		assertEquals("errors.requiredemail", k("setProperty", "email", ""));
		assertEquals("", k("setProperty", "newsletter", "false"));
		assertEquals("errors.conversionage", k("setProperty", "age", "abc"));
		assertTrue(b.call(s, "setProperty", "string:nope", "string:1").contains("handleException"));
		assertTrue(b.call(s, "invokeAction", "string:nope", "null:null").contains("Unknown action: nope"));
		assertEquals("5", d("id"));
	}

	@Test
	void listsOfTheBean() throws Exception {
		b.open("/person.form");
		c("addEnumEntryRow", "tags", "VIP");
		c("setEnumListProperty", "tags", "Array:[reference:c0-e1]\nc0-e1=string:WORK");
		assertEquals("[\"WORK\"]", d("tags"));
		c("addEntryRow", "phones");
		c("deleteEntryRow", "phones", "number:0");
		assertEquals("errors.requiredphonesTemplate.number", k("addEntryTableRow", "phones", "number:-1"));
		c("setProperty", "phonesTemplate.number", "1");
		// -1 adds a new row from the template. The empty number fails validation first; then, with
		// number 1, the row gets poradi 1.
		assertEquals(1, c("addEntryTableRow", "phones", "number:-1").at("/data/0/poradi").asInt());
		assertEquals("\"1\"", c("populateEntryTableRow", "phones", "number:0").at("/data/number").toString());
		assertTrue(c("clearEntryTableForm", "phones").at("/data/number").isNull());
		for (String id : "3 3 4".split(" ")) c("addBeanTableRow", "visitedCities", "City", id);
		assertEquals("Plzeň", c("getProperty", "visitedCities").at("/data/1/nazev").asText());
	}

	@Test
	void phonesWalkAndWarnTheParentPage() throws Exception {
		b.open("/phone.form?phoneId=12&PersonId=10");
		Browser p = b.tab();
		p.open("/person.form?personId=10");
		p.call(s, "loadBean", "string:10");
		s = "PhoneBeanContext";
		String w = "" + c("loadBean", "12").at("/bean/poradi");
		for (String m : "Prev Prev Next Next Next".split(" ")) w += c("load" + m + "Bean").at("/bean/poradi");
		// Loading 12 gives poradi 2. Prev goes to 1 and stays there, and Next climbs to 3 and
		// stays, so the walk stops at both ends.
		assertEquals("211233", w);
		c("setRender", "number:0");
		c("saveBean", "save");
		assertFalse(p.call("PersonBeanContext", "getProperty", "string:id").contains("simultaneous"));
		c("saveBean", "save");
		assertTrue(p.call("PersonBeanContext", "getProperty", "string:id").contains("warnings.bean.simultaneous.modification"));
	}
}
