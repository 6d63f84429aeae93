// Stand-in for the game's verification server: credits each posted order once.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class GameServer {
    private final HttpServer server;
    private final Set<String> credited = new HashSet<>();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::verify);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray successOrderIds = new JsonArray();
        for (JsonElement pay : request.getAsJsonArray("payJSON")) {
            String json = pay.getAsJsonObject().get("json").getAsString();
            String orderId = JsonParser.parseString(json).getAsJsonObject().get("orderId").getAsString();
            if (credited.add(orderId)) {
                successOrderIds.add(orderId);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("successOrderIds", successOrderIds);
        reply.addProperty("msg", "");
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
