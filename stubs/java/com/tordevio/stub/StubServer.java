package com.tordevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the platform API and the document service), which can't be had
 * here: a small working HTTP server on the JDK's HttpServer, its state in memory, seeded from the
 * JSON files in stubs/data (one a part of the API). Both base URLs of the app point at it.
 *
 * Run: java -cp ... com.tordevio.stub.StubServer [port]  (prints its URL; port 0 or none = a free one)
 */
public class StubServer {
    /** Where the seed files are: the system property stub.data, else stubs/data under the working folder. */
    public static final String DATA_PROPERTY = "stub.data";

    private final HttpServer mHttp;
    private final Map<String, JsonObject> mSeeds = new ConcurrentHashMap<>();
    /** Tokens handed out at sign-in (platform and document service alike) to the user name they stand for. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        // Each part of the API registers its paths here.
        new AuthApi(this);
        new SyncApi(this);
        new LoadsApi(this);
        new DocumentsApi(this);
        new HosApi(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.mHttp.start();
        return server;
    }

    public void stop() {
        mHttp.stop(0);
        ((java.util.concurrent.ExecutorService) mHttp.getExecutor()).shutdownNow();
    }

    /** http://127.0.0.1:PORT, the base URL of both the platform API and the document service. */
    public String getUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    /** Registers a handler for every path under the prefix. */
    public void route(String prefix, Handler handler) {
        mHttp.createContext(prefix, exchange -> {
            Exchange ex = new Exchange(this, exchange);
            try {
                handler.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendText(500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** The seed file stubs/data/NAME.json, read once; callers keep their own state from it. */
    public synchronized JsonObject seed(String name) {
        return mSeeds.computeIfAbsent(name, n -> {
            Path path = Paths.get(System.getProperty(DATA_PROPERTY, "stubs/data"), n + ".json");
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("seed file " + path, e);
            }
        });
    }

    /** A fresh copy of a seed's member, for state that requests change. */
    public JsonElement seedCopy(String name, String member) {
        return seed(name).get(member).deepCopy();
    }

    public void addToken(String token, String username) {
        mTokens.put(token, username);
    }

    public void removeToken(String token) {
        mTokens.remove(token);
    }

    /** The user name a token stands for, or null. */
    public String userForToken(String token) {
        return token == null ? null : mTokens.get(token);
    }

    public interface Handler {
        void handle(Exchange exchange) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + server.getUrl());
    }
}
