/*
 * Tests what other sessions see of a bean open in a form. Another HTTP session gets it read-only
 * and is told who edits it, while tabs sharing a session edit it too. The rule covers parent and
 * child forms, and a save warns only the pages of that bean.
 */
package cz.drabevex.mvc.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cz.drabevex.mvc.WebApp.Browser;

class BeanContextTest {

    static String person(Browser b, int id) throws Exception {
        b.open("/person.form?personId=" + id);
        // Returns the reply text, where render:0 marks a read-only form and render:1 an editable
        // one.
        return b.call("PersonBeanContext", "loadBean", "string:" + id);
    }

    static String phone(Browser b, int id, int personId) throws Exception {
        b.open("/phone.form?phoneId=" + id + "&PersonId=" + personId);
        return b.call("PhoneBeanContext", "loadBean", "string:" + id);
    }

    @Test
    void otherSessionGetsTheBeanReadOnlyNamingTheEditorTabsOfOneSessionDoNot() throws Exception {
        Browser a = new Browser("admin");
        person(a, 243);
        String b = person(new Browser("user"), 243);
        assertTrue(b.contains("render:0") && b.contains("edited by user admin"), b);
        assertTrue(person(new Browser("admin"), 243).contains("render:0"));
        // Being read by others sends no message to the editing browser.
        assertFalse(a.poll().contains("showMessages"));
        assertTrue(person(a.tab(), 243).contains("render:1"));
        assertTrue(person(a, 243).contains("render:1"));
    }

    @Test
    void parentAndChildFormsOfTheBeanAreReadOnlyInOtherSessions() throws Exception {
        phone(new Browser("admin"), 355, 241);
        // Phone 355, open under person 241, makes person 241 read-only for another session.
        assertTrue(person(new Browser("user"), 241).contains("render:0"));
        person(new Browser("admin"), 242);
        Browser b = new Browser("user");
        assertTrue(phone(b, 358, 242).contains("render:0"));
        // Person 244 is not opened in this test, so its phone 363 stays editable.
        assertTrue(phone(b, 363, 244).contains("render:1"));
    }

    @Test
    void savingWarnsTheOpenParentAndChildPagesOfTheBeanOnly() throws Exception {
        Browser person = new Browser("admin");
        person(person, 251);
        Browser phone = person.tab();
        phone(phone, 368, 251);
        Browser other = new Browser("user"), otherPhone = new Browser("user");
        person(other, 249);
        phone(otherPhone, 367, 250);
        phone.call("PhoneBeanContext", "saveBean", "string:save");
        person.call("PersonBeanContext", "saveBean", "string:save");
        for (Browser b : new Browser[] { person, phone, other, otherPhone }) {
            // Only the pages of person 251 and its phone get the message; the pages for persons
            // 249 and 250 do not.
            assertEquals(b == person || b == phone, b.poll().contains("changed by another user"));
        }
    }
}
