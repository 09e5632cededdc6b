// Stand-in for the weather data provider's forecast model: weather computed from a city and the
// clock by smooth deterministic functions (no canned answers, no randomness).
package weatherserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/** The weather of a city at an instant (at()) or over a local day (day()), metric; fields named as sent. */
final class Weather {
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] MOON = {"New Moon", "Waxing Crescent", "First Quarter",
            "Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};

    double temperature, tempMin, tempMax, dewPoint, windSpeed, pressure, visibility, precipitation;
    int iconCode, humidity, cloudCover, uvIndex, rainProbability, snowProbability, thunderstormProbability;
    String description, windDirection, moonPhase;
    long sunrise, sunset;
    boolean day;

    static Weather at(City c, long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(ZoneId.of(c.zone));
        double hour = local.getHour() + local.getMinute() / 60.0, hours = t / 3600.0, phase = c.index * 1.7;
        // Passing weather systems, a few days each: +1 a wet low, -1 a dry high.
        double system = 0.6 * Math.sin(2 * Math.PI * hours / (24 * 4.7) + phase)
                + 0.4 * Math.sin(2 * Math.PI * hours / (24 * 2.3) + 2 * phase);
        double season = Math.cos(2 * Math.PI * (local.getDayOfYear() - (c.lat >= 0 ? 200 : 17)) / 365.25);
        double afternoon = Math.sin(2 * Math.PI * (hour - 9) / 24); // +1 at 15:00, -1 at 03:00
        double gust = 0.5 + 0.5 * Math.sin(2 * Math.PI * hours / (24 * 3.3) + phase);

        Weather w = new Weather();
        w.cloudCover = clamp(100 * (0.15 + 0.75 * c.wet + 0.45 * system), 100);
        w.temperature = c.mean + c.seasonal * season - 2.5 * system
                + c.daily * (1 - 0.5 * w.cloudCover / 100.0) * afternoon;
        int chance = clamp((w.cloudCover - 55) * 2.2, 100);
        w.snowProbability = w.temperature < 3 ? clamp(chance * (3 - w.temperature) / 5, chance) : 0;
        w.thunderstormProbability = w.temperature > 22 ? clamp(chance * (w.temperature - 22) / 8, chance) : 0;
        w.rainProbability = chance - w.snowProbability;
        w.precipitation = chance > 50 ? (chance - 50) / 50.0 * (0.2 + c.wet) : 0; // mm in the hour
        w.humidity = clamp(45 + 30 * c.wet + 0.3 * w.cloudCover - 14 * afternoon, 100);
        double g = Math.log(Math.max(1, w.humidity) / 100.0) + 17.62 * w.temperature / (243.12 + w.temperature);
        w.dewPoint = 243.12 * g / (17.62 - g); // Magnus formula
        w.windSpeed = 6 + 10 * gust + 8 * Math.max(0, system) + 3 * afternoon;
        w.windDirection = compass(c.index * 47 + 70 * Math.sin(2 * Math.PI * hours / (24 * 6.1) + phase));
        w.pressure = 1013 - 14 * system;
        // Sun elevation from the solar hour (UTC + longitude) and the declination of the day.
        double hourAngle = Math.toRadians(15 * ((t % 86400) / 3600.0 + c.lon / 15 - 12));
        double lat = Math.toRadians(c.lat), decl = declination(local.getDayOfYear());
        double sinElevation = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle);
        w.day = sinElevation > 0;
        w.uvIndex = w.day ? clamp(12 * Math.pow(sinElevation, 1.5) * (1 - 0.6 * w.cloudCover / 100.0), 12) : 0;
        w.classify(chance, local.getHour());
        w.visibility = w.iconCode == 4 ? 0.5 : chance >= 50 ? 5 : 20 - 0.1 * w.humidity;
        return w;
    }

    /** A local day: extremes, highest chances and total precipitation over its hours; sky from the mean cloud. */
    static Weather day(City c, LocalDate date) {
        Weather d = new Weather();
        d.tempMin = Double.MAX_VALUE;
        d.tempMax = -Double.MAX_VALUE;
        d.day = true;
        int chance = 0, hours = 0, cloud = 0;
        for (ZonedDateTime h = date.atStartOfDay(ZoneId.of(c.zone)); h.toLocalDate().equals(date); h = h.plusHours(1)) {
            Weather w = at(c, h.toEpochSecond());
            d.tempMin = Math.min(d.tempMin, w.temperature);
            d.tempMax = Math.max(d.tempMax, w.temperature);
            chance = Math.max(chance, w.rainProbability + w.snowProbability);
            d.snowProbability = Math.max(d.snowProbability, w.snowProbability);
            d.thunderstormProbability = Math.max(d.thunderstormProbability, w.thunderstormProbability);
            d.precipitation += w.precipitation;
            d.windSpeed += w.windSpeed;
            cloud += w.cloudCover;
            hours++;
            if (h.getHour() == 12) {
                d.temperature = w.temperature;
                d.humidity = w.humidity;
                d.windDirection = w.windDirection;
            }
        }
        d.cloudCover = cloud / hours;
        d.windSpeed /= hours;
        d.rainProbability = chance - d.snowProbability;
        d.classify(chance, 12);
        double lat = Math.toRadians(c.lat), decl = declination(date.getDayOfYear());
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, -Math.tan(lat) * Math.tan(decl))))) * 240;
        double noon = date.toEpochDay() * 86400 + (12 - c.lon / 15) * 3600;
        d.sunrise = Math.round(noon - halfDay);
        d.sunset = Math.round(noon + halfDay);
        // Moon age at local noon, from the new moon of 2000-01-06 18:14 UTC and the synodic month.
        double month = 29.530588853, age = ((noon - 947182440) / 86400 % month + month) % month;
        d.moonPhase = MOON[(int) Math.round(age / month * 8) % 8];
        return d;
    }

    /** Icon code and text: 1 clear, 2 partly cloudy, 3 cloudy, 4 fog, 5 rain, 6 thunderstorm, 7 snow. */
    private void classify(int chance, int hour) {
        if (chance >= 50) {
            iconCode = snowProbability * 2 >= chance ? 7 : thunderstormProbability >= 40 ? 6 : 5;
            description = iconCode == 7 ? "Snow" : iconCode == 6 ? "Thunderstorm" : chance >= 75 ? "Rain" : "Light rain";
        } else if (humidity >= 92 && temperature < 12 && hour >= 4 && hour < 10) {
            iconCode = 4;
            description = "Fog";
        } else {
            iconCode = cloudCover < 25 ? 1 : cloudCover < 65 ? 2 : 3;
            description = iconCode == 1 ? (day ? "Sunny" : "Clear") : iconCode == 2 ? "Partly cloudy" : "Cloudy";
        }
    }

    private static String compass(double degrees) {
        return COMPASS[(int) Math.round((degrees % 360 + 360) % 360 / 22.5) % 16];
    }

    private static double declination(int dayOfYear) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
    }

    private static int clamp(double value, int max) {
        return (int) Math.max(0, Math.min(max, Math.round(value)));
    }
}
