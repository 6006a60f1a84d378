/*
 * Builds the fixed list of navigation drawer entries, each pairing a German label and a resource
 * icon with the class of the screen it stands for. init must run with a Context before cats is
 * read, since cats is null until then; each call replaces the list with five new entries in the
 * order they are added.
 */
package de.quamenia.android.wgapp.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.ui.InfoActivity;
import de.quamenia.android.wgapp.ui.LastContactedActivity;
import de.quamenia.android.wgapp.ui.LastViewedActivity;
import de.quamenia.android.wgapp.ui.MerkzettelActivity;
import de.quamenia.android.wgapp.ui.SearchActivity;

import java.util.ArrayList;

public class DrawerCats {

    /**
     * Public and static, so any code can read or change this list once init has filled it.
     */
    public static ArrayList<DrawerCat> cats;

    public static void init(Context ctx) {
        cats = new ArrayList<>();
        cats.add(new DrawerCat("Suche", ctx.getResources().getDrawable(R.drawable.ic_search_dark), SearchActivity.class));
        cats.add(new DrawerCat("Merkzettel", ctx.getResources().getDrawable(R.drawable.star_dark_checked), MerkzettelActivity.class));
        cats.add(new DrawerCat("Zuletzt kontaktiert", ctx.getResources().getDrawable(R.drawable.action_contact_dark), LastContactedActivity.class));
        cats.add(new DrawerCat("Zuletzt angesehen", ctx.getResources().getDrawable(R.drawable.ic_recentlyviewed), LastViewedActivity.class));
        cats.add(new DrawerCat("Info", ctx.getResources().getDrawable(R.drawable.ic_info), InfoActivity.class));
    }
    /**
     * Plain holder whose public fields are set once by the constructor.
     */
    public static class DrawerCat {
        public String name;
        public Drawable icon;
        public Class<?> mclass;

        public DrawerCat(String name, Drawable icon, Class<?> mclass) {
            this.name = name;
            this.icon = icon;
            this.mclass = mclass;
        }
    }

}
