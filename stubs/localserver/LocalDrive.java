// Stand-in for Google Drive's REST API v3, served by LocalBackend under /drive/v3/files and
// /upload/drive/v3/files, so the Drive Java client (google-api-services-drive, root URL set to this server)
// works against it. Files live in memory. Served: files.list (q with '<id>' in parents, name / mimeType
// = != contains, trashed = true|false, joined by "and"; orderBy createdTime, modifiedTime, name, each optionally
// desc; one page), files.create (metadata only, e.g. a folder; uploads as uploadType=resumable, multipart or
// media), files.get (metadata, or the content with alt=media, Range honoured), files.delete (a folder with what is
// in it). "root" is the top folder.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every file in one insertion-ordered map keyed by a random 28-character id. handle is
 * synchronized, so one request runs at a time, and it routes each request by path and method to
 * list, create, download or a recursive delete. A resumable upload waits in a second map under its
 * upload_id until chunk has the declared total. It then goes through the same create step as
 * metadata-only, multipart and media uploads.
 */
final class LocalDrive {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents", Pattern.CASE_INSENSITIVE);
    private static final Pattern COMPARE = Pattern.compile("(name|mimeType)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)", Pattern.CASE_INSENSITIVE);

    private static final class DFile {
        String id, name, mimeType;
        List<Object> parents = new ArrayList<>();
        Instant created, modified;
        byte[] content;
    }

    /** A resumable upload between its start and its last chunk. */
    private static final class Upload {
        Map<String, Object> metadata;
        String mediaType;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private final Map<String, DFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    synchronized void handle(LocalBackend.Req r, String base) throws IOException {
        String path = r.path;
        boolean upload = path.startsWith("/upload/");
        String rest = path.substring((upload ? "/upload/drive/v3/files" : "/drive/v3/files").length());
        if (!rest.isEmpty() && !rest.startsWith("/")) { error(r, 404, "Not Found"); return; }
        String id = rest.length() > 1 ? rest.substring(1) : null;
        if (upload) {
            if (id == null && r.method.equals("POST")) { startUpload(r, base); return; }
            if (id == null && r.method.equals("PUT") && r.query.containsKey("upload_id")) { chunk(r); return; }
            error(r, 404, "Not Found");
            return;
        }
        if (id == null) {
            if (r.method.equals("GET")) { list(r); return; }
            if (r.method.equals("POST")) {
                Map<String, Object> meta = r.body.length == 0 ? new LinkedHashMap<>() : r.json();
                if (meta == null) { error(r, 400, "Invalid metadata"); return; }
                create(r, meta, null, new byte[0]);
                return;
            }
            error(r, 405, "Method not allowed");
            return;
        }
        DFile f = files.get(id);
        if (f == null) { error(r, 404, "File not found: " + id); return; }
        if (r.method.equals("GET")) {
            if ("media".equals(r.query.get("alt"))) download(r, f);
            else LocalBackend.json(r.ex, 200, resource(f));
        } else if (r.method.equals("DELETE")) {
            delete(id);
            LocalBackend.send(r.ex, 204, null, new byte[0]);
        } else {
            // Any method other than GET or DELETE on a file id gets 405 here, unlike Drive, which
            // serves files.update there through PATCH.
            error(r, 405, "Method not allowed");
        }
    }

