package com.quasania.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stands in for the maker's server, on 127.0.0.1, for tests and runs: the update check and the
 * release download, the version status, the recovery mail and the usage report. Requests come as
 * com.quasania.update.ApiClient posts them, as a form with URL-encoded fields:
 * data=<json>&v=<md5 of json + "_YOUR_SIGNING_SALT">.
 * Point the app at it with System.setProperty("quasania.server", server.baseUrl()).
 */
public class StandInServer {
    private HttpServer server;
    private boolean released;
    private int releaseVersion;
    private String releaseTitle;
    private String releaseDescription;
    private boolean releaseForce;
    private boolean releaseGooglePlay;
    private File releaseFile;
    private int minimumVersion;
    private long deprecationTime;
    private File outbox;
    private int mailCount;
    private final List<JSONObject> reports = new ArrayList<JSONObject>();

    /** Binds a free port on 127.0.0.1 and starts serving. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The release the update check offers; googlePlay sends the user to the store instead of the file. */
    public synchronized void setRelease(int versionCode, String title, String description, boolean forceUpdate,
            boolean googlePlay, File file) {
        released = true;
        releaseVersion = versionCode;
        releaseTitle = title;
        releaseDescription = description;
        releaseForce = forceUpdate;
        releaseGooglePlay = googlePlay;
        releaseFile = file;
    }

    /** Versions below minimumVersion are deprecated; from deprecationTime on they must update. */
    public synchronized void setMinimumVersion(int minimumVersion, long deprecationTime) {
        this.minimumVersion = minimumVersion;
        this.deprecationTime = deprecationTime;
    }

    /** The folder the recovery mails are written to. */
    public synchronized void setOutbox(File outbox) {
        this.outbox = outbox;
    }

    public synchronized List<JSONObject> getReports() {
        return new ArrayList<JSONObject>(reports);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        if (releaseFile != null && path.equals("/release/" + releaseFile.getName())) {
            answer = Files.readAllBytes(releaseFile.toPath());
        } else if (path.startsWith("/api/")) {
            try {
                answer = answer(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                answer = ("{\"code\":1,\"msg\":\"malformed request\"}").getBytes(StandardCharsets.UTF_8);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private JSONObject answer(String path, String body) throws JSONException, IOException {
        String data = null, signature = null;
        for (String field : body.split("&")) {
            String value = URLDecoder.decode(field.substring(field.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (field.startsWith("data=")) data = value;
            if (field.startsWith("v=")) signature = value;
        }
        if (data == null || signature == null || !md5(data + "_YOUR_SIGNING_SALT").equals(signature)) {
            return refusal("bad signature");
        }
        JSONObject request = new JSONObject(data);
        if ("/api/check_update".equals(path)) {
            if (!released) {
                return refusal("no release");
            }
            String url = releaseGooglePlay
                    ? "https://play.google.com/store/apps/details?id=" + request.getString("pkg_name")
                    : baseUrl() + "/release/" + releaseFile.getName();
            return accept(new JSONObject().put("url", url).put("description", releaseDescription)
                    .put("forceUpdate", releaseForce).put("isGooglePlay", releaseGooglePlay)
                    .put("title", releaseTitle).put("updatable", releaseVersion > request.getInt("ver")));
        } else if ("/api/version_status".equals(path)) {
            return accept(new JSONObject().put("deprecated", request.getInt("ver") < minimumVersion)
                    .put("server_time", System.currentTimeMillis()).put("deprecation_time", deprecationTime));
        } else if ("/api/recovery_mail".equals(path)) {
            if (request.optString("email").length() == 0) {
                return refusal("no email");
            }
            if (outbox == null || !(outbox.isDirectory() || outbox.mkdirs())) {
                return refusal("cannot send mail");
            }
            int lockType = request.optInt("lock_type");
            String mail = "To: " + request.getString("email") + "\nSubject: Your app lock recovery\n\n"
                    + "Lock type: " + (lockType == 1 ? "pattern" : lockType == 2 ? "password" : "none")
                    + "\nRecovery data: " + request.optString("value")
                    + "\nPassword hashes: " + request.optJSONArray("hashes") + "\n";
            Files.write(new File(outbox, "mail-" + (++mailCount) + ".txt").toPath(),
                    mail.getBytes(StandardCharsets.UTF_8));
            return accept(new JSONObject());
        } else if ("/api/report_usage".equals(path)) {
            if (request.optString("pkg_name").length() == 0 || !(request.opt("ver") instanceof Number)
                    || !(request.opt("day") instanceof Number) || !(request.opt("channel") instanceof String)) {
                return refusal("malformed report");
            }
            reports.add(request);
            return accept(new JSONObject());
        }
        return refusal("unknown request");
    }

    private static JSONObject accept(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject refusal(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", message);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
