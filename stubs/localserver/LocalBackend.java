// Stand-in for the app's backend server (retrofit base https://service.example; the host comes from the
// remote-config key `host`) and, through LocalDrive, for Google Drive's REST API v3. A small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver, no other library) that keeps in memory what the app sends and
// returns it on the matching read: shared programs get a code, shared results/records/exercises a link on
// this server, posts an id; licence and app-status answers are always "not paid".
// Settings (system properties): gymup.backend.info = a JSON file whose latestVersion / quote / suggestion /
// immediateMsg the get_info answer carries (none: an empty answer); gymup.backend.imgs = a folder served
// under /imgs/ (the handbook images); gymup.backend.token = the Authorization value that may edit and
// delete posts (none: any); gymup.backend.aiCooldownSec = seconds between two AI analyses of one install.
// Start: java -cp target/classes localserver.LocalBackend [port]   (0 or none: any free port)
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalBackend {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** This server's own address, for the links it hands out. */
    final String base;
    private final LocalDrive drive = new LocalDrive();
    private final SecureRandom random = new SecureRandom();
    private long lastId;

    private final Map<String, String> programs = new HashMap<>();
    private final Map<Long, Map<String, Object>> results = new HashMap<>();
    private final Map<Long, Map<String, Object>> records = new HashMap<>();
    private final Map<String, Map<String, Object>> thExercises = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final TreeMap<Long, Map<String, Object>> posts = new TreeMap<>();
    /** post id -> install id -> mark (-1, 0, 1) */
    private final Map<Long, Map<String, Long>> votes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> received = new HashMap<>();
    private final Map<String, Long> lastAnalysis = new HashMap<>();

    private LocalBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static LocalBackend start(int port) throws IOException {
        LocalBackend backend = new LocalBackend(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        LocalBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Local backend on " + backend.base + " (port " + backend.port() + ")");
    }

    // ---- HTTP plumbing

    /** One request: method, path, query, body (un-gzipped), and the exchange to answer on. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            query = form(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            body = in.readAllBytes();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, Object> json() {
            return Json.object(text());
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        boolean noBody = status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : data.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int status, String value) throws IOException {
        send(ex, status, "text/plain; charset=UTF-8", value.getBytes(StandardCharsets.UTF_8));
    }

    /** The backend's answer shape: {success, errorText, ...more}. */
    static Map<String, Object> answer(boolean success, String errorText) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        if (errorText != null) m.put("errorText", errorText);
        return m;
    }

    /** One part of a multipart body (multipart/form-data or multipart/related). */
    static final class Part {
        final Map<String, String> headers = new HashMap<>();
        byte[] data;
    }

    static List<Part> multipart(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) throw new IllegalArgumentException("no multipart boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Part p = new Part();
            for (String line : new String(body, start, Math.max(0, headEnd - start), StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) p.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(p);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.path.startsWith("/drive/v3/") || r.path.startsWith("/upload/drive/v3/")) {
                drive.handle(r, base);
            } else {
                synchronized (this) {
                    route(r);
                }
            }
        } catch (RuntimeException e) {
            json(ex, 400, answer(false, String.valueOf(e.getMessage())));
        }
    }

    // ---- the backend

    private void route(Req r) throws IOException {
        HttpExchange ex = r.ex;
        String p = r.path;
        boolean get = r.method.equals("GET");
        boolean post = r.method.equals("POST");
        switch (p) {
            case "/app/get_info.php":
                if (get) { info(ex); return; }
                break;
            case "/app/get_app_status.php":
            case "/app/get_app_status_by_email.php":
                if (get) {
                    // Whatever the device, install or e-mail: no licence here.
                    Map<String, Object> m = answer(true, null);
                    m.put("pro", false);
                    m.put("trainer", false);
                    json(ex, 200, m);
                    return;
                }
                break;
            case "/app/store_user_data.php":
                if (post) {
                    keep(p, new LinkedHashMap<>(form(r.text())));
                    text(ex, 200, "SUCCESS");
                    return;
                }
                if (get) { listKept(r); return; }
                break;
            case "/api/v2/reg_install.php":
            case "/api/v2/save_fcm_token.php":
                if (post) {
                    Map<String, Object> m = r.json();
                    if (m == null) { json(ex, 400, answer(false, "a JSON object is expected")); return; }
                    keep(p, m);
                    json(ex, 200, answer(true, null));
                    return;
                }
                if (get) { listKept(r); return; }
                break;
            case "/app/share_program.php":
                if (post) {
                    String program = form(r.text()).get("program");
                    if (program == null || Json.object(program) == null) { text(ex, 400, "ERROR: no program"); return; }
                    String code;
                    do code = String.valueOf(100000 + random.nextInt(900000)); while (programs.containsKey(code));
                    programs.put(code, program);
                    text(ex, 200, code);
                    return;
                }
                break;
            case "/app/get_program.php":
                if (get) { program(ex, r.query.get("code")); return; }
                break;
            case "/app/share_results.php":
                if (post) {
                    long id = ++lastId;
                    results.put(id, new LinkedHashMap<>(form(r.text())));
                    text(ex, 200, base + "/app/results/" + id);
                    return;
                }
                break;
            case "/api/v2/share_record.php":
                if (post) {
                    Map<String, Object> m = r.json();
                    if (m == null) { json(ex, 400, answer(false, "a JSON object is expected")); return; }
                    long id = ++lastId;
                    records.put(id, m);
                    Map<String, Object> a = answer(true, null);
                    a.put("url", base + "/app/records/" + id);
                    json(ex, 200, a);
                    return;
                }
                break;
            case "/api/v2/thexercises/get_not_exist_images.php":
                if (post) {
                    Object names = Json.parse(r.text());
                    List<Object> missing = new ArrayList<>();
                    for (Object n : names instanceof List ? (List<?>) names : List.of()) {
                        if (!images.containsKey(String.valueOf(n))) missing.add(n);
                    }
                    Map<String, Object> a = answer(names instanceof List, names instanceof List ? null : "a list of names is expected");
                    a.put("images", missing);
                    json(ex, 200, a);
                    return;
                }
                break;
            case "/api/v2/thexercises/upload_image.php":
                if (post) {
                    for (Part part : multipart(r.body, r.header("Content-Type"))) {
                        Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.headers.getOrDefault("content-disposition", ""));
                        String name = fm.find() ? fm.group(1) : "";
                        if (!name.isEmpty() && !name.contains("/") && !name.contains("..")) {
                            images.put(name, part.data);
                            json(ex, 200, answer(true, null));
                            return;
                        }
                    }
                    json(ex, 400, answer(false, "no file"));
                    return;
                }
                break;
            case "/api/v2/thexercises/upload_thexercise.php":
                if (post) {
                    Map<String, Object> m = r.json();
                    if (m == null || !(m.get("guid") instanceof String) || !(m.get("name") instanceof String)) {
                        json(ex, 400, answer(false, "guid and name are required"));
                        return;
                    }
                    thExercises.put((String) m.get("guid"), m);
                    Map<String, Object> a = answer(true, null);
                    a.put("url", base + "/app/exercises/" + m.get("guid"));
                    json(ex, 200, a);
                    return;
                }
                break;
            case "/api/v2/thexercises/get_thexercise.php":
                if (get) {
                    Map<String, Object> shared = sharedThExercise(r.query.get("guid"));
                    Map<String, Object> a = answer(shared != null, shared == null ? "no exercise with this guid" : null);
                    a.put("sharedThExercise", shared);
                    json(ex, 200, a);
                    return;
                }
                break;
            case "/api/v2/analyze_workout.php":
                if (post) { analyze(ex, r.json()); return; }
                break;
            default:
                if (p.startsWith("/api/v2/posts")) { posts(r); return; }
                if (get && p.matches("/app/programs/[^/]+\\.json")) {
                    program(ex, URLDecoder.decode(p.substring(14, p.length() - 5), StandardCharsets.UTF_8));
                    return;
                }
                if (get && p.matches("/app/(results|records)/\\d+")) {
                    long id = Long.parseLong(p.substring(p.lastIndexOf('/') + 1));
                    Map<String, Object> m = (p.startsWith("/app/results/") ? results : records).get(id);
                    if (m == null) text(ex, 404, "not found");
                    else json(ex, 200, m);
                    return;
                }
                if (get && p.startsWith("/app/exercises/")) {
                    Map<String, Object> shared = sharedThExercise(p.substring(15));
                    if (shared == null) text(ex, 404, "not found");
                    else json(ex, 200, shared);
                    return;
                }
                if (get && p.startsWith("/imgs/")) { image(ex, p); return; }
                text(ex, 404, "not found");
                return;
        }
        text(ex, 405, "method not allowed");
    }

    private void info(HttpExchange ex) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        String file = System.getProperty("gymup.backend.info");
        if (file != null) {
            Map<String, Object> configured;
            try {
                configured = Json.object(Files.readString(Paths.get(file)));
            } catch (IOException e) {
                configured = null;
            }
            if (configured == null) { text(ex, 500, "gymup.backend.info is not a readable JSON object"); return; }
            m.putAll(configured);
        }
        // The purchase part ("ext") always says: not paid.
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("success", false);
        ext.put("trainer", false);
        m.put("ext", ext);
        json(ex, 200, m);
    }

    private void keep(String path, Map<String, Object> entry) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(entry);
    }

    /** What was sent to a write-only endpoint, optionally only entries whose fields match the query. */
    private void listKept(Req r) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : received.getOrDefault(r.path, List.of())) {
            boolean match = true;
            for (Map.Entry<String, String> q : r.query.entrySet()) {
                match &= q.getValue().equals(String.valueOf(e.get(q.getKey())));
            }
            if (match) out.add(e);
        }
        json(r.ex, 200, out);
    }

    private void program(HttpExchange ex, String code) throws IOException {
        String program = code == null ? null : programs.get(code);
        if (program == null) text(ex, 404, "no program with this code");
        else send(ex, 200, "application/json; charset=UTF-8", program.getBytes(StandardCharsets.UTF_8));
    }

    /** A shared exercise as the app reads it: its images as links on this server. */
    private Map<String, Object> sharedThExercise(String guid) {
        Map<String, Object> m = guid == null ? null : thExercises.get(guid);
        if (m == null) return null;
        Map<String, Object> shared = new LinkedHashMap<>(m);
        shared.remove("inst_id");
        List<Object> links = new ArrayList<>();
        for (Object n : m.get("images") instanceof List ? (List<?>) m.get("images") : List.of()) {
            links.add(base + "/imgs/thexercises/" + n);
        }
        shared.put("images", links);
        return shared;
    }

    private void image(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = path.startsWith("/imgs/thexercises/") ? images.get(name) : null;
        String dir = System.getProperty("gymup.backend.imgs");
        if (data == null && dir != null && !path.contains("..")) {
            Path f = Paths.get(dir, path.substring("/imgs/".length()));
            if (Files.isRegularFile(f)) data = Files.readAllBytes(f);
        }
        if (data == null) { text(ex, 404, "not found"); return; }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp" : "image/jpeg";
        send(ex, 200, type, data);
    }

    // ---- posts: /api/v2/posts and /api/v2/posts/{id}

    private void posts(Req r) throws IOException {
        HttpExchange ex = r.ex;
        String rest = r.path.substring("/api/v2/posts".length());
        if (rest.isEmpty() || rest.equals("/")) {
            if (r.method.equals("GET")) {
                String inst = r.query.get("inst_id");
                List<Object> out = new ArrayList<>();
                if (r.query.containsKey("entity_type")) {
                    long type = Long.parseLong(r.query.get("entity_type"));
                    long entity = Long.parseLong(r.query.getOrDefault("entity_id", "0"));
                    for (Map<String, Object> post : posts.values()) {
                        if (num(post.get("entity_type")) == type && num(post.get("entity_id")) == entity) {
                            out.add(postFor(post, inst));
                        }
                    }
                } else {
                    int next = Integer.parseInt(r.query.getOrDefault("next", "0"));
                    int size = Integer.parseInt(r.query.getOrDefault("size", "20"));
                    List<Map<String, Object>> newest = new ArrayList<>(posts.descendingMap().values());
                    for (int k = next; k < Math.min(newest.size(), next + size); k++) out.add(postFor(newest.get(k), inst));
                }
                json(ex, 200, out);
                return;
            }
            if (r.method.equals("POST")) {
                Map<String, Object> m = r.json();
                if (m == null || !(m.get("comment") instanceof String) || ((String) m.get("comment")).isBlank()) {
                    json(ex, 400, answer(false, "a post with a comment is expected"));
                    return;
                }
                long id = ++lastId;
                Map<String, Object> post = new LinkedHashMap<>();
                post.put("id", id);
                for (String k : new String[]{"entity_type", "entity_id", "parent_id"}) post.put(k, num(m.get(k)));
                for (String k : new String[]{"username", "username_en", "comment", "comment_en", "lang", "inst_id"}) post.put(k, m.get(k));
                post.put("adddatetime", System.currentTimeMillis() / 1000);
                posts.put(id, post);
                json(ex, 200, answer(true, null));
                return;
            }
            text(ex, 405, "method not allowed");
            return;
        }
        long id = Long.parseLong(rest.substring(1));
        Map<String, Object> post = posts.get(id);
        if (post == null) { json(ex, 404, answer(false, "no post " + id)); return; }
        String token = System.getProperty("gymup.backend.token");
        String auth = r.header("Authorization");
        boolean admin = auth != null && (token == null || token.equals(auth));
        switch (r.method) {
            case "GET":
                json(ex, 200, postFor(post, r.query.get("inst_id")));
                return;
            case "PUT": {
                Map<String, Object> m = r.json();
                if (m == null) { json(ex, 400, answer(false, "a post is expected")); return; }
                if (auth == null) {
                    // A vote: the sender's mark on this post.
                    long mark = Math.max(-1, Math.min(1, num(m.get("mark"))));
                    Object inst = m.get("inst_id");
                    if (inst == null) { json(ex, 400, answer(false, "inst_id is required to vote")); return; }
                    votes.computeIfAbsent(id, k -> new HashMap<>()).put(String.valueOf(inst), mark);
                } else if (admin || String.valueOf(m.get("inst_id")).equals(String.valueOf(post.get("inst_id")))) {
                    for (String k : new String[]{"entity_type", "entity_id", "parent_id"}) post.put(k, num(m.get(k)));
                    for (String k : new String[]{"username", "username_en", "comment", "comment_en", "lang"}) post.put(k, m.get(k));
                } else {
                    json(ex, 403, answer(false, "not allowed"));
                    return;
                }
                json(ex, 200, answer(true, null));
                return;
            }
            case "DELETE":
                if (!admin) { json(ex, 403, answer(false, "not allowed")); return; }
                deletePost(id);
                json(ex, 200, answer(true, null));
                return;
            default:
                text(ex, 405, "method not allowed");
        }
    }

    private void deletePost(long id) {
        posts.remove(id);
        votes.remove(id);
        List<Long> answers = new ArrayList<>();
        for (Map<String, Object> p : posts.values()) if (num(p.get("parent_id")) == id) answers.add(num(p.get("id")));
        for (long a : answers) deletePost(a);
    }

    /** A stored post as one install sees it: its own mark, whether it wrote it, the vote counts. */
    private Map<String, Object> postFor(Map<String, Object> post, String inst) {
        Map<String, Object> out = new LinkedHashMap<>(post);
        long up = 0, down = 0, mark = 0;
        for (Map.Entry<String, Long> v : votes.getOrDefault(num(post.get("id")), Map.of()).entrySet()) {
            if (v.getValue() > 0) up++;
            if (v.getValue() < 0) down++;
            if (v.getKey().equals(inst)) mark = v.getValue();
        }
        out.put("is_owner", inst != null && inst.equals(post.get("inst_id")));
        out.put("is_pro", false);
        out.put("up", up);
        out.put("down", down);
        out.put("mark", mark);
        out.put("inst_id", null);
        return out;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString());
    }

    // ---- AI analysis: a summary computed from the workout that was sent

    @SuppressWarnings("unchecked")
    private void analyze(HttpExchange ex, Map<String, Object> request) throws IOException {
        Map<String, Object> workout = request == null ? null : (Map<String, Object>) request.get("current_workout");
        Map<String, Object> app = request == null ? null : (Map<String, Object>) request.get("app_data");
        if (workout == null || app == null) { json(ex, 400, answer(false, "app_data and current_workout are required")); return; }
        String inst = String.valueOf(app.get("inst_id"));
        long cooldownMs = Long.getLong("gymup.backend.aiCooldownSec", 0) * 1000;
        long now = System.currentTimeMillis();
        Long last = lastAnalysis.get(inst);
        if (last != null && now - last < cooldownMs) {
            Map<String, Object> a = answer(false, "Please wait before the next analysis");
            a.put("errorCode", 3);
            json(ex, 200, a);
            return;
        }
        List<Map<String, Object>> exercises = new ArrayList<>();
        for (Object e : (List<Object>) workout.getOrDefault("wElements", List.of())) {
            Map<String, Object> el = (Map<String, Object>) e;
            if (el.get("wExercise") != null) exercises.add((Map<String, Object>) el.get("wExercise"));
            if (el.get("wSuperset") != null) {
                exercises.addAll((List<Map<String, Object>>) ((Map<String, Object>) el.get("wSuperset")).getOrDefault("wExercises", List.of()));
            }
        }
        StringBuilder b = new StringBuilder();
        Object title = workout.get("name") != null ? workout.get("name") : workout.get("programDay");
        if (title != null) b.append(title).append('\n');
        if (workout.get("finishDateTime") != null) {
            b.append("Duration: ").append((num(workout.get("finishDateTime")) - num(workout.get("startDateTime"))) / 60000).append(" min\n");
        }
        int setsTotal = 0;
        double repsTotal = 0, volumeTotal = 0;
        StringBuilder lines = new StringBuilder();
        for (Map<String, Object> we : exercises) {
            List<Map<String, Object>> sets = (List<Map<String, Object>>) we.getOrDefault("wSets", List.of());
            double bestWeight = 0, volume = 0;
            for (Map<String, Object> s : sets) {
                double w = s.get("weightKg") instanceof Number ? ((Number) s.get("weightKg")).doubleValue() : 0;
                double reps = s.get("reps") instanceof Number ? ((Number) s.get("reps")).doubleValue() : 0;
                bestWeight = Math.max(bestWeight, w);
                volume += w * reps;
                repsTotal += reps;
            }
            setsTotal += sets.size();
            volumeTotal += volume;
            lines.append("- ").append(we.get("thExerciseName")).append(": ").append(sets.size()).append(" sets");
            if (bestWeight > 0) lines.append(String.format(Locale.ROOT, ", top weight %.1f kg, volume %.0f kg", bestWeight, volume));
            lines.append('\n');
        }
        if (exercises.isEmpty()) { json(ex, 200, answer(false, "The workout has no exercises to analyse")); return; }
        b.append(String.format(Locale.ROOT, "Exercises: %d, sets: %d, reps: %.0f, volume: %.0f kg\n",
                exercises.size(), setsTotal, repsTotal, volumeTotal));
        b.append(lines);
        lastAnalysis.put(inst, now);
        Map<String, Object> a = answer(true, null);
        a.put("answer", b.toString().trim());
        json(ex, 200, a);
    }
}