    private void list(LocalBackend.Req r) throws IOException {
        String q = r.query.getOrDefault("q", "").trim();
        List<String> clauses = new ArrayList<>();
        if (!q.isEmpty()) {
            // Split on "and" outside quoted strings.
            int start = 0;
            boolean quoted = false;
            for (int i = 0; i < q.length(); i++) {
                char c = q.charAt(i);
                if (c == '\\') i++;
                else if (c == '\'') quoted = !quoted;
                else if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                    clauses.add(q.substring(start, i).trim());
                    start = i + 5;
                    i += 4;
                }
            }
            clauses.add(q.substring(start).trim());
        }
        List<Predicate<DFile>> tests = new ArrayList<>();
        for (String clause : clauses) {
            Matcher m;
            if ((m = IN_PARENTS.matcher(clause)).matches()) {
                String parent = unescape(m.group(1));
                tests.add(f -> f.parents.contains(parent));
            } else if ((m = COMPARE.matcher(clause)).matches()) {
                boolean byName = m.group(1).equals("name");
                String op = m.group(2);
                String value = unescape(m.group(3));
                tests.add(f -> {
                    String field = byName ? f.name : f.mimeType;
                    // contains matches any substring here, unlike Drive, where contains on name
                    // only matches from the start of a term.
                    return op.equals("=") ? value.equals(field) : op.equals("!=") ? !value.equals(field) : field.contains(value);
                });
            } else if ((m = TRASHED.matcher(clause)).matches()) {
                // Nothing here is ever in the trash.
                boolean trashed = m.group(1).equalsIgnoreCase("true");
                tests.add(f -> !trashed);
            } else {
                error(r, 400, "Invalid Value: q");
                return;
            }
        }
        // orderBy: keys createdTime, modifiedTime, name, each optionally followed by "desc"
        Comparator<DFile> order = (a, b) -> 0;
        for (String key : r.query.getOrDefault("orderBy", "").split(",")) {
            String[] words = key.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            Comparator<DFile> by = words[0].equals("createdTime") ? Comparator.comparing(f -> f.created)
                    : words[0].equals("modifiedTime") ? Comparator.comparing(f -> f.modified)
                    : words[0].equals("name") ? Comparator.comparing(f -> f.name) : null;
            if (by == null) { error(r, 400, "Invalid Value: orderBy"); return; }
            order = order.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("desc") ? by.reversed() : by);
        }
        List<Object> out = new ArrayList<>();
        for (DFile f : files.values().stream().sorted(order).toList()) {
            if (tests.stream().allMatch(t -> t.test(f))) out.add(resource(f));
        }
        // Every match comes back in one page with no nextPageToken, and pageSize is never read,
        // unlike Drive, which caps each page.
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("kind", "drive#fileList");
        page.put("incompleteSearch", false);
        page.put("files", out);
        LocalBackend.json(r.ex, 200, page);
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private void startUpload(LocalBackend.Req r, String base) throws IOException {
        String type = r.query.getOrDefault("uploadType", "");
        if (type.equals("resumable")) {
            Upload u = new Upload();
            u.metadata = r.body.length == 0 ? new LinkedHashMap<>() : r.json();
            if (u.metadata == null) { error(r, 400, "Invalid metadata"); return; }
            u.mediaType = r.header("X-Upload-Content-Type");
            String uploadId = newId();
            uploads.put(uploadId, u);
            r.ex.getResponseHeaders().set("Location", base + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            LocalBackend.send(r.ex, 200, null, new byte[0]);
        } else if (type.equals("multipart")) {
            List<LocalBackend.Part> parts = LocalBackend.multipart(r.body, r.header("Content-Type"));
            if (parts.size() != 2) { error(r, 400, "Multipart upload needs metadata and media"); return; }
            Map<String, Object> meta = Json.object(new String(parts.get(0).data, StandardCharsets.UTF_8));
            if (meta == null) { error(r, 400, "Invalid metadata"); return; }
            create(r, meta, parts.get(1).headers.get("content-type"), parts.get(1).data);
        } else if (type.equals("media")) {
            create(r, new LinkedHashMap<>(), r.header("Content-Type"), r.body);
        } else {
            error(r, 400, "Invalid uploadType");
        }
    }

    /** One chunk of a resumable upload, placed by its Content-Range (bytes a-b/total; total unknown as a star). */
    private void chunk(LocalBackend.Req r) throws IOException {
        Upload u = uploads.get(r.query.get("upload_id"));
        if (u == null) { error(r, 404, "No such upload"); return; }
        Matcher m = Pattern.compile("bytes (\\*|(\\d+)-(\\d+))/(\\*|\\d+)").matcher(String.valueOf(r.header("Content-Range")));
        long total = -1;
        if (m.matches()) {
            if (m.group(2) != null && Long.parseLong(m.group(2)) == u.received.size()) u.received.write(r.body);
            if (!m.group(4).equals("*")) total = Long.parseLong(m.group(4));
        } else if (r.header("Content-Range") == null) {
            u.received.write(r.body);
            total = u.received.size();
        }
        if (total >= 0 && u.received.size() >= total) {
            uploads.remove(r.query.get("upload_id"));
            create(r, u.metadata, u.mediaType, u.received.toByteArray());
            return;
        }
        if (u.received.size() > 0) r.ex.getResponseHeaders().set("Range", "bytes=0-" + (u.received.size() - 1));
        LocalBackend.send(r.ex, 308, null, new byte[0]);
    }

    private void create(LocalBackend.Req r, Map<String, Object> meta, String mediaType, byte[] content) throws IOException {
        DFile f = new DFile();
        f.id = newId();
        f.name = meta.get("name") instanceof String ? (String) meta.get("name") : "Untitled";
        f.mimeType = meta.get("mimeType") instanceof String ? (String) meta.get("mimeType")
                : mediaType != null ? mediaType : "application/octet-stream";
        List<?> parents = meta.get("parents") instanceof List ? (List<?>) meta.get("parents") : List.of("root");
        for (Object p : parents.isEmpty() ? List.of("root") : parents) {
            if (!"root".equals(p) && !(files.containsKey(String.valueOf(p)) && FOLDER.equals(files.get(String.valueOf(p)).mimeType))) {
                error(r, 404, "File not found: " + p);
                return;
            }
            f.parents.add(String.valueOf(p));
        }
        f.created = f.modified = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        f.content = content;
        files.put(f.id, f);
        LocalBackend.json(r.ex, 200, resource(f));
    }

    private void download(LocalBackend.Req r, DFile f) throws IOException {
        byte[] data = f.content;
        if (FOLDER.equals(f.mimeType)) { error(r, 403, "A folder has no content"); return; }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(r.header("Range")));
        if (m.matches() && data.length > 0) {
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
            if (from > to) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                LocalBackend.send(r.ex, 416, null, new byte[0]);
                return;
            }
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(data, (int) from, part, 0, part.length);
            LocalBackend.send(r.ex, 206, f.mimeType, part);
            return;
        }
        LocalBackend.send(r.ex, 200, f.mimeType, data);
    }

    private void delete(String id) {
        files.remove(id);
        List<String> children = new ArrayList<>();
        for (DFile f : files.values()) if (f.parents.contains(id)) children.add(f.id);
        for (String c : children) delete(c);
    }

    /**
     * The fields parameter is never read, so every reply carries this whole set, unlike Drive v3,
     * which returns only a few fields by default and otherwise the ones requested.
     */
    private Map<String, Object> resource(DFile f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", "drive#file");
        m.put("id", f.id);
        m.put("name", f.name);
        m.put("mimeType", f.mimeType);
        m.put("parents", f.parents);
        m.put("starred", false);
        m.put("trashed", false);
        m.put("createdTime", f.created.toString());
        m.put("modifiedTime", f.modified.toString());
        if (!FOLDER.equals(f.mimeType)) m.put("size", String.valueOf(f.content.length));
        return m;
    }

    private String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 28; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    /** Google's error body, which the client turns into a GoogleJsonResponseException. */
    private static void error(LocalBackend.Req r, int code, String message) throws IOException {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("message", message);
        // Drive's error body also carries an errors list and a status; this one has only code and
        // message.
        LocalBackend.json(r.ex, code, Map.of("error", e));
    }
}
