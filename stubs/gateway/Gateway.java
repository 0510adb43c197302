/*
 * Stand-in for the enterprise gateway at http://gateway.example/fmccweb/fmccota/, which can't be had here.
 * Serves login.do and codeMsg.do on 127.0.0.1 from the accounts and groups in gateway.txt, read at start,
 * and answers as the app reads it (DataOutputStream.writeUTF). The app reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Start from the project's folder:
 *   java stubs/gateway/Gateway.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gateway {

    private final List<String[]> accounts = new ArrayList<>();
    private final Map<String, List<String>> sections = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("gateway stand-in on 127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        Gateway gateway = new Gateway();
        for (String line : Files.readAllLines(Paths.get("stubs/gateway/gateway.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("account")) {
                gateway.accounts.add(fields);
            } else if (fields[0].equals("groups")) {
                gateway.sections.computeIfAbsent(fields[1], eid -> new ArrayList<>()).add(fields[2]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fmccweb/fmccota/login.do", exchange -> answer(exchange, gateway.login(query(exchange))));
        server.createContext("/fmccweb/fmccota/codeMsg.do", exchange -> answer(exchange, gateway.send(query(exchange))));
        server.start();
        return server;
    }

    private String login(Map<String, String> query) {
        for (String[] account : accounts) {
            if (account[1].equals(query.get("id")) && account[2].equals(query.get("passwd")) && account[3].equals(query.get("eid"))) {
                return String.join("|", sections.get(account[3]));
            }
        }
        return "failed";
    }

    private String send(Map<String, String> query) {
        String eid = query.get("eid");
        String text = query.get("sendSmsContent");
        String groups = query.get("sendGroups");
        boolean known = false;
        for (String[] account : accounts) {
            known |= account[1].equals(query.get("username")) && account[3].equals(eid);
        }
        if (!known || text == null || text.isEmpty() || groups == null || groups.isEmpty()) {
            return "发送失败!";
        }
        List<String> keys = new ArrayList<>();
        for (String section : sections.get(eid)) {
            for (String item : section.split(";")) {
                keys.add(item.split(",")[0]);
            }
        }
        if (!keys.containsAll(Arrays.asList(groups.split(",")))) {
            return "发送失败!";
        }
        System.out.println("gateway: send to groups " + groups + " of enterprise " + eid + ": " + text);
        return "发送成功!";
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream body = exchange.getResponseBody()) {
            bytes.writeTo(body);
        }
    }
}
