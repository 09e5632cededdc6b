// Stand-in for the weather data provider's location database: a small table of real cities.
package weatherserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A city with its place, time zone and a rough climate that the weather is computed from. */
final class City {
    /** key | name | country | lat | lon | zone | mean °C | seasonal ± °C | daily ± °C | rainy-ness 0..1 */
    private static final String[] TABLE = {
            "1001|Hanoi|Vietnam|21.03|105.85|Asia/Ho_Chi_Minh|24.0|6.5|4.0|0.60",
            "1002|Ho Chi Minh City|Vietnam|10.82|106.63|Asia/Ho_Chi_Minh|28.0|1.5|4.5|0.55",
            "1003|London|United Kingdom|51.51|-0.13|Europe/London|11.5|7.0|4.0|0.60",
            "1004|New York|United States|40.71|-74.01|America/New_York|13.0|12.0|4.5|0.45",
            "1005|Tokyo|Japan|35.68|139.69|Asia/Tokyo|16.0|10.0|4.0|0.50",
            "1006|Sydney|Australia|-33.87|151.21|Australia/Sydney|18.5|5.0|4.0|0.45",
            "1007|Paris|France|48.86|2.35|Europe/Paris|12.5|8.0|5.0|0.50",
            "1008|Moscow|Russia|55.76|37.62|Europe/Moscow|5.8|14.0|4.5|0.50",
            "1009|Cairo|Egypt|30.04|31.24|Africa/Cairo|22.5|7.0|7.0|0.05",
            "1010|Singapore|Singapore|1.35|103.82|Asia/Singapore|27.5|0.8|3.5|0.75",
            "1011|Reykjavik|Iceland|64.15|-21.94|Atlantic/Reykjavik|5.0|6.0|2.5|0.70",
            "1012|Dubai|United Arab Emirates|25.20|55.27|Asia/Dubai|28.0|7.5|6.0|0.05",
            "1013|Los Angeles|United States|34.05|-118.24|America/Los_Angeles|18.5|4.5|6.0|0.15",
    };
    static final List<City> ALL = new ArrayList<>();

    static {
        for (String row : TABLE) ALL.add(new City(row.split("\\|")));
    }

    final String key, name, country, zone;
    final double lat, lon, mean, seasonal, daily, wet;
    /** Position in the table: gives each city its own phase in the weather functions. */
    final int index = ALL.size();

    private City(String[] f) {
        key = f[0];
        name = f[1];
        country = f[2];
        lat = Double.parseDouble(f[3]);
        lon = Double.parseDouble(f[4]);
        zone = f[5];
        mean = Double.parseDouble(f[6]);
        seasonal = Double.parseDouble(f[7]);
        daily = Double.parseDouble(f[8]);
        wet = Double.parseDouble(f[9]);
    }

    static City byKey(String key) {
        for (City c : ALL) if (c.key.equals(key)) return c;
        return null;
    }

    /** Case-insensitive match on the city name: prefix matches first, then other substrings. */
    static List<City> search(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<City> prefix = new ArrayList<>(), inside = new ArrayList<>();
        for (City c : ALL) {
            String n = c.name.toLowerCase(Locale.ROOT);
            if (q.isEmpty()) continue;
            if (n.startsWith(q)) prefix.add(c);
            else if (n.contains(q)) inside.add(c);
        }
        prefix.addAll(inside);
        return prefix;
    }

    /** The city nearest to the point by great-circle (haversine) distance. */
    static City nearest(double lat, double lon) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : ALL) {
            double a = Math.pow(Math.sin(Math.toRadians(c.lat - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(c.lat)) * Math.pow(Math.sin(Math.toRadians(c.lon - lon) / 2), 2);
            if (a < bestDistance) {
                bestDistance = a;
                best = c;
            }
        }
        return best;
    }
}
