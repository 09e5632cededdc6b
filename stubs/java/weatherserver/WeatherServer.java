// Stand-in for the weather data provider and the IP-location service: a small HTTP server on
// loopback whose answers are computed from a table of real cities and the clock.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET endpoints, all answering application/json (404 for unknown paths and keys, 400 for bad numbers):
 * /json (IP location of the city named by system property weather.home, default Hanoi),
 * /locations/search?q=TEXT, /locations/geoposition?lat=..&amp;lon=.., /current/KEY (an array of one
 * object), /hourly/KEY?hours=N (from the current local hour, default 24), /daily/KEY?days=N (from
 * today, default 5). Units: °C, km/h, km, mb, mm; times are local text with offset plus epoch seconds.
 */
public final class WeatherServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String CURRENT = "tempMax tempMin dewPoint humidity cloudCover uvIndex visibility"
            + " pressure windSpeed windDirection";
    private static final String HOURLY = "iconCode description temperature dewPoint humidity cloudCover uvIndex"
            + " rainProbability snowProbability precipitation visibility windSpeed windDirection";
    private static final String DAILY = "iconCode description tempMin tempMax cloudCover rainProbability"
            + " snowProbability thunderstormProbability precipitation windSpeed windDirection sunrise sunset moonPhase";

    private final HttpServer server;

    private WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", WeatherServer::handle);
        server.start();
    }

    /** Starts the server on loopback; port 0 takes a free port. */
    public static WeatherServer start(int port) {
        try {
            return new WeatherServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Weather server on http://127.0.0.1:" + server.getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            if (body == null) {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String route(String path, Map<String, String> query) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (parts.length == 1 && parts[0].equals("json")) {
            List<City> found = City.search(System.getProperty("weather.home", "Hanoi"));
            City c = found.isEmpty() ? City.ALL.get(0) : found.get(0);
            return new Json().put("status", "success").put("country", c.country).put("city", c.name)
                    .put("lat", c.lat).put("lon", c.lon).put("timezone", c.zone).put("query", "127.0.0.1").toString();
        }
        if (parts.length != 2) return null;
        if (parts[0].equals("locations") && parts[1].equals("search")) {
            StringBuilder sb = new StringBuilder();
            for (City c : City.search(query.get("q"))) sb.append(sb.length() == 0 ? "" : ",").append(location(c));
            return "[" + sb + "]";
        }
        if (parts[0].equals("locations") && parts[1].equals("geoposition")) {
            return location(City.nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))));
        }
        City city = City.byKey(parts[1]);
        long now = System.currentTimeMillis() / 1000;
        if (city == null) return null;
        if (parts[0].equals("current")) return "[" + current(city, now) + "]";
        if (parts[0].equals("hourly")) return hourly(city, now, count(query.get("hours"), 24, 240));
        if (parts[0].equals("daily")) return daily(city, now, count(query.get("days"), 5, 15));
        return null;
    }

    private static String location(City c) {
        return new Json().put("key", c.key).put("city", c.name).put("country", c.country)
                .put("lat", c.lat).put("lon", c.lon).put("timeZone", c.zone).toString();
    }

    private static Json current(City c, long now) {
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(ZoneId.of(c.zone));
        Weather w = Weather.at(c, now), today = Weather.day(c, local.toLocalDate());
        w.tempMax = Math.max(today.tempMax, w.temperature);
        w.tempMin = Math.min(today.tempMin, w.temperature);
        return new Json().put("LocalObservationDateTime", TIME.format(local)).put("EpochTime", now)
                .put("WeatherIcon", w.iconCode).put("WeatherText", w.description).put("IsDayTime", w.day)
                .put("Temperature", new Json().put("Value", round(w.temperature)).put("Unit", "C"))
                .fields(w, CURRENT);
    }

    private static String hourly(City c, long now, int count) {
        ZonedDateTime hour = Instant.ofEpochSecond(now).atZone(ZoneId.of(c.zone)).truncatedTo(ChronoUnit.HOURS);
        LocalDate previous = hour.toLocalDate();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++, previous = hour.toLocalDate(), hour = hour.plusHours(1)) {
            sb.append(i == 0 ? "" : ",").append(new Json().put("time", TIME.format(hour))
                    .put("dateTime", hour.toEpochSecond()).put("isNewDay", !hour.toLocalDate().equals(previous))
                    .fields(Weather.at(c, hour.toEpochSecond()), HOURLY));
        }
        return "[" + sb + "]";
    }

    private static String daily(City c, long now, int count) {
        ZoneId zone = ZoneId.of(c.zone);
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ZonedDateTime noon = today.plusDays(i).atTime(12, 0).atZone(zone);
            // The day's time and epoch are its local noon, so a device in another zone or offset still names the same day.
            sb.append(i == 0 ? "" : ",").append(new Json().put("time", TIME.format(noon))
                    .put("dateTime", noon.toEpochSecond()).fields(Weather.day(c, today.plusDays(i)), DAILY));
        }
        return "[" + sb + "]";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static int count(String value, int fallback, int max) {
        return value == null ? fallback : Math.max(1, Math.min(max, Integer.parseInt(value)));
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /** A JSON object written in insertion order; values are String, Number, Boolean or Json. */
    private static final class Json {
        private final StringBuilder sb = new StringBuilder();

        Json put(String key, Object value) {
            sb.append(sb.length() == 0 ? "" : ",").append(quote(key)).append(':')
                    .append(value instanceof String ? quote((String) value) : String.valueOf(value));
            return this;
        }

        /** Puts the named fields of a Weather, doubles rounded to one decimal. */
        Json fields(Weather w, String names) {
            try {
                for (String name : names.split(" ")) {
                    Object value = Weather.class.getDeclaredField(name).get(w);
                    put(name, value instanceof Double ? round((Double) value) : value);
                }
                return this;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String quote(String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }

        @Override
        public String toString() {
            return "{" + sb + "}";
        }
    }
}
