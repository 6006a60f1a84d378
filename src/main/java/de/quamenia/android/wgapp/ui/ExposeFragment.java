/*
 * Shows one flat-share listing. Given an Item, it fetches the detailed Expose by the item's online
 * id, either from Cache or over HTTP, and fills a scrolling layout with prices, descriptions,
 * equipment, energy data, location, offerer details and pictures. The item comes from setItem, the
 * fragment arguments or the saved state. From there retrieveExpose, then showExpose, then
 * populateViews take it from id to screen, and the options menu is rebuilt along the way so its
 * actions show only once expose is set. EventBus events about the favourite, viewed and contacted
 * lists update the view while it exists, and the mode decides which removal notice appears. While
 * the fragment is visible, a delayed post adds the item to the last viewed list unless visibility
 * is lost first.
 */
package de.quamenia.android.wgapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.inject.internal.Nullable;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.Cache;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.LastViewedItemsChangedEvent;
import de.quamenia.android.wgapp.model.Description;
import de.quamenia.android.wgapp.model.EnergyPass;
import de.quamenia.android.wgapp.model.Equipment;
import de.quamenia.android.wgapp.model.Expose;
import de.quamenia.android.wgapp.model.Image;
import de.quamenia.android.wgapp.model.ImageList;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.uielements.MiniMapFragment;
import de.quamenia.android.wgapp.uielements.RecyclingImageView;

import org.apache.http.Header;

import roboguice.inject.InjectView;

public class ExposeFragment extends BaseFragment {

    /**
     * Creates an instance without arguments. The item then comes from setItem, or from arguments
     * the caller sets before the view is created.
     */
    public static ExposeFragment newInstance() {
        return new ExposeFragment();
    }

    MiniMapFragment mf;
    private Item item;
    /**
     * Handler and runnable of the pending last-viewed save. saveToViewedItem sets both together,
     * and they are cleared together whenever the post is cancelled.
     */
    Handler  addItemToViewedHandler;
    Runnable addItemToViewedRunnable;

    /**
     * Must be called before the expose is retrieved, because retrieveExpose checks the mode for
     * empty lists and the event handlers check it to pick a removal notice. The value survives
     * recreation through onSaveInstanceState.
     */
    public void setMode(modeenum mode) {
        this.mode=mode;
    }

    /**
     * Which list the shown item was opened from. The default, resultmode, has no empty-list check
     * and no removal notice.
     */
    public enum modeenum {
        resultmode,
        merkzettelmode,
        lastviewedmode,
        lastcontactedmode
    }

    /**
     * True once populateViews has filled the views for the current expose. empty() resets it, and
     * setUserVisibleHint repopulates only while it is false.
     */
    boolean loaded=false;

    private modeenum mode = modeenum.resultmode;

    /**
     * In merkzettelmode, replaces the listing with a notice as soon as the shown item's guid is no
     * longer in FavItems, for example after it was removed on another screen.
     */
    public void onEventMainThread(FavsChangedEvent e) {
        if(item!=null && !FavItems.contains(item.getGuid()) && mode==modeenum.merkzettelmode) {
            showText("WG wurde vom Merkzettel entfernt");
        }
    }

    /**
     * Same rule as the favourites handler, applied to the last viewed list in lastviewedmode.
     */
    public void onEventMainThread(LastViewedItemsChangedEvent e) {
        if(item!=null && !LastViewedItems.contains(item.getGuid())&& mode==modeenum.lastviewedmode) {
            showText("WG wurde von der Liste der zuletzt angesehenen WGs entfernt");
        }
    }

    /**
     * Runs in every mode and keeps the already-contacted button in step with ContactedItems. With
     * no item the button is hidden.
     */
    public void  onEventMainThread(ContactedItemsChangedEvent e) {
        if(item!=null && ContactedItems.isThere(item.getGuid())) {
            alreadycontacted.setVisibility(View.VISIBLE);
        } else {
            alreadycontacted.setVisibility(View.GONE);
        }

        // Only in lastcontactedmode does dropping out of the contacted list replace the listing
        // with a notice.
        if(mode==modeenum.lastcontactedmode && item!=null && !ContactedItems.isThere(item.getGuid())) {
            showText("WG wurde von der Liste der zuletzt kontaktierten WGs entfernt");
        }
    }

    /**
     * Appends the reference number as it is, without encoding, to a fixed listing-page prefix.
     */
    private String makeDreamflatUrl(String refNumber) {
        String url = "https://www.dreamflat.de/wg-nurnberg/Zimmer-in.";

        url = url + refNumber;

        return url;
    }

