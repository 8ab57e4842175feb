/*
 * Stand-in for the app's forecast proxy server and the IP lookup behind it (test source root; see README).
 */
package com.weather.proxy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the app's forecast proxy server and the IP lookup service behind it, on a loopback
 * port (JDK HTTP server only). Proxy requests are GET /api.php?param=X, X being URL-safe Base64 of
 * "version=1&type=N&app_id=...&request=URL"; replies are Base64 of the answer. Type 1 issues a key
 * for the IP lookup, 2 a forecast, 5 the forecast of a given time (a day's history), 4 a geocode
 * (reverse by latlng= to the nearest city of the table, forward by address= to the matching cities).
 * GET /me?auth=KEY is the IP lookup, answered in plain JSON, refused for a key it did not issue: a
 * loopback caller is located at the city given when the server starts. Forecasts are computed from
 * place and time, in US units.
 */
public class ForecastProxy {
    /** name, country, country code, latitude, longitude */
    private static final String[][] CITIES = {
            {"Hanoi", "Vietnam", "VN", "21.0285", "105.8542"},
            {"Ho Chi Minh City", "Vietnam", "VN", "10.8231", "106.6297"},
            {"London", "United Kingdom", "GB", "51.5074", "-0.1278"},
            {"Manchester", "United Kingdom", "GB", "53.4808", "-2.2426"},
            {"New York", "United States", "US", "40.7128", "-74.0060"},
            {"Chicago", "United States", "US", "41.8781", "-87.6298"},
            {"Los Angeles", "United States", "US", "34.0522", "-118.2437"},
            {"Paris", "France", "FR", "48.8566", "2.3522"},
            {"Berlin", "Germany", "DE", "52.5200", "13.4050"},
            {"Tokyo", "Japan", "JP", "35.6762", "139.6503"},
            {"Sydney", "Australia", "AU", "-33.8688", "151.2093"},
            {"Singapore", "Singapore", "SG", "1.3521", "103.8198"},
    };

    private final HttpServer server;
    private final String loopbackCity;
    private final Set<String> issuedKeys = new HashSet<>();

    private ForecastProxy(String loopbackCity) throws IOException {
        this.loopbackCity = loopbackCity;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api.php", this::proxy);
        server.createContext("/me", this::ipLookup);
        server.start();
    }

    /** Starts on a free loopback port; a loopback caller of the IP lookup is placed in loopbackCity. */
    public static ForecastProxy start(String loopbackCity) throws IOException {
        return new ForecastProxy(loopbackCity);
    }

    public String proxyUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    public String ipLookupUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/me";
    }

    public void stop() {
        server.stop(0);
    }

    private void proxy(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String plain = new String(Base64.getUrlDecoder().decode(query.substring(query.indexOf("param=") + 6)), StandardCharsets.UTF_8);
        String type = plain.replaceAll("^.*?type=(\\d+).*$", "$1");
        String request = plain.substring(plain.indexOf("&request=") + 9);
        String answer;
        if (type.equals("1")) {
            answer = "key" + Long.toHexString(System.nanoTime());
            synchronized (issuedKeys) {
                issuedKeys.add(answer);
            }
        } else if (type.equals("4")) {
            answer = geocode(request);
        } else {
            String[] parts = request.substring(request.lastIndexOf('/') + 1).split(",");
            long time = parts.length > 2 ? Long.parseLong(parts[2]) : System.currentTimeMillis() / 1000;
            answer = forecast(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), time, type.equals("5"));
        }
        send(exchange, 200, Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)));
    }

    private void ipLookup(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String key = query == null ? "" : query.replaceFirst("^auth=", "");
        boolean issued;
        synchronized (issuedKeys) {
            issued = issuedKeys.contains(key);
        }
        if (!issued) {
            send(exchange, 401, "{\"error\":\"invalid key\"}");
            return;
        }
        for (String[] c : CITIES) {
            if (c[0].equals(loopbackCity) && exchange.getRemoteAddress().getAddress().isLoopbackAddress()) {
                send(exchange, 200, String.format(Locale.US, "{\"ip_address\":\"127.0.0.1\",\"country\":\"%s\",\"country_code\":\"%s\","
                        + "\"city\":\"%s\",\"latitude\":%s,\"longitude\":%s}", c[1], c[2], c[0], c[3], c[4]));
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"unknown address\"}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String geocode(String request) throws IOException {
        StringBuilder results = new StringBuilder();
        if (request.contains("latlng=")) {
            String[] ll = request.replaceAll(".*latlng=([^&]*).*", "$1").split(",");
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            String[] nearest = CITIES[0];
            for (String[] c : CITIES) {
                if (distance(c, lat, lng) < distance(nearest, lat, lng)) nearest = c;
            }
            results.append(place(nearest));
        } else {
            String address = URLDecoder.decode(request.replaceAll(".*address=([^&]*).*", "$1"), "UTF-8").toLowerCase(Locale.ENGLISH);
            for (String[] c : CITIES) {
                String name = c[0].toLowerCase(Locale.ENGLISH);
                if (!address.isEmpty() && (name.contains(address) || address.startsWith(name))) {
                    results.append(results.length() > 0 ? "," : "").append(place(c));
                }
            }
        }
        return "{\"results\":[" + results + "],\"status\":\"" + (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "\"}";
    }

    private static double distance(String[] city, double lat, double lng) {
        double dLat = Double.parseDouble(city[3]) - lat, dLng = Double.parseDouble(city[4]) - lng;
        return dLat * dLat + dLng * dLng;
    }

    private static String place(String[] c) {
        return String.format(Locale.US, "{\"formatted_address\":\"%1$s, %2$s\",\"address_components\":["
                        + "{\"long_name\":\"%1$s\",\"short_name\":\"%1$s\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                        + "{\"long_name\":\"%2$s\",\"short_name\":\"%3$s\",\"types\":[\"country\",\"political\"]}],"
                        + "\"geometry\":{\"location\":{\"lat\":%4$s,\"lng\":%5$s}}}", c[0], c[1], c[2], c[3], c[4]);
    }

    /**
     * forecast.io-shaped reply. The zone is whole hours from the longitude. A forecast has 48
     * hours from the current hour and 8 days from today; a given time gives the 24 hours and the
     * day it falls in.
     */
    public static String forecast(double lat, double lng, long time, boolean history) {
        // For Hanoi, a longitude of 105.8542 / 15 is about 7.06, which rounds to an offset of 7,
        // so the zone is named Etc/GMT-7.
        int offset = (int) Math.round(lng / 15);
        long dayStart = Math.floorDiv(time + offset * 3600L, 86400) * 86400 - offset * 3600L;
        long hourStart = history ? dayStart : time - Math.floorMod(time, 3600);
        StringBuilder hourly = new StringBuilder(), daily = new StringBuilder();
        for (int i = 0; i < (history ? 24 : 48); i++) {
            hourly.append(i > 0 ? "," : "").append(point(lat, lng, hourStart + i * 3600L, offset, false));
        }
        for (int i = 0; i < (history ? 1 : 8); i++) {
            daily.append(i > 0 ? "," : "").append(point(lat, lng, dayStart + i * 86400L, offset, true));
        }
        // The zone is always an Etc/GMT name with its sign inverted, as that scheme requires, so
        // UTC+7 becomes Etc/GMT-7. Forecast.io instead names the place's own IANA zone and may
        // give a fractional offset.
        return String.format(Locale.US, "{\"latitude\":%s,\"longitude\":%s,\"timezone\":\"Etc/GMT%s\",\"offset\":%d,"
                        + "\"currently\":%s,\"hourly\":{\"data\":[%s]},\"daily\":{\"data\":[%s]}}",
                lat, lng, offset == 0 ? "" : (offset > 0 ? "-" : "+") + Math.abs(offset), offset,
                point(lat, lng, time, offset, false), hourly, daily);
    }

    /** °F at a place and time: colder away from the equator, in its winter and at night. */
    private static double temperature(double lat, long time, int offset) {
        double dayOfYear = Math.floorMod(time, 31557600L) / 86400.0;
        double season = -Math.signum(lat) * 0.4 * Math.abs(lat) * Math.cos(2 * Math.PI * (dayOfYear - 15) / 365.25);
        double hour = Math.floorMod(time + offset * 3600L, 86400) / 3600.0;
        return 85 - 0.8 * Math.abs(lat) + season + 8 * Math.cos(2 * Math.PI * (hour - 15) / 24);
    }

    private static String point(double lat, double lng, long time, int offset, boolean day) {
        double hour = Math.floorMod(time + offset * 3600L, 86400) / 3600.0;
        boolean daylight = day || (hour >= 6 && hour < 18);
        double t = temperature(lat, time, offset);
        double cloud = (Math.sin(lat / 10 + lng / 7 + time / 32400.0) + 1) / 2;
        double humidity = 0.5 + 0.35 * Math.sin(lat + lng + time / 20000.0);
        double probability = cloud > 0.75 ? Math.min(1, (cloud - 0.75) * 3.6) : 0;
        double wind = 3 + 12 * Math.abs(Math.sin(lat * lng / 100 + time / 21600.0));
        String precipType = t < 34 ? "snow" : "rain";
        String icon, summary;
        if (probability > 0.5) {
            icon = precipType;
            summary = precipType.equals("snow") ? "Snow" : "Rain";
        } else if (cloud > 0.7) {
            icon = "cloudy";
            summary = "Overcast";
        } else if (cloud > 0.35) {
            icon = daylight ? "partly-cloudy-day" : "partly-cloudy-night";
            summary = "Partly Cloudy";
        } else {
            icon = daylight ? "clear-day" : "clear-night";
            summary = "Clear";
        }
        double uv = daylight ? Math.round(10 * (1 - cloud) * Math.cos(Math.toRadians(lat)) * (day ? 1 : Math.sin(Math.PI * (hour - 6) / 12))) : 0;
        StringBuilder json = new StringBuilder(String.format(Locale.US, "{\"time\":%d,\"summary\":\"%s\",\"icon\":\"%s\","
                        + "\"precipIntensity\":%.4f,\"precipProbability\":%.2f,%s\"dewPoint\":%.2f,\"humidity\":%.2f,"
                        + "\"pressure\":%.1f,\"windSpeed\":%.2f,\"windBearing\":%d,\"cloudCover\":%.2f,\"uvIndex\":%.0f,"
                        + "\"ozone\":%.1f,", time, summary, icon, probability * 0.1, probability,
                probability > 0 ? "\"precipType\":\"" + precipType + "\"," : "", t - (1 - humidity) * 36, humidity,
                1013 + 8 * Math.sin(lng / 20 + time / 86400.0), wind, (int) Math.floorMod((long) (lat * 7 + lng * 3 + hour * 15), 360L),
                cloud, uv, 280 + 40 * Math.sin(lat / 30)));
        if (day) {
            double min = t, max = t;
            for (int h = 0; h < 24; h++) {
                double th = temperature(lat, time + h * 3600L, offset);
                min = Math.min(min, th);
                max = Math.max(max, th);
            }
            double moon = ((time - 947182440) / 86400.0 / 29.530588) % 1;
            // Forecast.io gives the sun's real rise and set times, while here they are always 6
            // and 18 hours after the day's local start, whatever the latitude or season.
            json.append(String.format(Locale.US, "\"sunriseTime\":%d,\"sunsetTime\":%d,\"moonPhase\":%.2f,"
                            + "\"temperatureMin\":%.2f,\"temperatureMax\":%.2f,\"apparentTemperatureMax\":%.2f}",
                    time + 6 * 3600, time + 18 * 3600, moon < 0 ? moon + 1 : moon, min, max, max + (humidity - 0.5) * 6));
        } else {
            json.append(String.format(Locale.US, "\"temperature\":%.2f,\"apparentTemperature\":%.2f}",
                    t, t < 50 ? t - wind * 0.3 : t + (humidity - 0.5) * 6));
        }
        return json.toString();
    }
}
