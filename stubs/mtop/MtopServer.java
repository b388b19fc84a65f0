/*
 * Small working replacement of the app's content server, for the start and the tests. It loads a
 * store from a JSON file and serves, on 127.0.0.1, the APIs the requests post to
 * (POST /<api name>, parameters as a JSON body), computing each answer from the request and the
 * store. Replies have the envelope {"api":..., "ret":["SUCCESS::ok"], "data":{"result":...}}.
 * Files in the "media" folder beside the store are served at GET /media/<name>; media paths in the
 * store ("/media/...") are answered as absolute URLs on this server; an image size suffix
 * ("@<w>w_<h>h") on a media path is ignored.
 */
package mtop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

public class MtopServer {

    public static final String API_KG_INTRO = "mtop.yunos.alitv.child.kgintro.get";
    public static final String API_KG_GRADE = "mtop.yunos.alitv.child.kggrade.get";
    public static final String API_KG_SCHEDULE = "mtop.yunos.alitv.child.kgschedule.get";
    public static final String API_EVERYONE_WATCH = "mtop.yunos.alitv.child.everyonewatch.get";
    public static final String API_PLAYLIST = "mtop.yunos.alitv.child.playlist.get";
    public static final String API_PLAYLIST_MERGE = "mtop.yunos.alitv.child.playlist.merge";
    public static final String API_PROGRAM_DETAIL = "mtop.yunos.alitv.child.program.detail.get";
    public static final String API_PLAY_ERROR = "mtop.yunos.tvmaterial.error.program.put";
    public static final String API_PAGE = "mtop.yunos.alitv.child.page.get";
    public static final String API_COLLECTION = "mtop.yunos.alitv.child.collection.get";
    private static final String MEDIA = "/media/";

    private final JSONObject store;
    private final File mediaDir;
    private final HttpServer server;

