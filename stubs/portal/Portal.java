/*
 * Stand-in for the school's web portal (https://portal.example/and/... and
 * http://school-portal.example/and/...), a server that can't be had here. It answers every
 * endpoint the app calls from the data in stubs/portal.json, as the app reads it: each reply is
 * {"posts": [...]}. Uploaded tests and marks are kept in memory until the next start().
 *
 * It listens on 127.0.0.1, ports 80 and 443. The app's host names reach it only through JVM
 * settings: -Djdk.net.hosts.file=stubs/hosts, and -Djavax.net.ssl.trustStore with the
 * certificate that the build makes (-Dportal.keystore).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Portal {

    private static HttpServer http;
    private static HttpsServer https;
    private static JSONObject data;
    private static int lastTestId;
    /** test_id to the test's record (user_id, subject, class, section, test_type). */
    private static final Map<String, Map<String, String>> tests = new HashMap<>();
    /** test_id, or subject code|class|section|term|type for an exam, to reg_no -> marks. */
    private static final Map<String, Map<String, String>> testMarks = new HashMap<>();
    private static final Map<String, Map<String, String>> examMarks = new HashMap<>();
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private Portal() {
    }

    /** Loads the data afresh, forgets all uploads, and listens if it is not listening yet. */
    public static synchronized void start() throws Exception {
        try (InputStream in = Portal.class.getResourceAsStream("/portal.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        lastTestId = 0;
        tests.clear();
        testMarks.clear();
        examMarks.clear();
        requests.clear();
        if (http != null) {
            return;
        }
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        http.createContext("/and/", Portal::handle);
        http.start();

        char[] password = "portal".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/and/", Portal::handle);
        https.start();
    }

    /** Stops listening: the portal is unreachable until the next start(). */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    /** The paths asked for since start(), oldest first. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The marks stored for a test, by admission number; null when none were uploaded. */
    public static synchronized Map<String, String> testMarks(String testId) {
        return testMarks.get(testId);
    }

    public static synchronized Map<String, String> examMarks(String code, String _class, String section,
                                                             String term, String type) {
        return examMarks.get(code + "|" + _class + "|" + section + "|" + term + "|" + type);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body;
        String type;
        if (path.startsWith("/and/img/")) {
            body = placeholderImage();
            type = "image/png";
        } else {
            Map<String, String> params = form(exchange.getRequestBody());
            JSONArray posts;
            synchronized (Portal.class) {
                posts = answer(path.substring("/and/".length()), params);
            }
            if (posts == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = ("{\"posts\":" + posts + "}").getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONArray answer(String endpoint, Map<String, String> p) {
        try {
            switch (endpoint) {
                case "select_branch.php":
                    return branches(p);
                case "login_user_tch.php":
                    return login("teachers", p, "tch_name", "tch_type", "id", "user_id", "user_profile", "banner");
                case "login_user_std.php":
                    return login("students", p, "std_name", "class", "section", "user_profile", "banner", "id", "user_id");
                case "login_prt.php":
                    return login("parents", p, "prt_name", "id", "user_id", "user_profile", "banner", "class", "section");
                case "std_notifications.php":
                    return notifications(p.get("user_id"));
                case "std_attendance.php":
                    return attendance(p);
                case "tch_subjects.php":
                    return subjects(p.get("user_id"));
                case "tch_subjects_test_result_upload_students.php":
                    return students(p.get("class"), p.get("section"));
                case "tch_subjects_test_upload.php":
                    return newTest(p);
                case "tch_subjects_test_result_upload_students_upload.php":
                    Map<String, String> test = tests.get(p.get("test_id"));
                    if (test == null || find("subjects", "subject_code", p.get("subject_code"), "subject_name",
                            test.get("subject"), "class", test.get("class"), "section", test.get("section")).length() == 0) {
                        return message("No data found");
                    }
                    return storeMarks(testMarks, p.get("test_id"), p);
                case "tch_subjects_exam_result_upload_students_upload.php":
                    if (find("subjects", "subject_code", p.get("subject_code"), "class", p.get("class"),
                            "section", p.get("section")).length() == 0) {
                        return message("No data found");
                    }
                    return storeMarks(examMarks, p.get("subject_code") + "|" + p.get("class") + "|"
                            + p.get("section") + "|" + p.get("term") + "|" + p.get("result_type"), p);
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/portal.json does not hold what " + endpoint + " needs", e);
        }
    }

    private static JSONArray branches(Map<String, String> p) throws JSONException {
        JSONArray posts = new JSONArray();
        JSONArray schools = find("schools", "school", p.get("school"), "location", p.get("location"));
        for (int i = 0; i < schools.length(); i++) {
            posts.put(new JSONObject().put("branch", schools.getJSONObject(i).getString("branch")));
        }
        return posts;
    }

    /** The record whose school, location, branch, desg_id and password all match, with the given fields. */
    private static JSONArray login(String role, Map<String, String> p, String... fields) throws JSONException {
        JSONArray found = find(role, "school", p.get("school"), "location", p.get("location"),
                "branch", p.get("branch"), "desg_id", p.get("desg_id"), "password", p.get("password"));
        if (found.length() == 0) {
            return message("wrong");
        }
        JSONObject record = found.getJSONObject(0);
        JSONObject reply = new JSONObject();
        for (String field : fields) {
            reply.put(field, record.getString(field));
        }
        return new JSONArray().put(reply);
    }

    /** ["no"] without an RFID card, ["wrong"] when nothing is pending, else each pending text once. */
    private static JSONArray notifications(String userId) throws JSONException {
        JSONArray student = find("students", "user_id", userId);
        if (student.length() == 0 || student.getJSONObject(0).optString("rfid").isEmpty()) {
            return message("no");
        }
        JSONArray pending = data.getJSONArray("notifications");
        JSONArray posts = new JSONArray();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            JSONObject n = pending.getJSONObject(i);
            if (n.getString("user_id").equals(userId)) {
                posts.put(new JSONObject().put("result", n.getString("result")));
            } else {
                kept.put(n);
            }
        }
        data.put("notifications", kept);
        return posts.length() == 0 ? message("wrong") : posts;
    }

    private static JSONArray attendance(Map<String, String> p) throws JSONException {
        JSONArray days = find("attendance", "user_id", p.get("user_id"), "class", p.get("std_class"),
                "section", p.get("std_section"));
        JSONArray posts = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            String date = day.getString("attendance_date");
            if (date.substring(5, 7).equals(p.get("att_month"))) {
                posts.put(new JSONObject().put("attendance_date", date).put("status", day.getString("status")));
            }
        }
        return posts.length() == 0 ? message("No data found") : posts;
    }

    private static JSONArray subjects(String userId) throws JSONException {
        JSONArray taught = find("subjects", "user_id", userId);
        if (taught.length() == 0) {
            return message("No data found");
        }
        String teacher = find("teachers", "user_id", userId).getJSONObject(0).getString("tch_name");
        JSONArray posts = new JSONArray();
        for (int i = 0; i < taught.length(); i++) {
            JSONObject s = taught.getJSONObject(i);
            posts.put(new JSONObject().put("subject_name", s.getString("subject_name"))
                    .put("class", s.getString("class")).put("section", s.getString("section"))
                    .put("tch_name", teacher).put("subject_code", s.getString("subject_code")));
        }
        return posts;
    }

    private static JSONArray students(String _class, String section) throws JSONException {
        JSONArray found = find("students", "class", _class, "section", section);
        if (found.length() == 0) {
            return message("No data found");
        }
        JSONArray posts = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject s = found.getJSONObject(i);
            posts.put(new JSONObject().put("student_name", s.getString("std_name"))
                    .put("admission_no", s.getString("admission_no")));
        }
        return posts;
    }

    private static JSONArray newTest(Map<String, String> p) throws JSONException {
        String id = String.valueOf(++lastTestId);
        tests.put(id, p);
        return new JSONArray().put(new JSONObject().put("test_id", id));
    }

    /** Pairs reg_no and obtained, sent as list text such as "[101, 102]" and "[45, 0]", by position. */
    private static JSONArray storeMarks(Map<String, Map<String, String>> store, String key, Map<String, String> p) {
        if (store.containsKey(key)) {
            return message("Already");
        }
        List<String> regNo = list(p.get("reg_no"));
        List<String> obtained = list(p.get("obtained"));
        Map<String, String> marks = new LinkedHashMap<>();
        for (int i = 0; i < regNo.size(); i++) {
            marks.put(regNo.get(i), obtained.get(i));
        }
        store.put(key, marks);
        return message("Successfully uploaded");
    }

    private static List<String> list(String text) {
        String inner = text.substring(1, text.length() - 1).trim();
        return inner.isEmpty() ? new ArrayList<String>() : Arrays.asList(inner.split(",\\s*", -1));
    }

    /** The records of a table whose fields equal the given values, given as field, value pairs. */
    private static JSONArray find(String table, String... fieldValues) throws JSONException {
        JSONArray all = data.getJSONArray(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            boolean match = true;
            for (int f = 0; f < fieldValues.length; f += 2) {
                match &= record.getString(fieldValues[f]).equals(fieldValues[f + 1]);
            }
            if (match) {
                found.put(record);
            }
        }
        return found;
    }

    private static JSONArray message(String text) {
        return new JSONArray().put(text);
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        Map<String, String> params = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The pictures that the data names: one small solid square. */
    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, new Color(0x15, 0x65, 0xC0).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
