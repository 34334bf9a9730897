/*
 * Integration tests that drive a running web app over HTTP through Browser instances and check
 * caching headers, static document serving, locale-dependent login errors, role-based access to
 * the Config page and the DWR index. Each Browser is built with a user name, or with null for the
 * unauthenticated requests the tests expect. Tests that depend on session state, such as the
 * locale or the CSRF token, reuse one Browser so its later requests share that state.
 */
package cz.drabevex.mvc.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import cz.drabevex.mvc.WebApp.Browser;

class ContainerStartUpTest {

    @Test
    void styleFilesAreCachedForAYearWithoutCacheControlAndPagesAreNotStored() throws Exception {
        // Dynamic pages must forbid storage, while the static assets checked below must carry only
        // a far-future Expires header.
        assertEquals("no-store", new Browser("user").get("/person.list").headers().firstValue("Cache-Control").orElse(null));
        for (String path : new String[] { "/css/mvc.css", "/js/mvc.js", "/favicon.ico" }) {
            HttpResponse<String> r = new Browser(null).get(path);
            assertEquals(200, r.statusCode(), path);
            ZonedDateTime expires = ZonedDateTime.parse(r.headers().firstValue("Expires").orElseThrow(), DateTimeFormatter.RFC_1123_DATE_TIME);
            // Checking 364 rather than 365 days leaves slack for clock drift and for second
            // rounding in the RFC 1123 date.
            assertTrue(expires.isAfter(ZonedDateTime.now().plusDays(364)), path);
            assertFalse(r.headers().firstValue("Cache-Control").isPresent(), path);
        }
    }

    @Test
    void documentsAreServedAndPdfIsAnAttachment() throws Exception {
        Browser anonymous = new Browser(null);
        // Only the PDF is forced to download, and the HTML documents in the loop below must render
        // inline.
        assertEquals("attachment", anonymous.get("/doc/guide.pdf").headers().firstValue("Content-Disposition").orElse(null));
        for (String path : new String[] { "/doc/guide.html", "/index.html" }) {
            HttpResponse<String> r = anonymous.get(path);
            assertEquals(200, r.statusCode(), path);
            assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("text/html"), path);
            assertFalse(r.headers().firstValue("Content-Disposition").isPresent(), path);
        }
        // The folder is created inside the webapp source tree, resolved relative to the working
        // directory, so a file added at run time is served without a rebuild.
        Path folder = Files.createTempDirectory(Path.of("src/main/webapp"), "pages");
        try {
            Files.writeString(folder.resolve("page.html"), "<p>in a folder</p>");
            assertEquals("<p>in a folder</p>", new Browser("user").get("/" + folder.getFileName() + "/page.html").body());
        } finally {
            // Deleting in finally removes the folder even when the assertion fails, so no stray
            // directory stays in the source tree.
            FileSystemUtils.deleteRecursively(folder);
        }
    }

    @Test
    void loginErrorFollowsTheLocale() throws Exception {
        Browser browser = new Browser(null);
        // The lang parameter must reach the session before the login, because the error page read
        // later is rendered in the session locale.
        browser.get("/index.html?lang=cs");
        // The CSRF token is scraped from the login form, and the regex relies on the name, type
        // and value attributes appearing in that order.
        Matcher csrf = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(browser.get("/login").body());
        assertTrue(csrf.find());
        // A failed login answers with a redirect rather than an error status.
        assertEquals(302, browser.post("/login", "username=user&password=wrong&_csrf=" + csrf.group(1)).statusCode());
        assertTrue(browser.get("/login?error").body().contains("Neplatn"));
    }

    @Test
    void configPageIsForAdminsOnly() throws Exception {
        String page = new Browser("admin").get("/Config").body();
        assertTrue(page.contains("<td>mvc.base.package</td><td>example</td>"));
        assertTrue(page.contains("<td>default.locale</td><td>en</td>"));
        assertEquals(403, new Browser("user").get("/Config").statusCode());
        // A logged-in user without the role gets 403, while an anonymous request is redirected to
        // log in instead.
        assertEquals(302, new Browser(null).get("/Config").statusCode());
    }

    @Test
    void dwrListsTheRemoteContexts() throws Exception {
        Browser browser = new Browser("user");
        assertTrue(browser.get("/dwr/engine.js").body().contains("dwr.engine"));
        String index = browser.get("/dwr/index.html").body();
        for (String context : new String[] { "PersonBeanContext", "PhoneBeanContext", "PersonListContext", "PersonFilterBeanContext", "CityListContext" }) {
            // Wrapping each name in angle brackets requires it to be the whole text of an element,
            // not just a substring of another one.
            assertTrue(index.contains(">" + context + "<"), context);
        }
    }
}
