// Stand-in for the app's backend (the maker's API servers named in ApiUrls and in the other parts'
// API clients), which is not here. One plain HTTP server on 127.0.0.1 (nanohttpd): it answers each
// path from a small data file, stubs/server/data/<path>.json (or an answer a test sets), or with the
// bytes of stubs/server/data/<path> when that is a file itself (e.g. an image), keeps every request it
// gets in memory, and answers 404 for a path it has no data for. Orders are kept unpaid and the data files answer unpaid;
// only a test's own answer(path, json) sets a paid state.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class StandInServer extends NanoHTTPD {

    /** A request as the server got it. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Received(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    /** The settings that point the app's API clients at a server. */
    public static final String[] BASE_URL_SETTINGS = {"mgarden.apiBaseUrl", "mhr.api.baseUrl",
        "elrotro.pb.baseUrl", "pstory.cloudBaseUrl", "pstory.openBaseUrl"};

    private static StandInServer running;

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final File data;

    public StandInServer(File data) {
        super("127.0.0.1", 0);
        this.data = data;
    }

    /** The one server of this process, started on a free port, with every base URL setting at it. */
    public static synchronized StandInServer get() {
        if (running == null) {
            running = new StandInServer(new File("stubs/server/data"));
            try {
                running.start(SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String setting : BASE_URL_SETTINGS) {
                System.setProperty(setting, running.baseUrl());
            }
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** Answers path (e.g. "/app/user/login") with json until reset. */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    public void reset() {
        answers.clear();
        received.clear();
    }

    /** The requests made to path, oldest first. */
    public List<Received> requests(String path) {
        List<Received> found = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        String body = "";
        try {
            if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod())) {
                session.parseBody(files);
                body = files.containsKey("postData") ? files.get("postData") : "";
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        String path = session.getUri();
        received.add(new Received(session.getMethod().name(), path, new HashMap<>(session.getParms()), body));
        String json = answers.get(path);
        File asIs = new File(data, path);
        if (json == null && asIs.isFile()) {
            try {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(path), new FileInputStream(asIs), asIs.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
        if (json == null) {
            File file = new File(data, path + ".json");
            if (!file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no data for " + path);
            }
            try {
                json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", json);
    }
}
