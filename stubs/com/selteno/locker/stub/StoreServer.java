/*
 * Stand-in for the store web service at WSBase.WS_BASE_URL, which this project cannot reach.
 * Listens on 127.0.0.1 and answers POST /api/<method> with {"status","message","data"}: "data" is
 * that method's entry in stubs/store-data.json (read from the working directory on each call); an
 * unknown method gets status "error". GET /files/<name> serves stubs/store-files/<name> (the
 * previews, and ember-theme.apk: a resource-only theme package made with aapt). "{server}" in the
 * data file stands for this server's address.
 * Run: StoreServer.main(port), then start the app with -Dws.base.url=http://127.0.0.1:<port>/api/
 */
package com.selteno.locker.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StoreServer {

    private static final File DATA_FILE = new File("stubs/store-data.json");
    private static final File FILES_DIRECTORY = new File("stubs/store-files");

    private final HttpServer server;

    private StoreServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on the port (0: any free port).
     */
    public static StoreServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StoreServer storeServer = new StoreServer(httpServer);
        httpServer.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String method = exchange.getRequestURI().getPath().substring("/api/".length());
                String data = new String(Files.readAllBytes(DATA_FILE.toPath()), "UTF-8")
                        .replace("{server}", storeServer.getAddress());
                JsonObject methods = new JsonParser().parse(data).getAsJsonObject();
                JsonObject answer = new JsonObject();
                if (methods.has(method)) {
                    answer.addProperty("status", "success");
                    answer.addProperty("message", "");
                    answer.add("data", methods.get(method));
                } else {
                    answer.addProperty("status", "error");
                    answer.addProperty("message", "Unknown method: " + method);
                }
                send(exchange, HttpURLConnection.HTTP_OK, answer.toString().getBytes("UTF-8"));
            }
        });
        httpServer.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                File file = new File(FILES_DIRECTORY, name);
                if (!file.isFile()) {
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
                } else {
                    send(exchange, HttpURLConnection.HTTP_OK, Files.readAllBytes(file.toPath()));
                }
            }
        });
        httpServer.start();
        return storeServer;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StoreServer storeServer = start(Integer.parseInt(args[0]));
        System.out.println("Store stand-in at " + storeServer.getAddress() + "/api/");
    }
}
