/*
 * Side drawer listing the app's sections under a header that holds a gender selector and a
 * register button. The host activity must implement two listener interfaces, checked in onAttach;
 * through them it supplies the session and closes the drawer. onCreateView finds the header views.
 * onActivityCreated then restores the saved gender, wires the listeners, adds the header and sets
 * the adapter. A row tap is mapped back to a DrawerListItem by position, starts an activity or
 * intent or picks a tab, and then asks the host to close the drawer.
 */
package es.melrilio.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import es.melrilio.R;
import es.melrilio.activities.others.AboutUsActivity;
import es.melrilio.activities.others.SearchBrandActivity;
import es.melrilio.activities.products.FilterActivity;
import es.melrilio.activities.register.RegisterActivity;
import es.melrilio.interfaces.OnCloseDrawerRequestedListener;
import es.melrilio.interfaces.OnSessionRequestedListener;
import es.melrilio.model.Gender;
import es.melrilio.session.Preferences;
import es.melrilio.session.Session;
import es.melrilio.ui.ButtonAller;
import es.melrilio.ui.RadioButtonAllerBold;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.TextFontsManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the sidebar in the app from which all sections can be accessed.
 *
 */
public class DrawerFragment extends ListFragment {

    /**
     * The views associated with the header of the list
     */
    private View listHeaderView;

    /**
     * Radio group holding the two gender buttons; its change listener restyles both buttons and
     * closes the drawer.
     */
    private SegmentedGroup segmented_gender;

    private RadioButtonAllerBold bt_woman;

    private RadioButtonAllerBold bt_man;

    /**
     * Kept invisible by onActivityCreated, although its click handler is still set.
     */
    private ButtonAller bt_register;

    /**
     * The listener method which is subscribed to requests to obtain a session.
     */
    private OnSessionRequestedListener onSessionRequestedListener;

    /**
     * The listener method which is subscribed to requests to close drawer.
     */
    private OnCloseDrawerRequestedListener onCloseDrawerRequestedListener;

    /**
     * The session which manages the user's data.
     */
    private Session session;

    /**
     * The preferences.
     */
    private Preferences preferences;

    /**
     * The list's items' types.
     */
    public enum DrawerListItem {

        /**
         * The order of the constants is the row order in the list, both for drawing and for taps,
         * since the adapter and onListItemClick both use values().
         */
        PRODUCTS(R.string.search_products, false),

        OFFERS(R.string.drawer_offers, false),

        CATALOGS(R.string.drawer_catalogs, false),

        BRANDS(R.string.drawer_brands, false),

        /**
         * OPTIONS is the only section title (isTitle true); its row is drawn smaller, and a tap on
         * it only closes the drawer.
         */
        OPTIONS(R.string.drawer_options, true),

        VOTE_THIS_APP(R.string.drawer_vote_this_app, false),

        SHARE_THIS_APP(R.string.drawer_share_this_app, false),

        SEND_US_FEEDBACK(R.string.drawer_send_us_feedback, false),

        ABOUT_US(R.string.drawer_about_us, false);

        private int titleResId;

        private boolean isTitle;

        DrawerListItem(int titleResId, boolean isTitle) {
            this.titleResId = titleResId;
            this.isTitle = isTitle;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public boolean isTitle() {
            return isTitle;
        }

        /**
         * Gets a list with the titles of the drawer's items depending on the context.
         *
         * @param context the application's context
         * @return a list with the titles
         */
        static List<String> getTitles(Context context) {

            // Fails at once with a NullPointerException that names the cause, instead of failing
            // inside getString.
            if (context == null) {
                throw new NullPointerException("The context used to retrieve the list of titles cannot be null");
            }

            List<String> titles = new ArrayList<>();

            // Yields one title per constant, in declaration order, matching the row order.
            for (DrawerListItem listTitle : DrawerListItem.values()) {
                titles.add(context.getString(listTitle.getTitleResId()));
            }

            return titles;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each interface is checked on its own, so the error says which one the host activity
        // lacks.
        try {
            this.onSessionRequestedListener = (OnSessionRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The class which attached the drawer fragment must implements OnSessionRequestedListener");
        }

        try {
            this.onCloseDrawerRequestedListener = (OnCloseDrawerRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The class which attached the drawer fragment must implements OnCloseDrawerRequestedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; it is added later as a list header in onActivityCreated, once
        // the list view exists.
        listHeaderView = inflater.inflate(R.layout.drawer_list_header_layout, null);
        bt_register = (ButtonAller) listHeaderView.findViewById(R.id.bt_register);
        segmented_gender = (SegmentedGroup) listHeaderView.findViewById(R.id.segmented_gender);
        bt_woman = (RadioButtonAllerBold) listHeaderView.findViewById(R.id.bt_woman);
        bt_man = (RadioButtonAllerBold) listHeaderView.findViewById(R.id.bt_man);
        // The header views are looked up before the default list layout is built; the header is
        // not yet in the list.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The session comes from the host activity, which is why onAttach requires that listener;
        // the preference and gender changes below go through it.
        session = onSessionRequestedListener.requestSession();
        preferences = session.getPreferences();

        // The saved gender is restored before any listener is attached, so checking a button here
        // neither writes the preference back nor closes the drawer; a stored value other than
        // WOMAN or MAN leaves both buttons unchecked.
        if (preferences.contains(Preferences.StringId.GENDER_FILTER)) {
            String genderKey = preferences.get(Preferences.StringId.GENDER_FILTER);
            if (Gender.WOMAN.toString().equals(genderKey)) {
                segmented_gender.check(R.id.bt_woman);
                // The button not selected gets the regular font, the same style
                // refreshRadioButtons gives an unchecked button.
                bt_man.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
            } else if (Gender.MAN.toString().equals(genderKey)) {
                segmented_gender.check(R.id.bt_man);
                bt_woman.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
            }
        }

        // Any change of selection restyles both buttons and closes the drawer; the saving is done
        // by the per-button listeners below.
        segmented_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                            refreshRadioButtons();
                                                            onCloseDrawerRequestedListener.requestCloseDrawer();
                                                        }
                                                    }
        );

        bt_woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button that becomes checked saves, and the other button's unchecked
                // callback is ignored, so each switch stores one value in both the preferences and
                // the session.
                if (isChecked) {
                    Gender genderSet = Gender.WOMAN;
                    preferences.set(Preferences.StringId.GENDER_FILTER, genderSet.toString());
                    session.setGender(genderSet);
                }
            }
        });

