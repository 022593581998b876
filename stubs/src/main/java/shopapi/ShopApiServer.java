/*
 * Stand-in for the shop's server: the shop API that the fashion and melrilio apps call, which
 * can't be had here. A small HTTP server on loopback that computes every answer from the data in
 * shop-data.json and from the request: product search, filter groups with counts, price bounds,
 * paging, and favourites and brand subscriptions per user id (kept in memory). Each app has its
 * own path prefix (/fashion/, /melrilio/), because the two read some keys in different ways.
 * stubs/README.md lists the keys and paths.
 */
package shopapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ShopApiServer {

    private static final int PAGE_SIZE = 10;
    private static final String PLACEHOLDER_PATH = "/img/placeholder.png";
    private static final int IMAGE_WIDTH = 60;
    private static final int IMAGE_HEIGHT = 80;
    // Products are sold through the shops' web sites
    private static final String PRODUCT_STORE_TYPE = "SOLO_ONLINE";

    private static final Pattern PRODUCT_DETAILS = Pattern.compile("products/(\\d+)\\.json");
    private static final Pattern USER_CALL = Pattern.compile("app_users/([^/]+)/([a-z_]+)(?:/(\\d+))?");
    private static final Pattern WEB_PAGE = Pattern.compile("/web/(offers|catalogs|products)/(\\d+)");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final byte[] placeholderPng = placeholderPng();

    // Data from shop-data.json, with look-ups by id
    private JsonObject data;
    private final Map<String, Map<Integer, JsonObject>> byId = new HashMap<>();

    // State per user id: favourites as "products/101", "offers/3", "catalogs/51"
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Set<Integer>> subscriptions = new HashMap<>();
    private final List<String> clicks = new ArrayList<>();

    private ShopApiServer(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on loopback; port 0 takes a free port. */
    public static ShopApiServer start(int port) {
        try {
            ShopApiServer shopApi = new ShopApiServer(port);
            shopApi.server.start();
            return shopApi;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL an app's Service takes as shop.api.url; app is "fashion" or "melrilio". */
    public String baseUrl(String app) {
        return "http://127.0.0.1:" + getPort() + "/" + app + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets favourites, subscriptions and clicks, and reloads the data. */
    public synchronized void reset() {
        favourites.clear();
        subscriptions.clear();
        clicks.clear();
        loadData();
    }

    /** The click-to-buy calls received so far, each as "type:object_id", e.g. "offer:3". */
    public synchronized List<String> clicks() {
        return new ArrayList<>(clicks);
    }

    public static void main(String[] args) {
        ShopApiServer shopApi = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop API stand-in: " + shopApi.baseUrl("fashion") + " and " + shopApi.baseUrl("melrilio"));
    }

    // ---------------------------------------------------------------------------------------
    // Data

    private void loadData() {
        try (InputStream in = ShopApiServer.class.getResourceAsStream("shop-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byId.clear();
        for (String kind : Arrays.asList("brands", "shops", "colors", "products", "offers", "catalogs")) {
            Map<Integer, JsonObject> map = new LinkedHashMap<>();
            for (JsonElement element : data.getAsJsonArray(kind)) {
                map.put(element.getAsJsonObject().get("id").getAsInt(), element.getAsJsonObject());
            }
            byId.put(kind, map);
        }
        Map<Integer, JsonObject> categories = new LinkedHashMap<>();
        addCategories(data.getAsJsonArray("categories"), categories);
        byId.put("categories", categories);
    }

    private void addCategories(JsonArray nodes, Map<Integer, JsonObject> categories) {
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            categories.put(node.get("id").getAsInt(), node);
            if (node.has("children")) {
                addCategories(node.getAsJsonArray("children"), categories);
            }
        }
    }

    private JsonObject find(String kind, int id) {
        JsonObject found = byId.get(kind).get(id);
        if (found == null) {
            throw new ApiError(404, "No " + kind + " with id " + id);
        }
        return found;
    }

    private static boolean isActive(JsonObject item) {
        JsonElement end = item.get("end_date");
        return end == null || end.isJsonNull() || !LocalDate.parse(end.getAsString()).isBefore(LocalDate.now());
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Request {
        String method;
        String app;
        String path;
        String host;
        Map<String, String> params = new HashMap<>();

        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() || value.equals("null") ? null : value;
        }

        boolean isTrue(String name) {
            return "true".equalsIgnoreCase(param(name)) || "1".equals(param(name));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        try {
            Request request = readRequest(exchange);
            if (request.path.equals(PLACEHOLDER_PATH)) {
                contentType = "image/png";
                body = placeholderPng;
            } else if (request.path.startsWith("/web/")) {
                contentType = "text/html; charset=utf-8";
                body = webPage(request.path).getBytes(StandardCharsets.UTF_8);
            } else {
                JsonElement answer;
                synchronized (this) {
                    answer = answer(request);
                }
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = message(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = message(e.toString()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String message(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        return gson.toJson(error);
    }

    private Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        request.host = exchange.getRequestHeaders().getFirst("Host");
        if (request.host == null) {
            request.host = "127.0.0.1:" + getPort();
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/fashion/") || path.startsWith("/melrilio/")) {
            request.app = path.substring(1, path.indexOf('/', 1));
            request.path = path.substring(request.app.length() + 2);
        } else {
            request.path = path;
        }
        addFormParams(exchange.getRequestURI().getRawQuery(), request.params);
        addFormParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(), request.params);
        return request;
    }

    private static void addFormParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(Request request) {
        if (request.app == null) {
            throw new ApiError(404, "No endpoint " + request.path + " (use the /fashion/ or /melrilio/ prefix)");
        }
        boolean fashion = request.app.equals("fashion");
        String path = request.path;
        Matcher matcher;
        switch (path) {
            case "products.json":
                return productPage(searchProducts(request, Collections.emptySet()), request, fashion);
            case "products/favorites":
                request.params.put("favorites", "true");
                return productPage(searchProducts(request, Collections.emptySet()), request, false);
            case "products/filter.json":
                return filterGroups(request);
            case "products/prices.json":
                return priceBounds(request);
            case "custom_categories.json":
                return customCategories(request);
            case "brands":
                return brands(request);
            case "subscriptions":
                return subscription(request);
            default:
                break;
        }
        if ((matcher = PRODUCT_DETAILS.matcher(path)).matches()) {
            JsonObject found = find("products", Integer.parseInt(matcher.group(1)));
            if (!fashion && found.get("shipping_costs").isJsonNull()) {
                throw new ApiError(404, "No product " + matcher.group(1));
            }
            JsonObject product = productJson(found, request, request.param("uid"));
            if (!fashion) {
                return product;
            }
            JsonObject detail = new JsonObject();
            detail.add("product", product);
            return detail;
        }
        if ((matcher = USER_CALL.matcher(path)).matches()) {
            return userCall(request, matcher.group(1), matcher.group(2), matcher.group(3));
        }
        throw new ApiError(404, "No endpoint " + path);
    }

    // ---------------------------------------------------------------------------------------
    // Products

    /** The products that meet every criterion of the request except the params named in ignored. */
    private List<JsonObject> searchProducts(Request request, Set<String> ignored) {
        Map<String, String> params = new HashMap<>(request.params);
        params.keySet().removeAll(ignored);
        Request criteria = new Request();
        criteria.app = request.app;
        criteria.params = params;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : byId.get("products").values()) {
            if (matches(product, criteria, request.param("uid"))) {
                found.add(product);
            }
        }
        return found;
    }

    private boolean matches(JsonObject product, Request criteria, String uid) {
        String gender = criteria.param("gender");
        if (("female".equals(gender) || "male".equals(gender)) && !gender.equals(product.get("gender").getAsString())) {
            return false;
        }
        for (int level = 1; level <= 4; level++) {
            String category = criteria.param("category_" + level + "_id");
            if (category != null && !category.equals(categoryAt(product, level))) {
                return false;
            }
        }
        for (String key : Arrays.asList("brand_id", "color_id", "shop_id")) {
            String id = criteria.param(key);
            if (id != null && !id.equals(product.get(key).getAsString())) {
                return false;
            }
        }
        double price = product.get("price").getAsDouble();
        Double shippingCosts = number(product, "shipping_costs");
        Double oldPrice = number(product, "price_old");
        // melrilio's shop lists only products whose shipping costs are known (its app reads them as a number)
        if ("melrilio".equals(criteria.app) && shippingCosts == null) {
            return false;
        }
        if (criteria.isTrue("free_shipping") && (shippingCosts == null || shippingCosts != 0)) {
            return false;
        }
        if (criteria.isTrue("free_returns") && !product.get("free_returns").getAsBoolean()) {
            return false;
        }
        if (criteria.isTrue("with_discount") && (oldPrice == null || oldPrice <= price)) {
            return false;
        }
        if (criteria.param("min_price") != null && price < Double.parseDouble(criteria.param("min_price"))) {
            return false;
        }
        if (criteria.param("max_price") != null && price > Double.parseDouble(criteria.param("max_price"))) {
            return false;
        }
        String term = criteria.param("term");
        if (term != null) {
            String text = (product.get("title").getAsString() + " " + brandOf(product).get("name").getAsString())
                    .toLowerCase(Locale.ROOT);
            if (!text.contains(term.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        if ("selected".equals(criteria.param("type")) && !product.get("featured").getAsBoolean()) {
            return false;
        }
        return !criteria.isTrue("favorites") || isFavourite(uid, "products", product);
    }

    private static String categoryAt(JsonObject product, int level) {
        JsonArray categories = product.getAsJsonArray("categories");
        return level <= categories.size() ? categories.get(level - 1).getAsString() : null;
    }

    private static Double number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsDouble();
    }

    private JsonObject brandOf(JsonObject item) {
        return find("brands", item.get("brand_id").getAsInt());
    }

    /** One page of 10; fashion's product search gives next_page as the next page number (0 = none). */
    private JsonObject productPage(List<JsonObject> products, Request request, boolean numericNextPage) {
        int page = request.param("page") == null ? 1 : Math.max(1, Integer.parseInt(request.param("page")));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(products.size(), page * PAGE_SIZE); i++) {
            results.add(productJson(products.get(i), request, request.param("uid")));
        }
        boolean nextPage = products.size() > page * PAGE_SIZE;
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        if (numericNextPage) {
            answer.addProperty("next_page", nextPage ? page + 1 : 0);
        } else {
            answer.addProperty("next_page", nextPage);
        }
        answer.add("results", results);
        return answer;
    }

    private JsonObject productJson(JsonObject product, Request request, String uid) {
        int id = product.get("id").getAsInt();
        JsonObject brand = brandOf(product);
        JsonObject shop = find("shops", product.get("shop_id").getAsInt());
        double price = product.get("price").getAsDouble();
        Double oldPrice = number(product, "price_old");
        boolean female = product.get("gender").getAsString().equals("female");

        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("title", product.get("title").getAsString());
        answer.add("short_description", product.get("short_description"));
        answer.add("description", product.get("description"));
        answer.addProperty("brand_id", brand.get("id").getAsInt());
        answer.addProperty("brand_name", brand.get("name").getAsString());
        answer.addProperty("price", price);
        answer.add("price_old", product.get("price_old"));
        answer.add("shipping_costs", product.get("shipping_costs"));
        answer.addProperty("discount", oldPrice == null ? 0 : (int) ((oldPrice - price) / oldPrice * 100));
        answer.addProperty("store_type", PRODUCT_STORE_TYPE);
        answer.addProperty("gender", female ? "MUJER" : "HOMBRE");
        answer.addProperty("product_url", webUrl(request, "products", id));
        answer.addProperty("url", webUrl(request, "products", id));
        answer.addProperty("image_url", imageUrl(request));
        answer.addProperty("image_medium_url", imageUrl(request));
        answer.addProperty("original_image_url", imageUrl(request));
        answer.addProperty("brand_logo_url", imageUrl(request));
        answer.addProperty("image_width", IMAGE_WIDTH);
        answer.addProperty("image_height", IMAGE_HEIGHT);
        JsonObject gender = new JsonObject();
        gender.addProperty("id", female ? 1 : 2);
        gender.addProperty("name", product.get("gender").getAsString());
        answer.add("product_gender", gender);
        answer.add("product_brand", idAndName(brand));
        answer.add("product_shop", idAndName(shop));
        String[] levelKeys = {"first_category_id", "second_category_id", "third_category_id", "fourth_category_id"};
        for (int level = 1; level <= 4; level++) {
            answer.addProperty(levelKeys[level - 1], categoryAt(product, level));
        }
        answer.addProperty("featured_type", product.get("featured").getAsBoolean() ? 1 : 0);
        addFavourite(answer, uid, "products", product);
        return answer;
    }

    private static JsonObject idAndName(JsonObject object) {
        JsonObject answer = new JsonObject();
        answer.add("id", object.get("id"));
        answer.add("name", object.get("name"));
        return answer;
    }

    private String imageUrl(Request request) {
        return "http://" + request.host + PLACEHOLDER_PATH;
    }

    private String webUrl(Request request, String kind, int id) {
        return "http://" + request.host + "/web/" + kind + "/" + id;
    }

    /** The options of one filter group, each with its count over the products of the other criteria. */
    private JsonObject filterGroups(Request request) {
        String groupBy = request.param("group_by");
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        Map<Integer, JsonObject> options;
        String key;
        int level = 0;
        Set<String> ignored = new HashSet<>();
        if (groupBy == null) {
            throw new ApiError(400, "group_by is missing");
        } else if (groupBy.matches("category_[1-4]")) {
            level = groupBy.charAt(9) - '0';
            options = byId.get("categories");
            key = null;
            for (int deeper = level; deeper <= 4; deeper++) {
                ignored.add("category_" + deeper + "_id");
            }
        } else if (groupBy.equals("color") || groupBy.equals("brand") || groupBy.equals("shop")) {
            options = byId.get(groupBy.equals("color") ? "colors" : groupBy + "s");
            key = groupBy + "_id";
            ignored.add(key);
        } else {
            throw new ApiError(400, "Unknown group_by " + groupBy);
        }
        for (JsonObject product : searchProducts(request, ignored)) {
            String id = key == null ? categoryAt(product, level) : product.get(key).getAsString();
            if (id != null) {
                counts.merge(Integer.parseInt(id), 1, Integer::sum);
            }
        }
        JsonArray results = new JsonArray();
        for (JsonObject option : options.values()) {
            int id = option.get("id").getAsInt();
            if (!counts.containsKey(id)) {
                continue;
            }
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            result.add("name", option.get("name"));
            result.addProperty("count", counts.get(id));
            result.addProperty("more_subcategories", key == null && option.has("children"));
            result.add("hex_color", option.has("hex_color") ? option.get("hex_color") : JsonNull.INSTANCE);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    /** Lowest and highest price (whole units, rounded outwards) of the products of the other criteria. */
    private JsonObject priceBounds(Request request) {
        double min = Double.MAX_VALUE;
        double max = 0;
        List<JsonObject> products = searchProducts(request, new HashSet<>(Arrays.asList("min_price", "max_price")));
        for (JsonObject product : products) {
            min = Math.min(min, product.get("price").getAsDouble());
            max = Math.max(max, product.get("price").getAsDouble());
        }
        JsonObject bounds = new JsonObject();
        bounds.addProperty("min", products.isEmpty() ? 0 : (int) Math.floor(min));
        bounds.addProperty("max", products.isEmpty() ? 0 : (int) Math.ceil(max));
        JsonObject answer = new JsonObject();
        answer.add("results", bounds);
        return answer;
    }

    private JsonObject customCategories(Request request) {
        String gender = request.param("gender");
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("custom_categories").entrySet()) {
            if (gender == null || gender.equals("all") || gender.equals(entry.getKey())) {
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    JsonObject category = element.getAsJsonObject().deepCopy();
                    category.addProperty("image_url", imageUrl(request));
                    categories.add(category);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", categories);
        return answer;
    }

    // ---------------------------------------------------------------------------------------
    // Offers, catalogs, brands

    private JsonObject itemJson(String kind, JsonObject item, Request request, String uid) {
        int id = item.get("id").getAsInt();
        JsonObject answer = item.deepCopy();
        answer.remove("favorites");
        answer.remove("pages");
        answer.addProperty("brand_name", brandOf(item).get("name").getAsString());
        answer.addProperty("url", webUrl(request, kind, id));
        answer.addProperty("original_image_url", imageUrl(request));
        answer.addProperty("brand_logo_url", imageUrl(request));
        answer.addProperty("image_width", IMAGE_WIDTH);
        answer.addProperty("image_height", IMAGE_HEIGHT);
        if (kind.equals("catalogs")) {
            JsonArray pages = new JsonArray();
            for (int i = 0; i < item.get("pages").getAsInt(); i++) {
                JsonObject page = new JsonObject();
                page.addProperty("original_image_url", imageUrl(request));
                pages.add(page);
            }
            answer.addProperty("catalog_pages_count", pages.size());
            answer.add("catalog_pages", pages);
        }
        addFavourite(answer, uid, kind, item);
        return answer;
    }

    private JsonObject itemList(String kind, Request request, String uid) {
        JsonArray items = new JsonArray();
        for (JsonObject item : byId.get(kind).values()) {
            if (isActive(item)) {
                items.add(itemJson(kind, item, request, uid));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add(kind, items);
        return answer;
    }

    private JsonObject brands(Request request) {
        JsonArray brands = new JsonArray();
        for (JsonObject brand : byId.get("brands").values()) {
            JsonObject answer = idAndName(brand);
            answer.addProperty("original_image_url", imageUrl(request));
            JsonObject lastActive = new JsonObject();
            lastActive.add("last_active_offer", lastActive("offers", brand));
            lastActive.add("last_active_catalog", lastActive("catalogs", brand));
            answer.add("last_active_item", lastActive);
            brands.add(answer);
        }
        JsonObject answer = new JsonObject();
        answer.add("brands", brands);
        return answer;
    }

    /** The brand's active offer or catalog that started last, as {"id": n}, or null. */
    private JsonElement lastActive(String kind, JsonObject brand) {
        JsonObject last = null;
        for (JsonObject item : byId.get(kind).values()) {
            if (item.get("brand_id").equals(brand.get("id")) && isActive(item)
                    && !LocalDate.parse(item.get("start_date").getAsString()).isAfter(LocalDate.now())
                    && (last == null || item.get("start_date").getAsString()
                            .compareTo(last.get("start_date").getAsString()) > 0)) {
                last = item;
            }
        }
        if (last == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject id = new JsonObject();
        id.add("id", last.get("id"));
        return id;
    }

    // ---------------------------------------------------------------------------------------
    // Per user: favourites, subscriptions, clicks

    private boolean isFavourite(String uid, String kind, JsonObject item) {
        return uid != null && favourites.getOrDefault(uid, Collections.emptySet()).contains(kind + "/" + item.get("id"));
    }

    /** The favourites count: the data's count from other users plus the users known here. */
    private int favouriteCount(String kind, JsonObject item) {
        int count = item.get("favorites").getAsInt();
        for (Set<String> userFavourites : favourites.values()) {
            if (userFavourites.contains(kind + "/" + item.get("id"))) {
                count++;
            }
        }
        return count;
    }

    private void addFavourite(JsonObject answer, String uid, String kind, JsonObject item) {
        answer.addProperty("is_favorite", isFavourite(uid, kind, item));
        answer.addProperty("favorite", favouriteCount(kind, item));
    }

    private JsonElement userCall(Request request, String uid, String call, String id) {
        JsonObject answer = new JsonObject();
        switch (call) {
            case "register_click_to_buy":
                clicks.add(request.param("type") + ":" + request.param("object_id"));
                answer.addProperty("success", true);
                return answer;
            case "subscribed_brands":
                JsonArray brandIds = new JsonArray();
                for (int brandId : new TreeSet<>(subscriptions.getOrDefault(uid, Collections.emptySet()))) {
                    brandIds.add(brandId);
                }
                return brandIds;
            case "offers":
            case "catalogs":
            case "products":
                boolean toggle = request.method.equals("POST") || request.method.equals("DELETE");
                if (id != null && toggle) {
                    JsonObject item = find(call, Integer.parseInt(id));
                    answer.addProperty("favorite", toggleFavourite(uid, call, item, request.method.equals("POST")));
                    return answer;
                }
                if (call.equals("products") || toggle) {
                    break;
                }
                if (id == null) {
                    return itemList(call, request, uid);
                }
                return itemJson(call, find(call, Integer.parseInt(id)), request, uid);
            default:
                break;
        }
        throw new ApiError(404, "No endpoint " + request.path);
    }

    private int toggleFavourite(String uid, String kind, JsonObject item, boolean add) {
        Set<String> userFavourites = favourites.computeIfAbsent(uid, user -> new HashSet<>());
        String key = kind + "/" + item.get("id");
        String title = item.get("title").getAsString();
        if (add && !userFavourites.add(key)) {
            throw new ApiError(409, title + " is already in your favourites");
        }
        if (!add && !userFavourites.remove(key)) {
            throw new ApiError(409, title + " is not in your favourites");
        }
        return favouriteCount(kind, item);
    }

    /** POST subscribes, DELETE unsubscribes; refusals come with status 200 and a message, as the app reads them. */
    private JsonObject subscription(Request request) {
        String uid = request.param("uid");
        String brandId = request.param("brand_id");
        JsonObject brand = brandId == null || !brandId.matches("\\d+") ? null
                : byId.get("brands").get(Integer.parseInt(brandId));
        JsonObject answer = new JsonObject();
        if (request.method.equals("POST")) {
            String refusal = null;
            if (uid == null) {
                refusal = "A user id is needed";
            } else if (brand == null) {
                refusal = "No brand with id " + brandId;
            } else if (!subscriptions.computeIfAbsent(uid, user -> new HashSet<>()).add(Integer.parseInt(brandId))) {
                refusal = "You already follow " + brand.get("name").getAsString();
            }
            if (refusal != null) {
                JsonObject message = new JsonObject();
                message.addProperty("brand", refusal);
                answer.add("message", message);
            } else {
                answer.addProperty("uid", uid);
                answer.addProperty("brand_id", Integer.parseInt(brandId));
            }
        } else if (request.method.equals("DELETE")) {
            if (uid != null && brand != null
                    && subscriptions.getOrDefault(uid, new HashSet<>()).remove(Integer.parseInt(brandId))) {
                answer.addProperty("success", true);
            } else {
                answer.addProperty("message", "You don't follow the brand " + brandId);
            }
        } else {
            throw new ApiError(405, "Use POST or DELETE");
        }
        return answer;
    }

    // ---------------------------------------------------------------------------------------
    // Placeholder image and shop pages

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xB0BEC5));
        graphics.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** The page an item's url and product_url open: the shop's page for it, here just its title. */
    private synchronized String webPage(String path) {
        Matcher matcher = WEB_PAGE.matcher(path);
        if (!matcher.matches()) {
            throw new ApiError(404, "No page " + path);
        }
        JsonObject item = find(matcher.group(1), Integer.parseInt(matcher.group(2)));
        return "<html><body><h1>" + item.get("title").getAsString() + "</h1></body></html>";
    }
}
