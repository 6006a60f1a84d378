// Stand-in of the app's server for development and tests, doing the real work on its own data:
// reads the regions, listings, offerers and users from the data files and makes the app's items,
// exposes, imprints and searches from them.
package de.quamenia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Collator;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Listings {

    private static final String[] STREETS = {"Lindenstraße", "Bahnhofstraße", "Gartenweg", "Schillerstraße",
            "Hauptstraße", "Am Markt", "Goethestraße", "Kastanienallee"};
    private static final String[] EQUIPMENT = {"Balkon", "Waschmaschine", "Internet (DSL)", "Möbliert",
            "Spülmaschine", "Garten", "Aufzug", "Fahrradkeller"};
    private static final String[] PICTURE_TITLES = {"Zimmer", "Küche", "Bad", "Wohnzimmer", "Balkon"};

    private final List<JsonObject> regions = new ArrayList<JsonObject>();
    private final List<JsonObject> listings = new ArrayList<JsonObject>();
    private final JsonObject offerers;
    final JsonObject users;
    private final Map<String, JsonObject> regionById = new HashMap<String, JsonObject>();
    private final long start;

    /** Listings with "ageHours" are dated that many hours before start, the others carry "created". */
    Listings(String dir, long start) throws IOException {
        this.start = start;
        for (JsonElement r : read(dir, "regions.json").getAsJsonArray()) {
            regions.add(r.getAsJsonObject());
            regionById.put(str(r.getAsJsonObject(), "id"), r.getAsJsonObject());
        }
        offerers = read(dir, "offerers.json").getAsJsonObject();
        users = read(dir, "users.json").getAsJsonObject();
        for (JsonElement e : read(dir, "listings.json").getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            long created = l.has("ageHours") ? start - (long) (l.get("ageHours").getAsDouble() * 3600000L)
                    : Instant.parse(str(l, "created")).toEpochMilli();
            l.addProperty("createdMillis", created);
            listings.add(l);
        }
    }

    private static JsonElement read(String dir, String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, file)), StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static int id(JsonObject l) {
        return l.get("id").getAsInt();
    }

    private static JsonObject region(String id, String name) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", name);
        return r;
    }

    /** Regions named q (exact) or starting with q, ignoring case; at most max. */
    List<JsonObject> regions(String q, boolean prefix, int max) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        String lq = q.trim().toLowerCase(Locale.GERMAN);
        for (JsonObject r : regions) {
            String name = str(r, "name").toLowerCase(Locale.GERMAN);
            if ((prefix ? name.startsWith(lq) : name.equals(lq)) && found.size() < max) {
                found.add(region(str(r, "id"), str(r, "name")));
            }
        }
        return found;
    }

    JsonObject byOnlineId(String onlineId) {
        for (JsonObject l : listings) {
            if (String.valueOf(id(l)).equals(onlineId)) {
                return l;
            }
        }
        return null;
    }

    JsonObject byGuid(String guid) {
        return guid.startsWith("g-") ? byOnlineId(guid.substring(2)) : null;
    }

    /** Listings of the region within the ranges (inclusive, 0 = no limit), in the order of sortby. */
    List<JsonObject> search(String region, int minPrice, int maxPrice, int minSize, int maxSize, String sortby) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject l : listings) {
            double p = num(l, "price");
            double s = num(l, "size");
            if (str(l, "region").equals(region) && (minPrice == 0 || p >= minPrice) && (maxPrice == 0 || p <= maxPrice)
                    && (minSize == 0 || s >= minSize) && (maxSize == 0 || s <= maxSize)) {
                hits.add(l);
            }
        }
        Collections.sort(hits, order(sortby));
        return hits;
    }

    private Comparator<JsonObject> order(final String sortby) {
        final boolean desc = sortby.endsWith(" desc");
        final Collator collator = Collator.getInstance(Locale.GERMAN);
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c;
                if (sortby.startsWith("price")) {
                    c = Double.compare(num(a, "price"), num(b, "price"));
                } else if (sortby.startsWith("wohnflaeche")) {
                    c = Double.compare(num(a, "size"), num(b, "size"));
                } else if (sortby.startsWith("city")) {
                    c = collator.compare(locationName(a), locationName(b));
                } else {
                    // createdate, also for anything unknown
                    c = Long.compare(a.get("createdMillis").getAsLong(), b.get("createdMillis").getAsLong());
                }
                c = desc ? -c : c;
                return c != 0 ? c : id(a) - id(b);
            }
        };
    }

    private String cityName(JsonObject l) {
        return str(regionById.get(str(l, "region")), "name");
    }

    private String locationName(JsonObject l) {
        return l.has("district") ? cityName(l) + " (" + str(l, "district") + ")" : cityName(l);
    }

    private static int pictures(JsonObject l) {
        return l.has("pics") ? l.get("pics").getAsInt() : 2;
    }

    private static int persons(JsonObject l) {
        return l.has("persons") ? l.get("persons").getAsInt() : 2 + id(l) % 3;
    }

    /** "ab sofort", "" or the first of a month after the server start. */
    private String vacant(JsonObject l) {
        int k = id(l) % 3;
        if (k == 0) {
            return "ab sofort";
        }
        if (k == 1) {
            return "";
        }
        LocalDate d = Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).toLocalDate().withDayOfMonth(1)
                .plusMonths(1 + id(l) % 4);
        return String.format("01.%02d.%d", d.getMonthValue(), d.getYear());
    }

    private static String de(String pattern, double v) {
        return String.format(Locale.GERMANY, pattern, v);
    }

    private static String euro(double v) {
        return v > 0 ? de("%.0f €", v) : "";
    }

    private String zip(JsonObject l) {
        String prefix = str(regionById.get(str(l, "region")), "zip");
        return (prefix + String.format("%03d", id(l) * 7 % 1000)).substring(0, 5);
    }

    private JsonObject geoData(JsonObject l) {
        JsonObject region = regionById.get(str(l, "region"));
        String kind = str(l, "geo");
        int id = id(l);
        JsonObject g = new JsonObject();
        g.addProperty("environmentMap", !kind.equals("hidden"));
        g.addProperty("isExact", kind.isEmpty());
        g.addProperty("isVisible", !kind.equals("hidden"));
        g.addProperty("latitude", Math.round((num(region, "lat") + (id * 37 % 100 - 50) / 2000.0) * 1e5) / 1e5);
        g.addProperty("longitude", Math.round((num(region, "lng") + (id * 53 % 100 - 50) / 1500.0) * 1e5) / 1e5);
        return g;
    }

    private static String picture(String base, String size, int id, int n) {
        return base + "pictures/" + size + "/" + id + "-" + n + ".png";
    }

    /** The list entry of a listing; base is the server's address as the client reached it. */
    JsonObject item(JsonObject l, String base) {
        int id = id(l);
        double price = num(l, "price");
        double size = num(l, "size");
        JsonObject it = new JsonObject();
        it.addProperty("guid", "g-" + id);
        it.addProperty("onlineId", String.valueOf(id));
        it.addProperty("id", id);
        it.addProperty("__type", "WgItem");
        it.addProperty("title", str(l, "title"));
        it.addProperty("createDate", Instant.ofEpochMilli(l.get("createdMillis").getAsLong())
                .truncatedTo(ChronoUnit.SECONDS).toString());
        it.addProperty("exposeUrl", base + "expose/" + id);
        it.addProperty("thumbnailUrl", pictures(l) > 0 ? picture(base, "thumb", id, 1) : base + "pictures/thumb/nopicthumb.png");
        it.addProperty("personsMax", String.valueOf(persons(l)));
        it.addProperty("rooms", 1.0);
        it.addProperty("vacant", vacant(l));
        JsonObject category = new JsonObject();
        category.addProperty("estateType", 1);
        category.addProperty("estateTypeDescription", "WG-Zimmer");
        category.addProperty("name", "WG");
        category.addProperty("salesType", 1);
        it.add("category", category);
        it.add("geoData", geoData(l));
        JsonObject land = new JsonObject();
        land.addProperty("value", 0);
        it.add("landArea", land);
        JsonObject living = new JsonObject();
        living.addProperty("value", size);
        it.add("livingArea", living);
        JsonObject location = new JsonObject();
        location.addProperty("name", locationName(l));
        it.add("location", location);
        JsonObject pv = new JsonObject();
        pv.addProperty("currency", "EUR");
        pv.addProperty("price", price);
        pv.addProperty("priceSpecified", price > 0);
        pv.addProperty("priceText", "Warmmiete: " + (price > 0 ? euro(price) : "auf Anfrage"));
        pv.addProperty("sqareMeterPrice", Math.round(price / size * 100) / 100.0);
        pv.addProperty("sqareMeterPriceSpecified", price > 0);
        it.add("priceValues", pv);
        return it;
    }

    /** The details of a listing. */
    JsonObject expose(JsonObject l, String base) {
        int id = id(l);
        double price = num(l, "price");
        double size = num(l, "size");
        double cold = Math.round(price * 0.8);
        JsonObject offerer = offerers.get(str(l, "offerer")).getAsJsonObject();
        boolean exact = !l.has("geo");
        JsonObject e = new JsonObject();
        e.addProperty("guid", "g-" + id);
        e.addProperty("onlineId", String.valueOf(id));
        e.addProperty("referenceNumber", "R-" + id);
        e.addProperty("title", str(l, "title"));
        e.addProperty("vacant", vacant(l));
        String area = de(size % 1 == 0 ? "%.0f m²" : "%.1f m²", size);
        e.addProperty("livingArea", area);
        e.addProperty("personsMax", persons(l));
        e.addProperty("floor", id % 5 == 0 ? "EG" : id % 5 + ". OG");
        e.addProperty("parkingSlots", id % 7 == 0 ? 1 : 0);
        e.addProperty("commission", offerer.has("company") ? "<b>provisionsfrei</b>" : "");

        JsonObject p = new JsonObject();
        p.addProperty("price", euro(price));
        p.addProperty("priceNettoKaltMiete", euro(cold));
        p.addProperty("additionalCosts", euro(price - cold));
        p.addProperty("priceWarmMiete", euro(price));
        p.addProperty("squareMeterPrice", price > 0 ? de("%.2f €", price / size) : "");
        p.addProperty("deposit", euro(2 * cold));
        p.addProperty("parkingPrice", id % 7 == 0 ? "40 €" : "");
        p.addProperty("currency", "EUR");
        p.addProperty("heatingCosts", "");
        p.addProperty("commonCharge", "");
        e.add("price", p);

        JsonObject loc = new JsonObject();
        loc.addProperty("street", exact ? STREETS[id % STREETS.length] + " " + (id % 40 + 1) : "");
        loc.addProperty("zip", zip(l));
        loc.addProperty("city", cityName(l));
        e.add("location", loc);
        e.add("geoData", geoData(l));

        JsonObject pass = new JsonObject();
        JsonArray pd = l.has("pass") ? l.get("pass").getAsJsonArray() : null;
        pass.addProperty("isVisible", pd != null);
        pass.addProperty("type", pd != null ? pd.get(0).getAsString() + "sausweis" : "");
        pass.addProperty("value", pd != null ? pd.get(1).getAsString() : "");
        pass.addProperty("energyPassClass", pd != null ? pd.get(2).getAsInt() : 0);
        pass.addProperty("includesWater", false);
        e.add("energyPass", pass);

        // Private offerers (a name without a city) are located at the listing
        boolean atListing = offerer.has("name") && !offerer.has("city");
        JsonObject oc = new JsonObject();
        for (String key : new String[]{"company", "name", "street", "phone", "contactText"}) {
            oc.addProperty(key, str(offerer, key));
        }
        oc.addProperty("zip", atListing ? zip(l) : str(offerer, "zip"));
        oc.addProperty("city", atListing ? cityName(l) : str(offerer, "city"));
        oc.addProperty("adrGuid", str(l, "offerer"));
        e.add("offerContact", oc);

        JsonArray descriptions = new JsonArray();
        descriptions.add(description("Objektbeschreibung", "<p>" + str(l, "title") + ": ein Zimmer mit ca. "
                + area + " in einer WG mit " + persons(l) + " Bewohnern.</p><p><b>Besichtigung</b> nach Absprache.</p>"));
        descriptions.add(description("Lage", "Gute Anbindung an Bus und Bahn, Einkaufsmöglichkeiten in "
                + locationName(l) + " zu Fuß erreichbar."));
        e.add("descriptions", descriptions);

        JsonArray equipment = new JsonArray();
        for (int i = 0; i < 2 + id % 3; i++) {
            JsonObject eq = new JsonObject();
            eq.addProperty("text", EQUIPMENT[(id + i * 3) % EQUIPMENT.length]);
            equipment.add(eq);
        }
        e.add("equipment", equipment);

        JsonArray images = new JsonArray();
        for (int n = 1; n <= pictures(l); n++) {
            JsonObject img = new JsonObject();
            img.addProperty("url", picture(base, "medium", id, n));
            img.addProperty("xxlUrl", picture(base, "xxl", id, n));
            img.addProperty("description", PICTURE_TITLES[(n - 1) % PICTURE_TITLES.length]);
            images.add(img);
        }
        e.add("images", images);
        return e;
    }

    private static JsonObject description(String title, String text) {
        JsonObject d = new JsonObject();
        d.addProperty("title", title);
        d.addProperty("text", text);
        return d;
    }

    /** The offerer's imprint, {} when it has none or is unknown. */
    JsonObject imprint(String adrGuid) {
        JsonElement offerer = offerers.get(adrGuid);
        return offerer != null && offerer.getAsJsonObject().has("imprint")
                ? offerer.getAsJsonObject().getAsJsonObject("imprint") : new JsonObject();
    }
}
