/*
 * Loads each model's records from the data file into memory, then answers the XML-RPC calls and
 * GET /vaccins from them. Nothing is written back, so created records last only while the server
 * runs. Every object call re-checks database, user id and password against res.users. One counter,
 * lastId, numbers new records of every model, so ids rise across models rather than per model. A
 * domain operator other than "=" is taken as "!=". A search_read without fields returns every
 * stored field of each matching record.
 */
package net.elnelix.m_vaccin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

/**
 * Stand-in for the health-records server that the app synchronises with (its models and fields are
 * its maker's own, and no registry serves it). XML-RPC on /xmlrpc/2/common (version, authenticate)
 * and /xmlrpc/2/object (execute_kw: search_read with "=" and "!=" domains, create), and a plain GET
 * /vaccins that records a vaccination, all over HTTPS with the key and certificate that the build
 * writes to target/health-records.p12. Its records come from the data file health-records.json.
 */
public class HealthRecordsServer {

    public static final String DATABASE = "mvaccin";
    public static final String KEYSTORE = "target/health-records.p12";
    public static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();

    public final Map<String, List<Map<String, Object>>> models = new HashMap<>();
    public final HttpsServer http;
    public int lastId = 1000;

    public HealthRecordsServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> model : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                List<Map<String, Object>> records = new ArrayList<>();
                for (JsonElement record : model.getValue().getAsJsonArray()) {
                    records.add((Map<String, Object>) toJava(record));
                }
                models.put(model.getKey(), records);
            }
        }
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(Paths.get(KEYSTORE).toFile(), KEYSTORE_PASSWORD), KEYSTORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            http.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http.createContext("/xmlrpc/2/common", exchange -> answerXmlRpc(exchange, this::common));
        http.createContext("/xmlrpc/2/object", exchange -> answerXmlRpc(exchange, this::object));
        http.createContext("/vaccins", this::vaccins);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new HealthRecordsServer(443, "stubs/server/health-records.json");
        System.out.println("health-records stand-in listening on port 443");
    }

    public void stop() {
        http.stop(0);
    }

    public List<Map<String, Object>> records(String model) {
        return models.computeIfAbsent(model, name -> new ArrayList<>());
    }

    // JSON numbers without a fraction become Integer, arrays Object[] (as XML-RPC reads them).
    static Object toJava(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            element.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), toJava(e.getValue())));
            return map;
        } else if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(e -> list.add(toJava(e)));
            return list.toArray();
        } else if (element.isJsonNull()) {
            return false;
        } else if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        } else if (element.getAsJsonPrimitive().isNumber()) {
            double number = element.getAsDouble();
            return number == Math.rint(number) ? (Object) (int) number : (Object) number;
        }
        return element.getAsString();
    }

    void answerXmlRpc(HttpExchange exchange, XmlRpcHandler handler) throws IOException {
        XmlRpcStreamServer server = new XmlRpcStreamServer() { };
        server.setHandlerMapping(name -> handler);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream body = exchange.getRequestBody();
        try {
            server.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                public InputStream newInputStream() { return body; }
                public OutputStream newOutputStream() { return buffer; }
                public void close() { }
            });
        } catch (XmlRpcException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        send(exchange, 200, buffer.toByteArray());
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Object common(XmlRpcRequest request) throws XmlRpcException {
        if (request.getMethodName().equals("version")) {
            Map<String, Object> version = new HashMap<>();
            version.put("server_version", "stand-in");
            version.put("protocol_version", 1);
            return version;
        }
        if (request.getMethodName().equals("authenticate")) {
            Map<String, Object> user = user(request.getParameter(0), request.getParameter(1), "login", request.getParameter(2));
            return user == null ? (Object) false : user.get("id");
        }
        throw new XmlRpcException("unknown method " + request.getMethodName());
    }

    Map<String, Object> user(Object database, Object key, String keyField, Object password) {
        if (DATABASE.equals(database)) {
            for (Map<String, Object> user : records("res.users")) {
                if (user.get(keyField).equals(key) && user.get("password").equals(password)) {
                    return user;
                }
            }
        }
        return null;
    }

    Object object(XmlRpcRequest request) throws XmlRpcException {
        if (!request.getMethodName().equals("execute_kw")
                || user(request.getParameter(0), request.getParameter(1), "id", request.getParameter(2)) == null) {
            throw new XmlRpcException("access denied");
        }
        String model = (String) request.getParameter(3);
        String method = (String) request.getParameter(4);
        Object[] args = (Object[]) request.getParameter(5);
        Map<?, ?> kwargs = request.getParameterCount() > 6 ? (Map<?, ?>) request.getParameter(6) : new HashMap<>();
        if (method.equals("search_read")) {
            return searchRead(model, (Object[]) args[0], (Object[]) kwargs.get("fields"));
        }
        if (method.equals("create")) {
            Map<String, Object> record = new HashMap<>((Map<String, Object>) args[0]);
            // a child is declared on a mother the server knows
            Object motherNumber = record.get("check_mvaccin_mere");
            if (motherNumber != null && records("res.partner").stream().noneMatch(p -> motherNumber.equals(p.get("mvaccin_number")))) {
                throw new XmlRpcException("unknown mother " + motherNumber);
            }
            record.put("id", ++lastId);
            if (model.equals("res.partner")) {
                record.put("mvaccin_number", String.format("MV-%06d", lastId));
            }
            records(model).add(record);
            return lastId;
        }
        throw new XmlRpcException("unknown method " + method);
    }

    Object[] searchRead(String model, Object[] domain, Object[] fields) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> record : records(model)) {
            if (matches(record, domain)) {
                Map<String, Object> row = new HashMap<>();
                for (Object field : fields == null ? record.keySet().toArray() : fields) {
                    row.put((String) field, record.getOrDefault(field, false));
                }
                found.add(row);
            }
        }
        return found.toArray();
    }

    // Every [field, operator, value] must hold; a many-to-one [id, name] compares by its id.
    static boolean matches(Map<String, Object> record, Object[] domain) {
        for (Object term : domain) {
            Object[] condition = (Object[]) term;
            Object value = record.getOrDefault((String) condition[0], false);
            if (value instanceof Object[]) {
                value = ((Object[]) value)[0];
            }
            boolean equal = value.equals(condition[2]);
            if (condition[1].equals("=") != equal) {
                return false;
            }
        }
        return true;
    }

    void vaccins(HttpExchange exchange) throws IOException {
        Map<String, Object> vaccination = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            vaccination.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
        }
        String userId = String.valueOf(vaccination.get("user_id"));
        if (records("res.users").stream().noneMatch(user -> String.valueOf(user.get("id")).equals(userId))) {
            send(exchange, 404, ("unknown user " + userId).getBytes(StandardCharsets.UTF_8));
            return;
        }
        vaccination.put("id", ++lastId);
        records("vaccins").add(vaccination);
        send(exchange, 200, ("vaccination " + lastId + " enregistrée : " + vaccination.get("vaccin") + " "
                + vaccination.get("date") + " " + vaccination.get("etat")).getBytes(StandardCharsets.UTF_8));
    }
}
