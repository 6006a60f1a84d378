/*
 * Checks, through plain JUnit assertions, how saved searches are merged, ordered, capped and
 * restored, how a Search renders its price and size ranges and compares to another, and how
 * search, count and region URLs are built, fetched and parsed. The helper search builds a Search
 * from a region and four bounds, and fetch reads a URL fully into bytes so the parser tests work
 * on the server's raw answer. The saved-search test relies on SavedSearches being shared static
 * state that starts with no saved searches, so its steps build on each other in order.
 */
package de.quamenia.android.wgapp;

import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Result;
import de.quamenia.android.wgapp.model.Search;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the search screen rests on: saved searches, search texts and equality, server URLs and parsing. */
public class SearchRulesTest extends AppTest {

    /**
     * Builds a Search for a region id and name with price bounds in euros and room-size bounds in
     * square metres; a 0 bound is open, so search(..., 0, 500, 0, 20) renders as "egal - 500 €".
     */
    private static Search search(String id, String name, int minPrice, int maxPrice, int minQm, int maxQm) {
        Search s = new Search();
        s.setRegion(new Region(id, name));
        s.setMinPrice(minPrice);
        s.setMaxPrice(maxPrice);
        s.setMinRoomsize(minQm);
        s.setMaxRoomsize(maxQm);
        return s;
    }

    /**
     * Reads the whole body into memory in 4096-byte chunks; read returns -1 at the end of the
     * stream, which fails the > 0 test and ends the loop.
     */
    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void savedSearchesMatchByCriteriaNewestFirstUpToLimit() {
        // Saving records the region in getSearchedRegions under its display name and flags it
        // locally saved, while the lastSeen already set is kept as the very same Date object.
        Search first = search("berlin", "Berlin", 0, 500, 0, 0);
        Date seen = new Date(1000);
        first.setLastSeen(seen);
        SavedSearches.addSearch(first);
        assertSame(seen, first.getLastSeen());
        assertTrue(SavedSearches.getSearchedRegions().get("Berlin").isLocallySaved());

        // same criteria, other sort order and an unflagged region: replaces the saved one, seen now
        Search again = search("berlin", "Berlin", 0, 500, 0, 0);
        again.setSortby("price");
        SavedSearches.addSearch(again);
        assertEquals(1, SavedSearches.getSearchesCopy().size());
        assertSame(again, SavedSearches.getSimilar(search("berlin", "Berlin", 0, 500, 0, 0)));
        // The replacement gets its lastSeen stamped when saved, so it is later than the 1000 ms
        // set on the first search.
        assertTrue(again.getLastSeen().getTime() > seen.getTime());
        // One differing bound (max price 600 against 500) makes the criteria differ, so no saved
        // search counts as similar.
        assertNull(SavedSearches.getSimilar(search("berlin", "Berlin", 0, 600, 0, 0)));

        // Ten searches that differ only in min price 1 to 10; with Berlin already saved that would
        // make eleven, so the list is capped at ten and the oldest, Berlin, drops out.
        for (int i = 1; i <= 10; i++) {
            SavedSearches.addSearch(search("hamburg", "Hamburg", i, 0, 0, 0));
        }
        ArrayList<Search> saved = SavedSearches.getSearchesCopy();
        assertEquals(10, saved.size());
        // Newest first: the last one added, min price 10, heads the list.
        assertEquals(10, saved.get(0).getMinPrice());
        assertNull(SavedSearches.getSimilar(again));
        // The region map loses Berlin as well once its only saved search is gone.
        assertEquals("[Hamburg]", SavedSearches.getSearchedRegions().keySet().toString());

        // removeSearch is keyed by the hashCode of the search to drop; undo restores it at its
        // former place, since the whole list then equals the copy taken before the removal.
        SavedSearches.removeSearch(saved.get(0).hashCode());
        assertEquals(9, SavedSearches.getSearchesCopy().size());
        SavedSearches.undo();
        assertEquals(saved, SavedSearches.getSearchesCopy());
    }

    @Test
    public void searchTextsAndEquality() {
        // Each pair is price text and size text joined by "|"; an open bound reads "egal", and
        // with both bounds set the unit is written once at the end, as in "300 - 500 €".
        assertEquals("egal|egal", texts(search("b", "B", 0, 0, 0, 0)));
        assertEquals("egal - 500 €|egal - 20 m²", texts(search("b", "B", 0, 500, 0, 20)));
        assertEquals("300 € - egal|12 m² - egal", texts(search("b", "B", 300, 0, 12, 0)));
        assertEquals("300 - 500 €|12 - 20 m²", texts(search("b", "B", 300, 500, 12, 20)));

        // Equality and hashCode ignore sort order, lastSeen and the region's saved flag, but
        // compare the region id, every bound and max persons.
        Search a = search("koeln", "Köln", 300, 500, 12, 20);
        Search b = search("koeln", "Köln", 300, 500, 12, 20);
        b.setSortby("price");
        b.setLastSeen(new Date());
        b.getRegion().setLocallySaved(true);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, search("koeln", "Köln", 300, 500, 12, 21));
        // Same name "Köln" but a different id gives an unequal search, so the id is what counts
        // for the region.
        assertNotEquals(a, search("bonn", "Köln", 300, 500, 12, 20));
        b.setMaxPersons(3);
        assertNotEquals(a, b);

