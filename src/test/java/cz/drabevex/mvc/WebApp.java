/*
 * Runs the web application in an embedded Jetty on a free local port and drives it over HTTP the
 * way a browser does. port() starts the server on first use, and every later call from any test
 * reuses it. Browser keeps one user's cookies, Basic login and DWR script session, and sends plain
 * DWR calls, reverse Ajax polls and multipart uploads as hand-built bodies. reply and json extract
 * the value that a DWR reply passes to its callback.
 */
package cz.drabevex.mvc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.SpringServletContainerInitializer;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;

import cz.drabevex.mvc.servlet.ContainerStartUp;

/** The web application in an embedded Jetty, started once for all tests, and a browser-like client of it. */
public final class WebApp {
    /**
     * Both are set once inside the synchronized port(), and the server is not stopped in this
     * class, so every test in the JVM shares one application and its data.
     */
    private static Server server;
    private static int port;

    public static synchronized int port() throws Exception {
        // Only the first call builds and starts the server; synchronized stops two tests from
        // starting two servers at once.
        if (server == null) {
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            // No port is set, so Jetty binds any free one, and the real number is read after
            // start.
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            // The webapp directory is resolved against the working directory, so tests must run
            // from the project root.
            WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
            // Classes load from the test classpath first, so a test and the application use the
            // same classes and a test can read the application's objects directly.
            ctx.setParentLoaderPriority(true);
            ContainerInitializer init = new ContainerInitializer(new SpringServletContainerInitializer(), null);
            // Names ContainerStartUp as the type handed to Spring's initializer, so Spring
            // receives it as the application's initializer at startup.
            init.addApplicableTypeName(ContainerStartUp.class.getName());
            ctx.setAttribute("org.eclipse.jetty.containerInitializers", Collections.singletonList(init));
            ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
            // A failure during startup makes server.start() throw, so tests stop at once instead
            // of meeting an unavailable application.
            ctx.setThrowUnavailableOnStartupException(true);
            server.setHandler(ctx);
            server.start();
            port = connector.getLocalPort();
        }
        return port;
    }

    public static ServletContext servletContext() throws Exception {
        port();
        return ((WebAppContext) server.getHandler()).getServletContext();
    }

    /** One browser: its cookies, its login and its DWR script session. */
    public static class Browser {
        /**
         * Cookie name to value in arrival order; filled from every Set-Cookie header and sent back
         * on every request.
         */
        final Map<String, String> cookies = new LinkedHashMap<>();
        final HttpClient http = HttpClient.newHttpClient();
        final String user;
        /**
         * Basic credentials whose password equals the user name, e.g. "admin:admin" in Base64. A
         * null user means an anonymous browser that sends no Authorization header.
         */
        final String auth;
        /**
         * The DWR session id, a slash and a per-page UUID; null until the first call() asks the
         * server for an id.
         */
        String scriptSessionId;
        String page = "/";
        /**
         * Supplies batchId; each plain call, poll and upload takes the next value.
         */
        int batch;

