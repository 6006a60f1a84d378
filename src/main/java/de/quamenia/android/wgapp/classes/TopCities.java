package de.quamenia.android.wgapp.classes;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.model.Region;

import java.util.ArrayList;

/**
 * Cities offered on the start screen while there are no saved searches. Some have a background
 * picture (0 = none).
 */
public class TopCities {

    private static final ArrayList<TopCity> cities = new ArrayList<TopCity>();

    static {
        cities.add(new TopCity("berlin", "Berlin", R.drawable.city_berlin));
        cities.add(new TopCity("hamburg", "Hamburg", R.drawable.city_hamburg));
        cities.add(new TopCity("muenchen", "München", R.drawable.city_muenchen));
        cities.add(new TopCity("koeln", "Köln", R.drawable.city_koeln));
        cities.add(new TopCity("frankfurt-am-main", "Frankfurt am Main", 0));
        cities.add(new TopCity("stuttgart", "Stuttgart", 0));
        cities.add(new TopCity("leipzig", "Leipzig", 0));
        cities.add(new TopCity("dresden", "Dresden", 0));
    }

    public static ArrayList<TopCity> getCities() {
        return cities;
    }

    public static class TopCity {
        private final String regionId;
        private final String name;
        private final int picture;

        public TopCity(String regionId, String name, int picture) {
            this.regionId = regionId;
            this.name = name;
            this.picture = picture;
        }

        public String getName() {
            return name;
        }

        public int getPicture() {
            return picture;
        }

        /**
         * A new Region each time, since searches keep and flag the one they get.
         */
        public Region getRegion() {
            return new Region(regionId, name);
        }
    }
}
