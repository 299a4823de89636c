/*
 * Stand-in for the app's back end, which can't be had here: a small HTTP server on this machine
 * (the JDK's own), answering the requests that fenvalin.server.BEHandler builds. It works from
 * stubs/data/backend.json (users, clients, POSes, models, new series and stored cabinets); what the
 * app changes lives in memory until the server stops.
 * Start alone: java -cp <test class path> backend.BackEndStub [port]  (default 8080, the port of
 * the app's server_url setting).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class BackEndStub {

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, byte[]> photos = new HashMap<>();

    public BackEndStub(int port) throws IOException {
        try (InputStream in = BackEndStub.class.getResourceAsStream("/backend.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackEndStub stub = new BackEndStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back end stand-in on http://127.0.0.1:" + stub.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/photos/")) {
            byte[] photo = photos.get(path.substring("/photos/".length()));
            reply(exchange, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
            return;
        }
        JsonObject answer;
        try {
            if (path.equals("/cabinets")) {
                answer = cabinets(Integer.parseInt(exchange.getRequestURI().getQuery().replace("posID=", "")));
            } else {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                switch (path) {
                    case "/login": answer = login(request); break;
                    case "/district": answer = district(request.get("judet").getAsString()); break;
                    case "/updateAllInfo": answer = updateCabinet(request); break;
                    case "/checkBarCode": answer = checkBarCode(request.get("code").getAsString()); break;
                    case "/searchBarCode": answer = searchBarCode(request.get("cabinetID").getAsInt(), request.get("text").getAsString()); break;
                    case "/updatePos": answer = updatePos(request); break;
                    default:
                        reply(exchange, 404, "text/plain", new byte[0]);
                        return;
                }
            }
        } catch (RuntimeException e) {
            // A request without the keys or values it needs, such as a check of no serie.
            answer = error("Cerere incompleta");
        }
        reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static JsonObject success(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", message);
        return answer;
    }

    private static JsonObject withData(JsonObject answer, JsonArray items) {
        answer.add("data", items);
        return answer;
    }

    private JsonArray all(String table) {
        return data.getAsJsonArray(table);
    }

    private JsonObject find(String table, String key, int id) {
        for (JsonElement item : all(table)) {
            if (item.getAsJsonObject().get(key).getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject login(JsonObject request) {
        for (JsonElement item : all("users")) {
            JsonObject user = item.getAsJsonObject();
            if (user.get("username").getAsString().equals(request.get("username").getAsString())
                    && user.get("password").getAsString().equals(request.get("password").getAsString())) {
                JsonObject answerUser = new JsonObject();
                answerUser.add("id", user.get("id"));
                answerUser.add("responsabil", user.get("responsabil"));
                JsonArray users = new JsonArray();
                users.add(answerUser);
                return withData(new JsonObject(), users);
            }
        }
        return error("Utilizator sau parola gresita");
    }

    /** The district's clients, their POSes, and all models. */
    private JsonObject district(String judet) {
        JsonArray clients = new JsonArray();
        JsonArray poses = new JsonArray();
        for (JsonElement client : all("clients")) {
            if (client.getAsJsonObject().get("judet").getAsString().equals(judet)) {
                clients.add(client);
                for (JsonElement pos : all("poses")) {
                    if (pos.getAsJsonObject().get("clientID").getAsInt() == client.getAsJsonObject().get("id").getAsInt()) {
                        poses.add(pos);
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("clients", clients);
        answer.add("poses", poses);
        answer.add("models", all("models"));
        return answer;
    }

    private JsonObject updatePos(JsonObject request) {
        if (find("clients", "id", request.get("clientID").getAsInt()) == null) {
            return error("Client inexistent");
        }
        if (request.get("nume").getAsString().trim().isEmpty()) {
            return error("Numele POS-ului este obligatoriu");
        }
        int id = request.get("id").getAsInt();
        JsonObject pos = find("poses", "id", id);
        if (id == 0) {
            request.addProperty("id", all("poses").size() + 1);
            all("poses").add(request);
            pos = request;
        } else if (pos == null) {
            return error("POS inexistent");
        } else {
            for (String key : request.keySet()) {
                // The POS keeps the user that created it.
                if (!key.equals("userID")) {
                    pos.add(key, request.get(key));
                }
            }
        }
        JsonArray poses = new JsonArray();
        poses.add(pos);
        return withData(success("POS salvat"), poses);
    }

    /** The series, by code, with its model. */
    private JsonObject checkBarCode(String code) {
        for (JsonElement item : all("series")) {
            JsonObject serie = item.getAsJsonObject();
            if (serie.get("code").getAsString().equals(code)) {
                JsonObject answer = success("Serie valida");
                answer.add("serieNouaID", serie.get("id"));
                answer.add("serieNouaString", serie.get("code"));
                answer.add("model", find("models", "id", serie.get("modelID").getAsInt()));
                return answer;
            }
        }
        return error("Seria " + code + " nu exista");
    }

    /** The series that contain text and belong to no cabinet but, maybe, the given one. */
    private JsonObject searchBarCode(int cabinetID, String text) {
        JsonArray codes = new JsonArray();
        for (JsonElement item : all("series")) {
            JsonObject serie = item.getAsJsonObject();
            JsonObject owner = find("cabinets", "serieNouaID", serie.get("id").getAsInt());
            if (serie.get("code").getAsString().toUpperCase().contains(text.toUpperCase())
                    && (owner == null || owner.get("ID").getAsInt() == cabinetID)) {
                codes.add(serie.get("code"));
            }
        }
        return withData(new JsonObject(), codes);
    }

    /** Stores a cabinet as Cabinet.getJson sends it, with its photos. */
    private JsonObject updateCabinet(JsonObject cabinet) {
        if (find("users", "id", cabinet.get("userID").getAsInt()) == null) {
            return error("Utilizator necunoscut");
        }
        if (find("poses", "id", cabinet.get("posID").getAsInt()) == null) {
            return error("POS inexistent");
        }
        if (!cabinet.get("notExists").getAsBoolean() && find("series", "id", cabinet.get("serieNouaID").getAsInt()) == null) {
            return error("Seria noua nu este valida");
        }
        int id = cabinet.get("ID").getAsInt();
        JsonObject stored = find("cabinets", "ID", id);
        if (id == 0) {
            id = all("cabinets").size() + 1;
            cabinet.addProperty("ID", id);
            all("cabinets").add(cabinet);
        } else if (stored == null) {
            return error("Lada inexistenta");
        } else {
            all("cabinets").set(all("cabinets").asList().indexOf(stored), cabinet);
        }
        savePhoto(cabinet, id, "imageName", "imageString");
        savePhoto(cabinet, id, "serieImageName", "serieImageString");
        JsonObject answer = success("Lada salvata");
        answer.addProperty("id", id);
        return answer;
    }

    private void savePhoto(JsonObject cabinet, int id, String nameKey, String imageKey) {
        JsonElement image = cabinet.remove(imageKey);
        if (image != null) {
            String idFolder = id < 100 ? "" + id : ("" + id).substring(0, 2);
            photos.put(idFolder + "/" + id + "/" + cabinet.get(nameKey).getAsString() + ".jpg", Base64.getMimeDecoder().decode(image.getAsString()));
        }
    }

    /** A POS's cabinets, in the keys that Cabinet(JSONObject) reads. */
    private JsonObject cabinets(int posID) {
        JsonArray cabinets = new JsonArray();
        for (JsonElement item : all("cabinets")) {
            JsonObject stored = item.getAsJsonObject();
            if (stored.get("posID").getAsInt() != posID) {
                continue;
            }
            JsonObject cabinet = new JsonObject();
            cabinet.add("id", stored.get("ID"));
            cabinet.add("posID", stored.get("posID"));
            JsonObject serie = find("series", "id", stored.get("serieNouaID").getAsInt());
            cabinet.add("serieNouaID", stored.get("serieNouaID"));
            cabinet.addProperty("serieNouaString", serie == null ? "" : serie.get("code").getAsString());
            JsonObject model = find("models", "id", stored.get("modelID").getAsInt());
            cabinet.add("modelID", stored.get("modelID"));
            cabinet.addProperty("modelString", model == null ? "" : model.get("name").getAsString());
            String[][] keys = {{"numePoza", "imageName"}, {"numePozaSerie", "serieImageName"}, {"serieVeche", "serieVecheString"},
                    {"responsabilScanare", "lada_responsabil"}, {"utilizare", "lada_utilizare"}, {"segment_distributie", "lada_segment_distributie"},
                    {"functionalitate", "lada_functionalitate"}, {"status_estetic", "lada_status_estetic"}, {"status_geamuri", "lada_status_geamuri"},
                    {"status_capac", "lada_status_capac"}, {"status_cosuri", "lada_status_cosuri"}, {"observatii", "lada_observatii"},
                    {"latitude", "lada_latitude"}, {"longitude", "lada_longitude"}};
            for (String[] key : keys) {
                if (stored.has(key[1])) {
                    cabinet.add(key[0], stored.get(key[1]));
                }
            }
            cabinet.addProperty("notExists", stored.get("notExists").getAsBoolean() ? "1" : "0");
            cabinet.addProperty("wasChecked", "1");
            cabinets.add(cabinet);
        }
        return withData(new JsonObject(), cabinets);
    }
}