    /**
     * Hands the URL to the activity the system resolves for ACTION_VIEW.
     */
    private void startBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mitem) {
        boolean done=true;
        // Without a loaded item and expose the click is consumed and nothing happens, since every
        // action below reads the expose.
        if(item==null || expose==null) {
            return true;
        }
        switch (mitem.getItemId()) {
            case R.id.action_fav:

                    // Toggles the favourite by guid. Invalidating the menu makes
                    // onCreateOptionsMenu redraw the star icon and title for the new state.
                    if(FavItems.contains(item.getGuid())) {
                        FavItems.removeFav(item.getGuid());
                    } else {
                        FavItems.addFav(item);
                    }
                    if(getActivity()!=null) {getActivity().invalidateOptionsMenu();}
                break;
            case R.id.action_share:
                share(expose.getGuid());
                break;
            case R.id.action_unicontact:
                // Offers whose contact text matches exposeIsDreamFlat are contacted on the
                // external site. The browser opens that site's page for the reference number, and
                // the in-app contact paths are skipped.
                if(exposeIsDreamFlat(expose)) {
                    startBrowser(makeDreamflatUrl(expose.getReferenceNumber()));
                    done=true;
                    break;
                }

                // With a blank phone number the only path is the contact form, which receives the
                // whole item. With a phone number, showContactSelectDialog gets both item and
                // expose.
                if(expose.getOfferContact().getPhone().trim().isEmpty())
                {
                    Intent contactIntent =  new Intent(getActivity(),ContactActivity.class);
                    contactIntent.putExtra("contactItem", item);
                    startActivity(contactIntent);
                } else {
                    showContactSelectDialog(item,expose);
                }
                done=true;
                break;
            case R.id.action_map: {
                showMap();
                done=true;
                break;
            }
            // Menu items not handled here go to the base class, and its return value is passed on.
            default: {
                return super.onOptionsItemSelected(mitem);
            }
        }
        return done;
    }

    /**
     * Reads the title, city and coordinates from the expose, so it needs a loaded expose. It is
     * called from the menu, the on-page map button and ShowMapClickListener.
     */
    final void showMap() {
        Intent exposeMapIntent = new Intent(getActivity(),ExposeMapActivity.class);
        exposeMapIntent.putExtra("title", expose.getTitle());
        exposeMapIntent.putExtra("location", expose.getLocation().getCity());
        exposeMapIntent.putExtra("latitude",expose.getGeoData().getLatitude());
        exposeMapIntent.putExtra("longitude",expose.getGeoData().getLongitude());
        startActivity(exposeMapIntent);
    }

    /**
     * Runs again after every invalidateOptionsMenu. Without data all four actions are hidden.
     * Otherwise the favourite icon and title reflect FavItems, and the map action shows only when
     * the geo data offers an environment map. Share and contact keep the visibility given in the
     * menu resource.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.expose, menu);

        MenuItem fav = menu.findItem(R.id.action_fav);
        MenuItem share = menu.findItem(R.id.action_share);
        MenuItem unicontact= menu.findItem(R.id.action_unicontact);
        MenuItem map = menu.findItem(R.id.action_map);
        if(item==null || expose==null) {
            Log.d("EFF", "NULL");
            fav.setVisible(false);
            share.setVisible(false);
            unicontact.setVisible(false);
            map.setVisible(false);

        } else {
            Log.d("EFF", "OCOM 2");
            if(FavItems.contains(item.getGuid())) {
                fav.setIcon(R.drawable.btn_star_checked);
                fav.setTitle("Von Merkzettel entfernen");
            } else {
                fav.setIcon(R.drawable.btn_star_unchecked);
                fav.setTitle("Auf Merkzettel setzen");
            }
            if(expose.getGeoData().getEnvironmentMap()) {
                map.setVisible(true);
            } else {
                map.setVisible(false);
            }
        }
    }

    public Item getItem() {
        return item;
    }

    /**
     * Clears the previous expose and rebuilds the menu first, so its actions hide while the new
     * listing loads. It needs an attached activity and a created view, because it uses
     * getActivity() and scrollView directly.
     */
    public void setItem(Item item) {
        expose=null;
        getActivity().invalidateOptionsMenu();
        this.item = item;

        // Returns to the top so the new listing does not open at the old scroll position.
        scrollView. scrollTo(0, 0);

        retrieveExpose();
    }

    public Expose getExpose() {
        return expose;
    }

    public void setExpose(Expose expose) {
        this.expose = expose;
    }

    private Expose expose;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LLL","onCreate");
        if(savedInstanceState!=null) {
            item = (Item) savedInstanceState.getSerializable("exposeItem");
            mode= (modeenum) savedInstanceState.getSerializable("mode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("exposeItem",item);
        outState.putSerializable("mode",mode);

    }

    /**
     * These views are injected after onCreateView returns. The ones marked Nullable exist only in
     * some layout variants, and whether imagePager is present decides how populatePics shows the
     * pictures.
     */
    @InjectView(R.id.scrollView)
    ScrollView scrollView;

    @InjectView(R.id.vacant)
    TextView vacant;

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.headerPriceType)
    TextView headerpricetype;
    @InjectView(R.id.headerPrice)
    TextView headerprice;
    @InjectView(R.id.objectStreet)
    TextView objectStreet;
    @InjectView(R.id.objectZipCity)
    TextView objectZipCity;
    @InjectView(R.id.onetable)
    TableLayout objektdaten;
    @InjectView(R.id.descriptions)
    ViewGroup descriptionsLayout;
    @InjectView(R.id.ausstattung)
    ViewGroup ausstattungsLayout;
    @InjectView(R.id.imprint)
    Button imprint;
    @InjectView(R.id.showonmap)
    Button showonmap;
    @InjectView(R.id.alreadycontacted)
    Button alreadycontacted;

    @InjectView(R.id.anbieterinfo)
    ViewGroup anbieterinfoLayout;
    @InjectView(R.id.offererCompany)
    TextView offerercompany;
    @InjectView(R.id.offererName)
    TextView offererName;
    @InjectView(R.id.offererStreet)
    TextView offererStreet;
    @InjectView(R.id.offererZipCity)
    TextView offererZipCity;
    @InjectView(R.id.offererPhone)
    TextView offererphone;
    @InjectView(R.id.offererMobile)
    TextView offerermobile;
    @InjectView(R.id.kontaktierentext)
    TextView kontaktierenTextView;

    @Nullable
    @InjectView(R.id.imagePager)
    ViewPager imagePager;
    @Nullable
    @InjectView(R.id.indicator)
    CirclePageIndicator vpi;
    @Nullable
    @InjectView(R.id.picScrollLayout)
    LinearLayout picScrollLayout;
    @Nullable
    @InjectView(R.id.pictitle)
    TextView pictitle;

    @InjectView(R.id.picsLayout)
    ViewGroup picsLayout;

    @InjectView(R.id.headerArea)
    TextView headerarea;

    @InjectView(R.id.arealayout)
    ViewGroup arealayout;

    @InjectView(R.id.energyContent)
    ViewGroup energyContent;
    @InjectView(R.id.energyTitle)
    TextView energyTitle;
    @InjectView(R.id.energyinclude)
    ViewGroup energyinclude;

    @InjectView(R.id.mapFrame)
    ViewGroup mapFrame;

    /**
     * Last value passed to setUserVisibleHint. The map setup and the last-viewed save both depend
     * on it.
     */
    private boolean visible=false;

    /**
     * Read from the addToViewedItems argument. While it is false, saveToViewedItem does nothing.
     */
    private boolean addToViewedItems=false;

    /**
     * Registers on the EventBus here and unregisters in onDestroyView, so events arrive only while
     * the view exists. The inflated view is also kept in layout.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_expose, null);
        layout = v;
        EventBus.getDefault().register(this);

        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments decide whether the fragment adds a menu (true by default) and whether
        // viewing is recorded. The menu is invalidated so the host rebuilds it with the new
        // setting.
        if(getArguments()!=null) {
            setHasOptionsMenu(getArguments().getBoolean("hasMenu", true));
            getActivity().invalidateOptionsMenu();
            addToViewedItems=getArguments().getBoolean("addToViewedItems");
            if(item==null) {
                item = (Item) getArguments().getSerializable("item");
            }
        }
        // Without an item nothing is fetched until setItem is called.
        if (item!=null) {
            retrieveExpose();
        }
    }


    @Override
    public void onDestroyView() {
        // Cancels the pending last-viewed post so it cannot add the item after the view is gone.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if(addItemToViewedHandler!=null && addItemToViewedRunnable!=null) {
            addItemToViewedHandler.removeCallbacks(addItemToViewedRunnable);
            addItemToViewedHandler=null;
            addItemToViewedRunnable=null;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if(expose!=null && isVisibleToUser) {
            setupMap();
            saveToViewedItem();

            if(!loaded && getActivity()!=null) {
                showExpose();
            }
        }
        else if(!isVisibleToUser) {
            destroyMap();
            if(addItemToViewedHandler!=null) {
                addItemToViewedHandler.removeCallbacks(addItemToViewedRunnable);
                addItemToViewedHandler=null;
                addItemToViewedRunnable=null;
            }
        }
    }

    private void addToTable(String label, String value, TableLayout table) {
        // Rows with a null or blank value are skipped. Values built with ""+ are never null, so
        // their rows appear unless the text is blank; for example, "0" still makes a row.
        if(value==null || value.trim().equals("") || table==null) return;

        // Each call inflates a new row and fills its label and value TextViews.
        TableRow tr = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.expose_tablerow,null);
        TextView labelt = (TextView) tr.findViewById(R.id.label);
        TextView valuet = (TextView) tr.findViewById(R.id.value);

        labelt.setText(label);
        valuet.setText(value);

        table.addView(tr);

    }

    private void populateViews() {
        Log.d("ENE", "Phone " + expose.getOfferContact().getPhone());

        // Removes everything the previous expose added before rows and children are added again.
        // Without this, each repopulation would append duplicates.
        empty();

        loaded=true;




        LayoutInflater inflater = LayoutInflater.from(getActivity());


        // The energy section is built only when the pass is visible. Each line below is added
        // independently, so several can appear together.
        EnergyPass pass = expose.getEnergyPass();
        if(pass.getIsVisible()) {
            energyinclude.setVisibility(View.VISIBLE);


            String title;
            // Types containing "Bedarf" count as demand-based and all others as consumption-based.
            // The same test picks the value label further down.
            if(pass.getType().contains("Bedarf"))
                title = "ENERGIEAUSWEIS (BEDARF)";
            else
                title = "ENERGIEAUSWEIS (VERBRAUCH)";

            energyTitle.setText(title);

            // The word "vorhanden" is added only when the pass has neither a value nor a class, so
            // a visible section always has content.
            if(pass.noValue() && pass.getEnergyPassClass()==0) {
                TextView vor = new TextView(getActivity());
                vor.setText("vorhanden");
                vor.setTextAppearance(getActivity(), R.style.StandardText);
                energyContent.addView(vor);


            }

            // A class of 0 means no efficiency class. Larger values show the text from
            // getEnergieeffizienz.
            if(pass.getEnergyPassClass()>0) {
                TextView eff = new TextView(getActivity());
                eff.setText("Energieeffizienzklasse " +pass.getEnergieeffizienz());
                eff.setTextAppearance(getActivity(), R.style.StandardText);

                energyContent.addView(eff);
            }

            if(!pass.noValue()) {
                TextView value = new TextView(getActivity());

                // Drops the last two characters of the value before the unit is appended; for
                // example, "12345" becomes "123". The value must have at least two characters.
                String val = pass.getValue().substring(0,pass.getValue().length()-2);
                String valueLabel;
                if(pass.getType().contains("Bedarf")) valueLabel="Endenergiebedarf";
                else valueLabel="Endenergieverbrauch";

                value.setText(valueLabel+": "+val+" kWh/(m²*a)");
                value.setTextAppearance(getActivity(),R.style.StandardText);
                energyContent.addView(value);
            }



            if(pass.getIncludesWater()) {
                TextView water = new TextView(getActivity());
                water.setText("Energieverbrauch für Warmwasser enthalten");
                water.setTextAppearance(getActivity(), R.style.StandardText);
                energyContent.addView(water);
            }
        } else {
            energyinclude.setVisibility(View.GONE);
        }


        title.setText(expose.getTitle());
        // An empty vacancy text hides the line. Otherwise the text follows "frei " as given.
        if(expose.getVacant().isEmpty()) {
            vacant.setVisibility(View.GONE);
        } else {
            vacant.setVisibility(View.VISIBLE);
            vacant.setText("frei " + expose.getVacant());
        }
        // Takes the price from the item, not the expose. The text is cut after the first "miete"
        // plus one more character, and a bold tag is opened there so Html.fromHtml shows the rest
        // in bold. For "Warmmiete: 350 €", "miete" starts at 4, so the cut is at 10: "Warmmiete:"
        // stays plain and " 350 €" is bold.
        String priceStr = item.getPriceValues().getPriceText();


        priceStr = priceStr.substring(0,priceStr.indexOf("miete")+6)+"<b>";
        priceStr +=item.getPriceValues().getPriceText().substring(item.getPriceValues().getPriceText().indexOf("miete")+6, item.getPriceValues().getPriceText().length());
        headerpricetype.setText(Html.fromHtml(priceStr));
        Log.d("EXX", item.toString());

        // An empty living area hides the whole area block instead of showing an empty label.
        if(expose.getLivingArea().isEmpty()) {
            arealayout.setVisibility(View.GONE);
        } else {

            headerarea.setText(expose.getLivingArea());
            arealayout.setVisibility(View.VISIBLE);
        }



        // The table rows appear in the order of these calls, and blank values drop out through
        // addToTable.
        addToTable("Kaltmiete", expose.getPrice().getPriceNettoKaltMiete(), objektdaten);
        addToTable("Nebenkosten", expose.getPrice().getAdditionalCosts(), objektdaten);
        addToTable("Warmmiete", expose.getPrice().getPriceWarmMiete(), objektdaten);
        addToTable("Preis/m²", expose.getPrice().getSquareMeterPrice(), objektdaten);
        addToTable("Zimmergröße", expose.getLivingArea(), objektdaten);
        addToTable("Bezugsfrei", expose.getVacant(), objektdaten);
        addToTable("WG-Größe", ""+expose.getPersonsMax(), objektdaten);
        addToTable("Geschoss", expose.getFloor(), objektdaten);
        addToTable("Stellplätze", ""+expose.getParkingSlots(), objektdaten);
        addToTable("Preis pro Stellplatz", ""+expose.getPrice().getParkingPrice(), objektdaten);
        addToTable("Kaution", expose.getPrice().getDeposit(), objektdaten);
        addToTable("Online-ID", expose.getOnlineId(), objektdaten);

        // Each description gets its own inflated block, and Tools.filterHtml runs on both title
        // and text before display.
        for(Description d: expose.getDescriptions()) {
            View v = inflater.inflate(R.layout.expose_description, null);
            TextView descTitle = (TextView) v.findViewById(R.id.descTitle);
            TextView descText = (TextView) v.findViewById(R.id.descText);

            String title =  Tools.filterHtml(d.getTitle());

            String text = Tools.filterHtml(d.getText());

            descTitle.setText(title);
            descText.setText(text);

            descriptionsLayout.addView(v);
        }

        // A non-empty commission becomes one more description block under a fixed title.
        if(!expose.getCommission().isEmpty()) {
            View v = inflater.inflate(R.layout.expose_description, null);
            TextView descTitle = (TextView) v.findViewById(R.id.descTitle);
            TextView descText = (TextView) v.findViewById(R.id.descText);

            String text = Tools.filterHtml(expose.getCommission());

            descTitle.setText("Mieterprovision");
            descText.setText(text);

            descriptionsLayout.addView(v);
        }


        // Each equipment entry becomes one TextView with a coloured bullet, rendered through
        // Html.fromHtml.
        for(Equipment e: expose.getEquipment()) {
            TextView tv = new TextView(getActivity());
            tv.setTextAppearance(getActivity(), R.style.StandardText);

            tv.setText(Html.fromHtml("<font color='#cdcc00'>&#8226; </font><font color='#666666'>" + e.getText() + "</font>"));
            ausstattungsLayout.addView(tv);
        }

        //LOCATION

        if(expose.getLocation().getStreet().isEmpty()) {
            objectStreet.setVisibility(View.GONE);
        } else {
            objectStreet.setVisibility(View.VISIBLE);
            objectStreet.setText(expose.getLocation().getStreet());
        }

        // The zip/city line is hidden only when zip, city and the item's district are all empty.
        // Zip "1", city "C" and district "D" give "1 C (D)". Without a zip the same data gives "C
        // (D)".
        if(expose.getLocation().getZip().isEmpty() && expose.getLocation().getCity().isEmpty() &&
                item.getStadtteil().isEmpty()) {
            objectZipCity.setVisibility(View.GONE);
        } else {
            objectZipCity.setVisibility(View.VISIBLE);

            String zipCity;
            if(expose.getLocation().getZip().isEmpty()) {
                zipCity = expose.getLocation().getCity();
            }
            else {
                zipCity = expose.getLocation().getZip()+" "+expose.getLocation().getCity();
            }

            if(!item.getStadtteil().isEmpty()) zipCity+= " ("+item.getStadtteil()+")";
            objectZipCity.setText(zipCity);
        }

        // The button stays hidden on tablets, and also when the geo data has no environment map.
        if(expose.getGeoData().getEnvironmentMap() && !Store.tablet) {

            showonmap.setVisibility(View.VISIBLE);

        } else {
            showonmap.setVisibility(View.GONE);
        }
        // The listener is set again on each populate, replacing the previous one; it reads the
        // expose at click time.
        showonmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();

            }
        });
        // OFFERER
        anbieterinfoLayout.setVisibility(View.VISIBLE);

        // Each offerer field is hidden when empty, so blank fields leave no gaps.
        if(expose.getOfferContact().getCompany().isEmpty()) {
            offerercompany.setVisibility(View.GONE);
        } else {
            offerercompany.setText(expose.getOfferContact().getCompany());
            offerercompany.setVisibility(View.VISIBLE);
        }

        if(expose.getOfferContact().getName().isEmpty()) {
            offererName.setVisibility(View.GONE);
        } else {
            offererName.setText(expose.getOfferContact().getName());
            offererName.setVisibility(View.VISIBLE);
        }



        if(expose.getOfferContact().getStreet().isEmpty()) {
            offererStreet.setVisibility(View.GONE);
        } else {
            offererStreet.setVisibility(View.VISIBLE);
            offererStreet.setText(expose.getOfferContact().getStreet());

        }

        // The line shows if either zip or city is present. The zip and its space are left out when
        // the zip is empty.
        if(!expose.getOfferContact().getZip().isEmpty() || !expose.getOfferContact().getCity().isEmpty()) {
            offererZipCity.setVisibility(View.VISIBLE);
            String zipCity;
            if(expose.getOfferContact().getZip().isEmpty())
                zipCity = expose.getOfferContact().getCity();
            else
                zipCity = expose.getOfferContact().getZip()+" "+expose.getOfferContact().getCity();
            offererZipCity.setText(zipCity);
        } else {
            offererZipCity.setVisibility(View.GONE);
        }

        // Phone and mobile are always hidden here. The phone still decides the contact path in
        // onOptionsItemSelected.
        offererphone.setVisibility(View.GONE);
        offerermobile.setVisibility(View.GONE);
        // The contact hint appears only when the offer contact reports itself empty. Its text is
        // the contact text, replaced by the linked version when exposeIsDreamFlat matches.
        // LinkMovementMethod makes that link tappable.
        if(expose.getOfferContact().isEmpty()) {
            kontaktierenTextView.setVisibility(View.VISIBLE);
            if(!(expose.getOfferContact().getContactText()==null) && !expose.getOfferContact().getContactText().isEmpty()) {
                kontaktierenTextView.setText(expose.getOfferContact().getContactText());
                if(exposeIsDreamFlat(expose)) {
                    kontaktierenTextView.setText(Html.fromHtml(makeContactTextForDreamflat(expose)));
                    kontaktierenTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {
            kontaktierenTextView.setVisibility(View.GONE);
        }
        imprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),ImprintActivity.class);
                // The imprint screen receives only the offerer's address guid and looks up the
                // rest itself.
                i.putExtra("adrguid",expose.getOfferContact().getAdrGuid());
                startActivity(i);
            }
        });

        // Same test as the ContactedItemsChangedEvent handler, keyed here by the expose guid.
        if(ContactedItems.isThere(expose.getGuid())) {
            alreadycontacted.setVisibility(View.VISIBLE);
        } else {
            alreadycontacted.setVisibility(View.GONE);
        }


        populatePics();

        // The map part is set up only while the fragment is visible. Otherwise setUserVisibleHint
        // does it later.
        if(visible) setupMap();



        if(expose.getTitle().contains("Bockenheim")) {
            Log.d("","");
        }

    }

    /**
     * Returns "" when any link in the chain to the contact text is null, or the text is empty.
     * Text that matches exposeIsDreamFlat but lacks the full domain comes back unchanged.
     * Otherwise every occurrence of the domain becomes an anchor to makeDreamflatUrl for the
     * reference number.
     */
    private String makeContactTextForDreamflat(Expose expose) {
        String s="";
        if(!(expose==null || expose.getOfferContact()==null ||expose.getOfferContact().getContactText()==null)
                && !expose.getOfferContact().getContactText().isEmpty()) {
            s= expose.getOfferContact().getContactText();
            if(!s.contains("dreamflat.de")) return s;
            String url = "<a href='"+makeDreamflatUrl(expose.getReferenceNumber())+"'>dreamflat.de</a>";
            s = s.replace("dreamflat.de",url);
            Log.d("dream",s);
        }

        return s;
    }

    /**
     * The order is: hide the loading state, rebuild the menu for the new expose, then fill the
     * views. All three need an attached activity.
     */
    private void showExpose() {
        unshowLoading();
        getActivity().invalidateOptionsMenu();
        populateViews();
    }


    private void retrieveExpose() {
        // Clears any earlier notice first. In the three list modes an empty list leaves nothing to
        // show, so a notice replaces the loading state. resultmode always continues.
        unshowText();
        Log.d("EEE", "Retr exp. mode: " + mode.toString());
        if (item != null) {
            if (mode == modeenum.merkzettelmode && FavItems.getFavs().isEmpty()) {
                showText("Keine WGs auf dem Merkzettel");
                return;
            }

            if (mode == modeenum.lastcontactedmode && ContactedItems.getContactedCopy().isEmpty()) {
                showText("Keine WGs zuletzt kontaktiert");
                return;
            }

            if (mode == modeenum.lastviewedmode && LastViewedItems.getLastViewed().isEmpty()) {
                showText("Keine WGs zuletzt angesehen");
                return;
            }

            showLoading(true);

            // Values.URL_EXPOSE plus the online id serves as both the request URL and the cache
            // key, so a listing fetched once is later served from Cache without a request.
            final String url = Values.URL_EXPOSE + item.getOnlineId();

            // On a cache hit the views are filled right away. The viewed-item save starts only if
            // the fragment is already visible; otherwise setUserVisibleHint starts it later.
            if(Cache.getFromCache(url)!=null) {
                expose= (Expose) Cache.getFromCache(url);
                getActivity().invalidateOptionsMenu();
                unshowLoading();
                populateViews();

                if (visible) {
                    saveToViewedItem();
                }
            } else {
                Tools.getClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // The expose and cache entry are stored even when no activity is attached.
                        // The views are then filled later by setUserVisibleHint, through its
                        // loaded check.
                        expose = Tools.exposeFromResult(response);
                        Cache.addToCache(url, expose);

                        if(getActivity()!=null) {

                            showExpose();

                        }
                        if (visible) {
                            saveToViewedItem();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        unshowLoading();
                        // A 404 means the listing is gone and shows a lasting notice. Any other
                        // failure shows a notice with a retry that hides it and calls
                        // retrieveExpose again.
                        if (statusCode == 404) {
                            Log.d("URL", "404 for " + url);
                            showText("WG ist leider nicht mehr verfügbar");
                        } else {
                            showNetFailNoti("Keine Netzwerkverbindung", "Nochmal versuchen", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    unshowNoti();
                                    ExposeFragment.this.retrieveExpose();
                                }
                            });
                        }
                    }

                    // Rebuilds the menu after success or failure, but only while attached.
                    public void onFinish() {
                        if(getActivity()!=null)getActivity().invalidateOptionsMenu();
                    }
                });
            }
        }
    }

    private boolean exposeIsDreamFlat(Expose expose) {
        // True only when the offer contact text contains a fixed fragment of the external site's
        // domain. A null anywhere along the chain gives false.
        return (!(expose==null || expose.getOfferContact()==null || expose.getOfferContact().getContactText()==null)) && expose.getOfferContact().getContactText().contains("reamflat.de");
    }

    private void setupMap() {
        // Only hides the map frame; no map fragment is added here.
        mapFrame.setVisibility(View.GONE);

    }

    private void destroyMap() {
        // Commits a removal of the fragment held in mf, but only when the map frame has at least
        // one child view.
        if(mapFrame != null && mapFrame.getChildCount()>=1) {
            Log.d("MAP", "map DESTROY");
            FragmentManager fragMan = getChildFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            fragTransaction.remove(mf);
            fragTransaction.commit();
        }
    }

    private void empty() {
        // Resets loaded, clears notices and loading state, and empties every container
        // populateViews fills. picScrollLayout exists only in one layout variant, hence the null
        // check.
        loaded=false;
        destroyMap();
        unshowText();
        unshowLoading();
        unshowNoti();
        objektdaten.removeAllViews();
        descriptionsLayout.removeAllViews();
        ausstattungsLayout.removeAllViews();
        ausstattungsLayout.removeAllViews();
        energyContent.removeAllViews();
        if(picScrollLayout!=null)
            picScrollLayout.removeAllViews();
    }

    private void populatePics() {
        Log.d("AQW","Pop PICS");
        // An empty image list hides the whole picture section. Otherwise the layout variant picks
        // the pager or the scrolling row.
        if(expose.getImages().isEmpty()) {
            Log.d("AQW", "isEmpty");
            picsLayout.setVisibility(View.GONE);
            return;
        }

        if(imagePager!=null) {
            populatePicsViewPager();
        } else {
            populatePicsScrollView();
        }

        picsLayout.setVisibility(View.VISIBLE);

    }

    private void populatePicsViewPager () {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        SectionsPagerAdapter adapter =
                new  SectionsPagerAdapter (getChildFragmentManager());

        adapter.notifyDataSetChanged();

        imagePager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        vpi.setViewPager(imagePager);

        // The title starts with the first image's description and then follows the selected page.
        // The listener goes on the indicator, which is bound to the pager.
        pictitle.setText(expose.getImages().get(0).getDescription());
        vpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                pictitle.setText(expose.getImages().get(i).getDescription());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        adapter.notifyDataSetChanged();

    }

    private void startGallery(int index) {
        Intent intent = new Intent(getActivity(),GalleryActivity.class);
        // Wraps the images in an ImageList so the whole list fits into a single Intent extra,
        // along with the start position.
        ImageList il = new ImageList();
        il.setImages(expose.getImages());
        intent.putExtra("imageList", il);
        intent.putExtra("startindex", index);
        startActivity(intent);
    }

    private void populatePicsScrollView() {
        int index=0;
        for (Image image: expose.getImages()) {
            RecyclingImageView iv = new RecyclingImageView(getActivity());
            // Every image gets a 16 px right margin except the last. With three images, indices 0
            // and 1 get 16 and index 2 gets 0.
            LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            if(index==expose.getImages().size()-1)
                lp.setMargins(0,0,0,0);
            else
                lp.setMargins(0,0,16,0);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setAdjustViewBounds(true);

            // A final copy of the loop index, so each click listener opens the gallery at its own
            // image.
            final int findex=index;

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGallery(findex);
                }
            });

            // All callbacks are empty; ImageLoader only loads the URL into the view.
            ImageLoadingListener ill = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            };

            ImageLoader.getInstance().displayImage(image.getUrl(),iv,ill);

            picScrollLayout.addView(iv);
            index++;
        }

    }

    private void saveToViewedItem() {
        // Only when the arguments asked for it. Every call creates a new Handler and runnable, and
        // cancels one still waiting.
        if(addToViewedItems) {
            Log.d("MMM","Save item");
            if(addItemToViewedHandler!=null) addItemToViewedHandler.removeCallbacks(addItemToViewedRunnable);
            addItemToViewedHandler = new Handler();
            addItemToViewedRunnable = new Runnable() {
                @Override
                public void run() {
                    LastViewedItems.addItem(item);
                }
            };
            // LastViewedItems gets the item only after 5000 ms, and only if losing visibility or
            // onDestroyView has not cancelled the post before then.
            addItemToViewedHandler.postDelayed(addItemToViewedRunnable,5000);
        }
    }

    /**
     * One page per image of the current expose. The count is read from expose on every call.
     */
    public class SectionsPagerAdapter  extends FragmentStatePagerAdapter {


        public SectionsPagerAdapter (FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {

            final PagerPictureFragment fragment = new PagerPictureFragment ();
            String url = expose.getImages().get(position).getUrl();
            // A picture without a URL throws IllegalStateException instead of producing an empty
            // page.
            if(url.isEmpty()) {
                throw new IllegalStateException("No url provided for picture");
            }
            Bundle args = new Bundle();
            args.putString("imageUrl", expose.getImages().get(position).getUrl());
            // Each page keeps its instance across configuration changes. Clicking it opens the
            // gallery at that page's position.
            fragment.setRetainInstance(true);
            fragment.setArguments(args);

            fragment.setOnKlickListener(new PagerPictureFragment.OnKlickListener() {
                @Override
                public void onKlick() {
                    startGallery(position);
                }
            });

            return fragment;
        }

        @Override
        public int getCount() {
            return expose.getImages().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no title text; the image description is shown in pictitle instead.
            return "";
        }
    }


}
