/*
 * Stand-in for the app's backend server (the PHP pages in Sci2homeUrls and Config, promo_images and
 * order_images), which cannot be had. It keeps users, each device's login, sent OTPs, orders,
 * reviews and uploaded photos in memory and computes every reply from the request, in the form
 * the screens parse. Seed data comes from stubs/backend.properties; the app's host names reach it
 * through stubs/hosts. The OTP that sendOtp.php is asked to send is printed here (the SMS stand-in).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    public static final int PORT = 443;
    private static BackendServer running;

    public final Properties data = new Properties();
    /** phone -> name, email, password */
    public final Map<String, String[]> users = new HashMap<>();
    /** registration id -> phone of the user logged in on that device */
    public final Map<String, String> devices = new HashMap<>();
    /** phone -> the last OTP sent to it */
    public final Map<String, String> sentOtps = new HashMap<>();
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    public final Map<String, byte[]> orderImages = new HashMap<>();
    private int lastOrderId = 1000;

    /** Starts the server once for this process and returns it. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            BackendServer server = new BackendServer();
            try (InputStream in = new FileInputStream("stubs/backend.properties")) {
                server.data.load(in);
            }
            HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(tls()));
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    /** TLS with the certificate the build makes, the one the test JVM trusts (its trust store). */
    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        byte[] reply;
        try {
            if (path.contains("/promo_images/")) {
                File image = new File("stubs/promo_images", page);
                reply = image.isFile() ? Files.readAllBytes(image.toPath()) : null;
            } else if (path.contains("/order_images")) {
                reply = orderImages.get(form(exchange.getRequestURI().getRawQuery()).get("imageId"));
            } else if (page.equals("uploadImage.php")) {
                Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                String imageId = parts.containsKey("imageId") ? new String(parts.get("imageId"), StandardCharsets.UTF_8) : null;
                if (!parts.containsKey("uploaded_file") || !orders.containsKey(imageId)) {
                    status = 400;
                    reply = "No photo for a placed order".getBytes(StandardCharsets.UTF_8);
                } else {
                    synchronized (this) {
                        orderImages.put(imageId, parts.get("uploaded_file"));
                    }
                    reply = ("Uploaded photo of order " + imageId).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Map<String, String> request = form(new String(body, StandardCharsets.UTF_8));
                request.putAll(form(exchange.getRequestURI().getRawQuery()));
                String text;
                synchronized (this) {
                    text = reply(page, request);
                }
                reply = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (reply == null) {
            status = 404;
            reply = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String reply(String page, Map<String, String> r) throws JSONException {
        String phone = r.get("phone");
        String devicePhone = devices.get(r.get("regId"));
        switch (page) {
            case "checkNewUpdates.php": {
                JSONArray shops = new JSONArray();
                for (String key : data.stringPropertyNames()) {
                    if (key.startsWith("shops.")) {
                        shops.put(new JSONObject().put("category", key.substring(6)).put("shops", data.getProperty(key)));
                    }
                }
                String version = data.getProperty("latestVersion", "");
                String flag = version.isEmpty() ? "n" : (Boolean.parseBoolean(data.getProperty("forcedUpdate")) ? "f" : "");
                return "checkUpdate" + flag + version + "}CITIES{" + data.getProperty("cities")
                        + "}SHOPS{" + new JSONObject().put("Shops", shops) + "}TIMESLOTS{" + data.getProperty("timeSlots");
            }
            case "getPromos.php": {
                JSONArray promos = new JSONArray();
                String list = data.getProperty("promos." + r.get("city"), "");
                for (String promo : list.isEmpty() ? new String[0] : list.split(";;")) {
                    String[] p = promo.split("\\|");
                    promos.put(new JSONObject().put("promotionType", p[0]).put("promotionComment", p[1])
                            .put("promotionImageSource", p[2]));
                }
                return new JSONObject().put("promos", promos).toString();
            }
            case "getPricing.php":
                return "pricing" + data.getProperty("pricing");
            case "sendOtp.php": {
                String number = lastTen(phone);
                boolean known = users.containsKey(number);
                if ("register".equals(r.get("mode")) && known) {
                    return "Phone number already registered";
                }
                if (!"register".equals(r.get("mode")) && !known) {
                    return "No account for this phone number";
                }
                sentOtps.put(number, r.get("otp"));
                System.out.println("SMS to " + number + ": your OTP is " + r.get("otp"));
                return "otpSend";
            }
            case "signup.php":
                if (users.containsKey(phone)) {
                    return "Phone number already registered";
                }
                users.put(phone, new String[]{r.get("name"), r.get("email"), r.get("key")});
                devices.put(r.get("regId"), phone);
                return "registered";
            case "login.php":
                if (!users.containsKey(phone) || !users.get(phone)[2].equals(r.get("key"))) {
                    return "invalidCredentials";
                }
                devices.put(r.get("regId"), phone);
                return "loggedIn";
            case "resetPassword.php":
                phone = lastTen(phone);
                if (!users.containsKey(phone)) {
                    return "No account for this phone number";
                }
                users.get(phone)[2] = r.get("key");
                return "passwordChanged";
            case "logout.php":
                devices.remove(r.get("regId"));
                return "loggedOut";
            case "getUserDetails.php": {
                if (phone == null || !phone.equals(devicePhone)) {
                    return "Invalid Request";
                }
                String[] user = users.get(phone);
                JSONObject details = new JSONObject().put("name", user[0]).put("phone", phone).put("email", user[1]);
                return "validUserDevice" + new JSONObject().put("userDetails", new JSONArray().put(details));
            }
            default:
                break;
        }
        // The pages below act for the user logged in on the requesting device.
        if (devicePhone == null) {
            return "loggedOut";
        }
        switch (page) {
            case "changePassword.php":
                if (!users.get(devicePhone)[2].equals(r.get("key0"))) {
                    return "invalidCredentials";
                }
                users.get(devicePhone)[2] = r.get("key");
                return "password changed";
            case "getPayments.php":
                return "payments" + freeDeliveriesLeft(devicePhone);
            case "placeOrder.php": {
                Map<String, String> order = new HashMap<>();
                String id = String.valueOf(++lastOrderId);
                order.put("orderId", id);
                order.put("accountPhone", devicePhone);
                order.put("name", r.get("name"));
                order.put("phone", r.get("phoneNumber"));
                order.put("productName", r.get("productName"));
                order.put("deliveryAddress", r.get("address"));
                order.put("shopName", r.get("shopName"));
                order.put("orderDateAndTime", r.get("orderDateAndTime"));
                order.put("preferredDeliveryDate", r.get("preferredDeliveryDate"));
                order.put("additionalComments", r.get("additionalComments"));
                order.put("orderStatus", "Placed");
                order.put("payment", "Cash on Delivery");
                order.put("purchaseAmount", "To be billed by the shop");
                order.put("deliveryCharge", freeDeliveriesLeft(devicePhone) > 0 ? "Free" : "Rs " + data.getProperty("deliveryCharge"));
                orders.put(id, order);
                return "orderPlaced" + id + "&--&" + r.get("productName");
            }
            case "getOrders.php": {
                JSONArray list = new JSONArray();
                List<Map<String, String>> mine = ordersOf(devicePhone);
                for (int i = mine.size() - 1; i >= 0; i--) {
                    list.put(new JSONObject().put("orderId", mine.get(i).get("orderId")).put("products", mine.get(i).get("productName")));
                }
                return "myOrders" + new JSONObject().put("orders", list);
            }
            case "getOrderDetails.php": {
                Map<String, String> order = orders.get(r.get("oid"));
                if (order == null || !devicePhone.equals(order.get("accountPhone"))) {
                    return "0";
                }
                return "vs" + new JSONObject().put("orderDetails", new JSONArray().put(new JSONObject(order)));
            }
            case "cancelOrder.php": {
                Map<String, String> order = orders.get(r.get("orderId"));
                if (order == null || !devicePhone.equals(order.get("accountPhone"))) {
                    return "No such order";
                }
                if (!order.get("orderStatus").equals("Placed")) {
                    return "Order is " + order.get("orderStatus") + ", it can no longer be cancelled";
                }
                order.put("orderStatus", "Cancelled");
                return "Cancelled";
            }
            case "submitReview.php": {
                Map<String, String> order = orders.get(r.get("orderId"));
                if (order == null || !devicePhone.equals(order.get("accountPhone"))) {
                    return "No such order";
                }
                order.put("orderRating", r.get("orderRating"));
                order.put("orderReview", r.get("orderReview"));
                return "Thank you for your review";
            }
            default:
                return null;
        }
    }

    private List<Map<String, String>> ordersOf(String phone) {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> order : orders.values()) {
            if (phone.equals(order.get("accountPhone"))) {
                mine.add(order);
            }
        }
        return mine;
    }

    private int freeDeliveriesLeft(String phone) {
        int used = 0;
        for (Map<String, String> order : ordersOf(phone)) {
            if (!order.get("orderStatus").equals("Cancelled")) {
                used++;
            }
        }
        return Math.max(0, Integer.parseInt(data.getProperty("freeDeliveries")) - used);
    }

    private static String lastTen(String phone) {
        return phone.length() > 10 ? phone.substring(phone.length() - 10) : phone;
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundaryText = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                parts.put(name, content.toByteArray());
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