        public Browser(String user) {
            this.user = user;
            auth = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8));
        }

        /** Another tab of this browser: the same login and cookies (HTTP session), its own page and script session. */
        public Browser tab() {
            Browser tab = new Browser(user);
            // A snapshot of the cookies: cookies set later on either browser are not shared.
            // scriptSessionId stays null, so the tab gets its own id on its first call.
            tab.cookies.putAll(cookies);
            return tab;
        }

        public HttpResponse<String> get(String path) throws Exception {
            return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + path)));
        }

        public HttpResponse<String> post(String path, String form) throws Exception {
            return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + path)).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form)));
        }

        HttpRequest.Builder headers(HttpRequest.Builder b) {
            if (auth != null) b.header("Authorization", auth);
            if (!cookies.isEmpty()) b.header("Cookie", cookies.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("; ")));
            return b;
        }

        HttpResponse<String> send(HttpRequest.Builder b) throws Exception {
            HttpResponse<String> r = http.send(headers(b).build(), HttpResponse.BodyHandlers.ofString());
            for (String c : r.headers().allValues("Set-Cookie")) {
                // Only the name=value part before the first ';' is kept. Splitting at the first
                // '=' keeps any '=' inside the value. Expiry attributes are ignored, so a cookie
                // is never dropped.
                String[] kv = c.split(";")[0].split("=", 2);
                cookies.put(kv[0], kv[1]);
            }
            return r;
        }

        /** Opens a page the way the browser does: GET, then the page's DWR calls come from that page. */
        public HttpResponse<String> open(String path) throws Exception {
            HttpResponse<String> r = get(path);
            page = path;
            // A new page keeps the DWR session part up to the slash and gets a fresh UUID, e.g.
            // "abc/u1" becomes "abc/u2".
            if (scriptSessionId != null) scriptSessionId = scriptSessionId.substring(0, scriptSessionId.indexOf('/') + 1) + UUID.randomUUID();
            return r;
        }

        /** Calls a remote method; params are DWR-encoded values, e.g. "string:2", "number:3", "null:null". Returns the reply text. */
        public String call(String script, String method, String... params) throws Exception {
            if (scriptSessionId == null) {
                // The first call gets an id from __System.generateId, sent with an empty
                // scriptSessionId; the id's quotes are stripped before use.
                String id = reply(post("__System", "generateId", ""));
                scriptSessionId = id.replace("\"", "") + "/" + UUID.randomUUID();
                // The same id goes into the DWRSESSIONID cookie, so later requests belong to that
                // DWR session.
                cookies.put("DWRSESSIONID", id.replace("\"", ""));
            }
            StringBuilder body = new StringBuilder();
            // Each param becomes a line "c0-paramN=value" and is written as is. This lets a param
            // carry extra lines, such as the "c0-e1=..." element an Array references.
            for (int i = 0; i < params.length; i++) body.append("c0-param").append(i).append('=').append(params[i]).append('\n');
            return post(script, method, body.toString());
        }

        /** One reverse Ajax poll of this page as engine.js sends it (partialResponse=0): the reply holds the scripts queued for it. */
        public String poll() throws Exception {
            // Needs an earlier call(); otherwise the body carries the text "null" as
            // scriptSessionId, because poll goes straight to send and never creates one.
            String body = "callCount=1\nnextReverseAjaxIndex=0\npartialResponse=0\nbatchId=" + (batch++) + "\ninstanceId=0\npage="
                    + URLEncoder.encode(page, StandardCharsets.UTF_8) + "\nscriptSessionId=" + scriptSessionId + "\n";
            return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + "/dwr/call/plainpoll/ReverseAjax.dwr"))
                    .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString(body))).body();
        }

        /**
         * Uploads a file as the page's iframe form does after a call(): a multipart htmlcall whose last param is the file part, streamed from
         * file as it is read (a pipe makes a slow upload). Returns the reply (an HTML page around the script) once the server has answered.
         */
        public CompletableFuture<HttpResponse<String>> upload(String script, String method, String fileName, InputStream file, String... params) throws Exception {
            String boundary = UUID.randomUUID().toString();
            // Map.of rejects a null value, so an upload before any call() throws
            // NullPointerException. The copy into a LinkedHashMap fixes one order for the parts
            // before the params are appended.
            Map<String, String> fields = new LinkedHashMap<>(Map.of("callCount", "1", "c0-scriptName", script, "c0-methodName", method, "c0-id", "0",
                    "batchId", String.valueOf(batch++), "instanceId", "0", "page", URLEncoder.encode(page, StandardCharsets.UTF_8), "scriptSessionId", scriptSessionId));
            for (int i = 0; i < params.length; i++) fields.put("c0-param" + i, params[i]);
            StringBuilder head = new StringBuilder();
            fields.forEach((k, v) -> head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(k).append("\"\r\n\r\n").append(v).append("\r\n"));
            // The file part is numbered params.length, so with two params it is c0-param2, the
            // last param of the call.
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"c0-param").append(params.length).append("\"; filename=\"").append(fileName)
                    .append("\"\r\nContent-Type: text/plain\r\n\r\n");
            // The body is read lazily: the head, then the file as it yields bytes, then the
            // closing boundary. The request therefore stays open while a pipe is still being
            // written.
            InputStream body = new SequenceInputStream(Collections.enumeration(List.of(new ByteArrayInputStream(head.toString().getBytes(StandardCharsets.UTF_8)), file,
                    new ByteArrayInputStream(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8)))));
            // Sent asynchronously so the caller can keep feeding the pipe; the future completes
            // once the whole reply is read.
            return http.sendAsync(headers(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + "/dwr/call/htmlcall/" + script + "." + method + ".dwr")))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofInputStream(() -> body)).build(),
                    HttpResponse.BodyHandlers.ofString());
        }

        private String post(String script, String method, String params) throws Exception {
            // params already end with a newline, so batchId starts its own line. page is
            // URL-encoded, e.g. "/person.form?personId=2" goes as "%2Fperson.form%3FpersonId%3D2".
            String body = "callCount=1\nnextReverseAjaxIndex=0\nc0-scriptName=" + script + "\nc0-methodName=" + method + "\nc0-id=0\n" + params
                    + "batchId=" + (batch++) + "\ninstanceId=0\npage=" + URLEncoder.encode(page, StandardCharsets.UTF_8)
                    + "\nscriptSessionId=" + (scriptSessionId == null ? "" : scriptSessionId) + "\n";
            return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + "/dwr/call/plaincall/" + script + "." + method + ".dwr"))
                    .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString(body))).body();
        }
    }

    /**
     * Matches handleCallback with two quoted numbers and a value, up to the first ");" that ends a
     * line. DOTALL and the lazy group let the value span lines without swallowing a later
     * statement.
     */
    private static final Pattern CALLBACK = Pattern.compile("handleCallback\\(\"\\d+\",\"\\d+\",(.*?)\\);\\s*\\n", Pattern.DOTALL);
    /**
     * DWR replies are JavaScript literals such as {render:0}, so unquoted names, single quotes and
     * any backslash escape must parse.
     */
    private static final JsonMapper JSON = JsonMapper.builder().enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER).build();

    /** The value a DWR reply hands to the callback, as raw text; fails with the reply when the call threw. */
    public static String reply(String response) {
        Matcher m = CALLBACK.matcher(response);
        // A call that threw gets handleException instead, so finding no match fails with the whole
        // reply.
        if (!m.find()) throw new AssertionError("no callback in: " + response);
        return m.group(1);
    }

    public static JsonNode json(String response) throws Exception {
        return JSON.readTree(reply(response));
    }

    private WebApp() {
    }
}