    public MtopServer(File storeFile) throws IOException, JSONException {
        store = new JSONObject(new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8));
        mediaDir = new File(storeFile.getAbsoluteFile().getParentFile(), "media");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(MEDIA)) {
                String name = path.substring(MEDIA.length());
                File file = new File(mediaDir, name.contains("@") ? name.substring(0, name.indexOf('@')) : name);
                if (!file.isFile() || !file.getParentFile().equals(mediaDir)) {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String api = path.substring(1);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Object result = answer(api, params);
            JSONObject reply = new JSONObject().put("api", api);
            if (result == null) {
                reply.put("ret", new JSONArray().put("FAIL_BIZ_UNKNOWN_API::" + api));
                send(exchange, 404, reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply.put("ret", new JSONArray().put("SUCCESS::ok"));
            reply.put("data", new JSONObject().put("result", absolute(result)));
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The result of api for params, or null for an unknown api. */
    Object answer(String api, JSONObject params) throws JSONException {
        switch (api) {
            case API_KG_INTRO:
                return new JSONObject(store.optJSONObject("intro") == null ? "{}" : store.getJSONObject("intro").toString());
            case API_KG_GRADE:
                JSONObject grades = new JSONObject().put("grades", store.optJSONArray("grades"));
                return grades.putOpt("intro", store.opt("gradeIntro"));
            case API_KG_SCHEDULE:
                return schedule(params);
            case API_EVERYONE_WATCH:
                return store.has("everyoneWatch") ? store.getJSONArray("everyoneWatch") : new JSONArray();
            case API_PLAYLIST:
                JSONArray playlist = playlist(params.optString("accountId"));
                return playlist == null ? new JSONArray() : playlist;
            case API_PLAYLIST_MERGE:
                return merge(params);
            case API_PROGRAM_DETAIL:
                JSONObject programs = store.optJSONObject("programs");
                JSONObject program = programs == null ? null : programs.optJSONObject(params.optString("programId"));
                return program == null ? JSONObject.NULL : program;
            case API_PAGE:
                return page(params);
            case API_PLAY_ERROR:
                if (!store.has("playErrors")) {
                    store.put("playErrors", new JSONArray());
                }
                store.getJSONArray("playErrors").put(params);
                return true;
            case API_COLLECTION:
                return collection(params.optString("collectionId"));
            default:
                return null;
        }
    }

    /**
     * A style page's data: for a topic page (templateId), {"template": the stored template}; for a
     * detail page (showId), {"program": the stored program}; else none.
     */
    private Object page(JSONObject params) throws JSONException {
        if (params.has("showId")) {
            JSONObject programs = store.optJSONObject("programs");
            JSONObject program = programs == null ? null : programs.optJSONObject(params.optString("showId"));
            return program == null ? JSONObject.NULL : new JSONObject().put("program", program);
        }
        JSONObject templates = store.optJSONObject("templates");
        JSONObject template = templates == null ? null : templates.optJSONObject(params.optString("templateId"));
        return template == null ? JSONObject.NULL : new JSONObject().put("template", template);
    }

    /**
     * The stored collection with this id, its programme ids ("programs") given as the programmes'
     * summaries (id, showId, name, showType, picUrl) read from the stored programmes, which ones the
     * store lacks left out; else none.
     */
    private Object collection(String collectionId) throws JSONException {
        JSONObject collections = store.optJSONObject("collections");
        JSONObject stored = collections == null ? null : collections.optJSONObject(collectionId);
        if (stored == null) {
            return JSONObject.NULL;
        }
        JSONObject collection = new JSONObject(stored.toString());
        JSONArray ids = stored.optJSONArray("programs");
        JSONObject programs = store.optJSONObject("programs");
        JSONArray summaries = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject program = programs == null ? null : programs.optJSONObject(ids.getString(i));
            if (program == null) {
                continue;
            }
            JSONObject show = program.optJSONObject("show");
            JSONObject summary = new JSONObject().put("id", program.optString("programId"));
            if (show != null) {
                summary.putOpt("showId", show.opt("showId")).putOpt("name", show.opt("showName"))
                        .putOpt("showType", show.opt("showType")).putOpt("picUrl", show.opt("showThumbUrl"));
            }
            summaries.put(summary);
        }
        return collection.put("programs", summaries);
    }

    private JSONArray playlist(String accountId) {
        JSONObject playlists = store.optJSONObject("playlists");
        return playlists == null ? null : playlists.optJSONArray(accountId);
    }

    /** Appends params.items to params.accountId's playlist, leaving out the episodes it holds. */
    private synchronized boolean merge(JSONObject params) throws JSONException {
        if (!store.has("playlists")) {
            store.put("playlists", new JSONObject());
        }
        String accountId = params.getString("accountId");
        JSONArray playlist = playlist(accountId);
        if (playlist == null) {
            playlist = new JSONArray();
            store.getJSONObject("playlists").put(accountId, playlist);
        }
        JSONArray items = params.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean held = false;
            for (int j = 0; j < playlist.length() && !held; j++) {
                JSONObject other = playlist.getJSONObject(j);
                held = other.optString("programId").equals(item.optString("programId"))
                        && other.optString("fileName").equals(item.optString("fileName"));
            }
            if (!held) {
                playlist.put(item);
            }
        }
        return true;
    }

    /** The requests the server has recorded under key (e.g. "playErrors"), or null. */
    public synchronized JSONArray recorded(String key) {
        return store.optJSONArray(key);
    }

    /**
     * The days from params.date on (params.count of them, a week by default) for params.gradeId,
     * keyed by date; each day is the grade's course plan for that weekday. Without needVideo the
     * courses' videos are left out.
     */
    private JSONObject schedule(JSONObject params) throws JSONException {
        JSONObject weeks = store.optJSONObject("weeks");
        JSONObject week = weeks == null ? null : weeks.optJSONObject(params.optString("gradeId"));
        LocalDate first = LocalDate.parse(params.getString("date"));
        boolean needVideo = params.optBoolean("needVideo", false);
        JSONObject result = new JSONObject();
        for (int i = 0; i < params.optInt("count", 7); i++) {
            LocalDate date = first.plusDays(i);
            JSONObject plan = week == null ? null : week.optJSONObject(String.valueOf(date.getDayOfWeek().getValue()));
            if (plan == null) {
                continue;
            }
            JSONObject day = new JSONObject(plan.toString()).put("date", date.toString());
            if (!needVideo) {
                for (String half : new String[]{"mc", "ac", "ec"}) {
                    JSONArray courses = day.optJSONArray(half);
                    for (int c = 0; courses != null && c < courses.length(); c++) {
                        courses.getJSONObject(c).remove("videos");
                    }
                }
            }
            result.put(date.toString(), day);
        }
        return result;
    }

    /** A copy of value whose "/media/..." strings are URLs on this server. */
    private Object absolute(Object value) throws JSONException {
        if (value instanceof String && ((String) value).startsWith(MEDIA)) {
            return getBaseUrl() + value;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONObject copy = new JSONObject();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, absolute(object.get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                copy.put(absolute(array.get(i)));
            }
            return copy;
        }
        return value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
