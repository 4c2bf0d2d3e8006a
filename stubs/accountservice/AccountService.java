package accountservice;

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
import java.util.Iterator;

/**
 * STAND-IN, not the real account service: a plain sign-in service on 127.0.0.1 for
 * app.ixdetix.service.IxdeTixServiceClient, for tests and local runs. It reads its accounts, logos
 * and application records from a JSON data file (accounts.json beside this file) and keeps every
 * change (passwords, application records, device registrations) in memory only.
 *
 * Each call is a POST to /NAME with a JSON object holding appId, user and password; the answer is
 * a JSON object, or {"error": CODE} with one of the service's error codes: INVALID_USER_NAME for an
 * unknown user, INCORRECT_USER_PASSWORD for a wrong password, DISABLED_USER_ACCOUNT for an account
 * marked "disabled".
 *
 * Run: java -cp test-classes:android-all.jar accountservice.AccountService [data file] [port]
 */
public class AccountService {
    private final JSONObject data;
    private HttpServer server;

    public AccountService(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Serves on 127.0.0.1 (port 0 takes a free one) and gives the service URL.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                request.write(buffer, 0, count);
            }
            JSONObject reply = answer(path.substring(path.lastIndexOf('/') + 1),
                    new JSONObject(new String(request.toByteArray(), StandardCharsets.UTF_8)));
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized JSONObject answer(String call, JSONObject request) throws JSONException {
        switch (call) {
            case "fetchApplication": {
                JSONObject application = findApplication(request.getString("appId"), request.optString("udid"));
                return application == null ? new JSONObject() : new JSONObject().put("application", application);
            }
            case "updateApplicationInfo":
                application(request.getString("appId"), request.optString("udid")).put("build", request.getString("build"));
                return new JSONObject();
            case "updateRegistration": {
                JSONObject device = request.getJSONObject("device");
                application(request.getString("appId"), device.optString("udid")).put("device", device);
                return new JSONObject();
            }
        }

        JSONObject user = findUser(request.optString("user"));
        if (user == null) {
            return error("INVALID_USER_NAME");
        }
        if (!user.getString("password").equals(request.optString("password"))) {
            return error("INCORRECT_USER_PASSWORD");
        }
        if (user.optBoolean("disabled")) {
            return error("DISABLED_USER_ACCOUNT");
        }
        JSONObject account = user.getJSONObject("account");
        switch (call) {
            case "login":
                return loginReply(account);
            case "logo": {
                String logo = data.getJSONObject("logos").optString(request.optString("logoIdentifier"), null);
                return logo == null ? error("SYSTEM_ERROR") : new JSONObject().put("logo", logo);
            }
            case "contacts":
                return new JSONObject().put("contacts", account.getJSONArray("contacts"));
            case "sipContacts":
                return new JSONObject().put("sipContacts", account.getJSONArray("sipContacts"));
            case "changePassword":
                user.put("password", request.getString("newPassword"));
                return new JSONObject();
            default:
                return error("SYSTEM_ERROR");
        }
    }

    /**
     * The account without its contact lists, with the contact holding the default endpoint as
     * defaultIxdeTixContact and, when SIP is enabled, the first SIP contact as defaultSIPContact.
     */
    private static JSONObject loginReply(JSONObject account) throws JSONException {
        JSONObject reply = new JSONObject();
        for (Iterator<String> names = account.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!name.equals("contacts") && !name.equals("sipContacts")) {
                reply.put(name, account.get(name));
            }
        }
        int endpointId = account.getInt("defaultIxdeTixContactEndPointId");
        JSONArray contacts = account.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (holdsEndpoint(contact, endpointId)) {
                reply.put("defaultIxdeTixContact", contact);
            }
        }
        JSONArray sipContacts = account.getJSONArray("sipContacts");
        if (account.optBoolean("sipEnabled") && sipContacts.length() > 0) {
            reply.put("defaultSIPContact", sipContacts.getJSONObject(0));
        }
        return reply;
    }

    private static boolean holdsEndpoint(JSONObject contact, int endpointId) throws JSONException {
        if (contact.getJSONObject("defaultEndpoint").getInt("id") == endpointId) {
            return true;
        }
        JSONObject secondary = contact.optJSONObject("secondaryEndpoint");
        if (secondary != null && secondary.getInt("id") == endpointId) {
            return true;
        }
        JSONArray additional = contact.optJSONArray("additionalEndpoints");
        for (int i = 0; additional != null && i < additional.length(); i++) {
            if (additional.getJSONObject(i).getInt("id") == endpointId) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findUser(String name) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("user").equals(name)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject findApplication(String appId, String udid) throws JSONException {
        JSONArray applications = data.getJSONArray("applications");
        for (int i = 0; i < applications.length(); i++) {
            JSONObject application = applications.getJSONObject(i);
            if (application.getString("appId").equals(appId)
                    && application.getJSONObject("device").optString("udid").equals(udid)) {
                return application;
            }
        }
        return null;
    }

    // The record of this app on this device, made when there is none.
    private JSONObject application(String appId, String udid) throws JSONException {
        JSONObject application = findApplication(appId, udid);
        if (application == null) {
            application = new JSONObject().put("appId", appId).put("build", "")
                    .put("device", new JSONObject().put("udid", udid));
            data.getJSONArray("applications").put(application);
        }
        return application;
    }

    private static JSONObject error(String code) throws JSONException {
        return new JSONObject().put("error", code);
    }

    public static void main(String[] args) throws Exception {
        AccountService service = new AccountService(new File(args.length > 0 ? args[0] : "stubs/accountservice/accounts.json"));
        System.out.println("Account service stand-in at " + service.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