        // clearParams puts sortby back to "createdate%20desc" but keeps the region, so paramsEmpty
        // holds with a region still set.
        a.setSortby("price");
        a.clearParams();
        assertTrue(a.paramsEmpty());
        assertEquals("createdate%20desc", a.getSortby());
        assertEquals("koeln", a.getRegion().getId());
    }

    private static String texts(Search s) {
        return s.getPriceText() + "|" + s.getQmText();
    }

    @Test
    public void searchAndCountUrlsAreAnsweredAndParsed() throws Exception {
        // Page URLs carry cp for the page number and ps for the page size after all search
        // parameters.
        Search s = search("hamburg", "Hamburg", 400, 600, 0, 0);
        String page = Tools.makeSearchUrl(s, 2, 3, false);
        assertEquals(Values.SERVER + "search?region=hamburg&minprice=400&maxprice=600&minsize=0&maxsize=0"
                + "&sortby=createdate%20desc&cp=2&ps=3", page);
        // A page size of -1 is sent as ps=500.
        assertTrue(Tools.makeSearchUrl(s, 1, -1, false).endsWith("&cp=1&ps=500"));
        // With the count flag set the path is count instead of search and cp and ps are left off
        // whatever page arguments are passed.
        String count = Tools.makeSearchUrl(s, 0, -1, true);
        assertEquals(Values.SERVER + "count?region=hamburg&minprice=400&maxprice=600&minsize=0&maxsize=0"
                + "&sortby=createdate%20desc", count);

        // The count endpoint answers with a bare number as text, here 7 listings for Hamburg
        // between 400 and 600.
        assertEquals(7, (int) Integer.valueOf(new String(fetch(count))));
        Result r = Tools.resultFromResponse(fetch(page));
        assertEquals(2, r.getCurrentPage());
        // With 7 listings at 3 per page the last page is 3, that is 7 / 3 rounded up.
        assertEquals(3, r.getLastPage());
        assertEquals(7, (int) r.getTotalCount());
        assertEquals(3, r.getItems().size());
        Result first = Tools.resultFromResponse(fetch(Tools.makeSearchUrl(s, 1, 3, false)));
        assertEquals("g-2001", first.getItems().get(0).getGuid());
        // Page 2's first item is older than page 1's third, so the answer is ordered by create
        // date descending, as the sortby parameter asks.
        assertTrue(r.getItems().get(0).getCreateDate().before(first.getItems().get(2).getCreateDate()));
        Item oldest = Tools.resultFromResponse(fetch(Tools.makeSearchUrl(s, 3, 3, false))).getItems().get(0);
        // The parsed create date must match the exact instant, so the parser keeps time of day and
        // time zone.
        assertEquals(Instant.parse("2024-01-15T09:00:00Z").toEpochMilli(), oldest.getCreateDate().getTime());
    }

    @Test
    public void regionLookupIsAnsweredAndParsed() throws Exception {
        // The query is trimmed and form-encoded, so the inner spaces become "+".
        assertEquals(Values.SERVER + "region?q=Frankfurt+am+Main", Tools.makeRegionSearchUrl(" Frankfurt am Main "));
        // A parsed Region prints as "name (id)".
        assertEquals("[Frankfurt am Main (frankfurt-am-main)]",
                Tools.regionsFromResponse(fetch(Tools.makeRegionSearchUrl(" Frankfurt am Main "))).toString());
        // The umlaut survives both the query and the answer, and regions from the server are not
        // flagged locally saved.
        ArrayList<Region> muenchen = Tools.regionsFromResponse(fetch(Tools.makeRegionSearchUrl("münchen")));
        assertEquals("München", muenchen.get(0).getName());
        assertFalse(muenchen.get(0).isLocallySaved());
        // An ambiguous name yields more than one region, and an unknown name yields an empty list.
        assertEquals(2, Tools.regionsFromResponse(fetch(Tools.makeRegionSearchUrl("Neustadt"))).size());
        assertTrue(Tools.regionsFromResponse(fetch(Tools.makeRegionSearchUrl("Atlantis"))).isEmpty());
    }
}