        bt_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Gender genderSet = Gender.MAN;
                    preferences.set(Preferences.StringId.GENDER_FILTER, genderSet.toString());
                    session.setGender(genderSet);
                }
            }
        });

        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRegister();
            }
        });
        // INVISIBLE rather than GONE, so the button still takes its space in the header.
        bt_register.setVisibility(View.INVISIBLE);

        // The header is added before setListAdapter, which older platform versions require for
        // addHeaderView.
        getListView().addHeaderView(listHeaderView);
        getListView().setBackgroundColor(getResources().getColor(R.color.white));
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.gray_divider)));
        getListView().setDividerHeight(1);

        // The adapter shows every constant in declaration order, the same array onListItemClick
        // indexes into.
        DrawerListAdapter drawerListAdapter = new DrawerListAdapter(getActivity(), DrawerListItem.values());
        setListAdapter(drawerListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // tab stays 0 for entries that handle the tap themselves; 2 and 3 ask the host to close
        // the drawer onto the offers or catalogs tab.
        int tab = 0;
        // The header counts as a list row, so with one header a tap on row 1 becomes position 0,
        // PRODUCTS.
        position = position - getListView().getHeaderViewsCount();
        if (position < 0) return; // a tap on the header itself is no row
        DrawerListItem listTitleClicked = DrawerListItem.values()[position];

        switch (listTitleClicked) {

            case PRODUCTS:
                BuyitTracker.getInstance().openFilter(getActivity(), true);
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                startActivity(intent);
                break;

            case OFFERS:
                tab = 2;
                break;

            case CATALOGS:
                tab = 3;
                break;

            case BRANDS:
                BuyitTracker.getInstance().trackSearchBrands(getActivity(), getString(R.string.property_origin_drawer));
                Intent startsBrandActivityIntent = new Intent(getActivity(), SearchBrandActivity.class);
                startActivity(startsBrandActivityIntent);
                break;

            case VOTE_THIS_APP:
                voteThisApp();
                break;

            case SHARE_THIS_APP:
                shareThisApp();
                break;

            case SEND_US_FEEDBACK:
                sendUsFeedback();
                break;

            case ABOUT_US:
                aboutUs();
                break;

            // OPTIONS is a section title; a tap on it only falls through to closing the drawer.
            case OPTIONS:
                break;
        }
        // Every tap except one on the header closes the drawer, either plainly or onto the chosen
        // tab.
        if (tab == 0) {
            onCloseDrawerRequestedListener.requestCloseDrawer();
        } else {
            onCloseDrawerRequestedListener.requestCloseDrawer(tab);
        }
    }

    /**
     * Goes to the vote this app section when the user clicks on it
     */
    private void voteThisApp() {
        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "puntuar app", 0L);
        BuyitTracker.getInstance().trackRateApp(getActivity());
        Intent in = new Intent(Intent.ACTION_VIEW);
        // Appends a parameter starting with "&", so the URL string resource must already carry a
        // query part.
        in.setData(Uri.parse(getString(R.string.url_valorar) + "&hl=es"));
        startActivity(in);
    }

    /**
     * Goes to the share this app section when the user clicks on it
     */
    private void shareThisApp() {
        BuyitTracker.getInstance().sendEvent("Analytics", "Compartir la aplicacion", "compartir", 0L);
        BuyitTracker.getInstance().trackShareApp(getActivity());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The share activity is cleared from this task when the task is reset, so relaunching the
        // app returns to it and not to the share screen.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.drawer_share_this_app_body));
        // createChooser shows the picker each time instead of using a default app.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.drawer_share_this_app_title)));
    }

    /**
     * Goes to the send us feedback section when the user clicks on it
     */
    private void sendUsFeedback() {
        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "mandar sugerencia", 0L);
        BuyitTracker.getInstance().trackSuggestions(getActivity());
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the choice to email apps; EXTRA_EMAIL takes an array of
        // addresses.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawer_send_us_feedback));
        startActivity(Intent.createChooser(i, getString(R.string.envio_sugerencias)));
    }

    /**
     * Goes to the about us section when the user clicks on it
     */
    private void aboutUs() {
        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "acerca de Buyit", 0L);
        BuyitTracker.getInstance().trackAbout(getActivity());
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the register.
     */
    private void goToRegister() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
        // The register screen starts first, and the drawer is then closed so it is shut when the
        // user comes back.
        onCloseDrawerRequestedListener.requestCloseDrawer();
    }

    /**
     * Updates the gender radio buttons font type.
     */
    private void refreshRadioButtons() {
        // A checked button gets the bold font and an unchecked one the regular font; both are set
        // each time, so the pair stays consistent whichever one changed.
        if (!bt_woman.isChecked()) {
            bt_woman.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
        } else {
            bt_woman.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_BOLD);
        }
        if (!bt_man.isChecked()) {
            bt_man.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
        } else {
            bt_man.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_BOLD);
        }
    }
}
