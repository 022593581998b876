/*
 * Renders a navigation drawer as a list fragment: a header holding a two-button gender selector
 * above one row per DrawerListItem. onAttach requires the host activity to supply the session and
 * drawer-closing callbacks. onCreateView inflates the header, and onActivityCreated then fetches
 * the session and its preferences, marks the stored gender, asks the session for a cached item
 * refresh, wires the listeners and installs the adapter. Picking a gender writes it to the
 * GENDER_FILTER preference and to the session, and update() re-checks the buttons when notified
 * with "gender". A row click either picks a tab index or launches an action, then asks the host to
 * close the drawer.
 */
package com.jalvobex.fashion.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BuyitApplication;
import com.jalvobex.fashion.activities.others.AboutUsActivity;
import com.jalvobex.fashion.interfaces.OnCloseDrawerRequestedListener;
import com.jalvobex.fashion.interfaces.OnSessionRequestedListener;
import com.jalvobex.fashion.interfaces.RequestListItemsCallback;
import com.jalvobex.fashion.model.Gender;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Preferences;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.ui.RadioButtonAllerBold;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.TextFontsManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DrawerFragment extends ListFragment implements Observer {

    /**
     * Inflated in onCreateView but attached to the ListView only in onActivityCreated, once
     * getListView() exists; the three fields below point into it.
     */
    private View listHeaderView;
    private SegmentedGroup segmented_gender;
    private RadioButtonAllerBold bt_woman;
    private RadioButtonAllerBold bt_man;

    /**
     * Rows in display order. The adapter shows values() in this order, and onListItemClick indexes
     * values() by the adjusted row position, so reordering the constants changes which action a
     * row triggers.
     */
    public enum DrawerListItem {
        PRODUCTS(R.string.products_tab_title, false),
        SEARCH_PRODUCTS(R.string.search_products, false),
        WISHLIST(R.string.wishlist_tab_title, false),
        OPTIONS(R.string.drawer_options, true),
        VOTE_THIS_APP(R.string.drawer_vote_this_app, false),
        SHARE_THIS_APP(R.string.drawer_share_this_app, false),
        SEND_US_FEEDBACK(R.string.drawer_send_us_feedback, false),
        ABOUT_US(R.string.drawer_about_us, false);

        private int titleResId;
        /**
         * True only for OPTIONS, a section heading that DrawerListAdapter draws in the title style
         * at a reduced height.
         */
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
         * Resolves each constant's title string in declaration order, so index i of the result
         * matches values()[i]; a null context throws before any lookup.
         */
        static List<String> getTitles(Context context){
            if (context == null) {
                throw new NullPointerException("The context used to retrieve the list of titles cannot be null");
            }
            List<String> titles = new ArrayList<String>();
            for (DrawerListItem listTitle : DrawerListItem.values()){
                titles.add(context.getString(listTitle.getTitleResId()));
            }
            return titles;
        }
    }

    private OnSessionRequestedListener onSessionRequestedListener;
    private OnCloseDrawerRequestedListener onCloseDrawerRequestedListener;
    private Session session;
    private Preferences preferences;



    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

    }

    /**
     * Both casts must succeed here, because onActivityCreated uses these listeners without null
     * checks; an activity missing either interface fails with a message naming it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            onSessionRequestedListener = (OnSessionRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The class which attached the " +
                    "drawer fragment must implements OnSessionRequestedListener");
        }

        try {
            onCloseDrawerRequestedListener = (OnCloseDrawerRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The class which attached the " +
                    "drawer fragment must implements OnCloseDrawerRequestedListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the ListView assigns its layout params when the header is
        // added; the view lookups assume the layout contains both gender buttons and the segmented
        // group.
        listHeaderView = inflater.inflate(R.layout.drawer_list_header_layout, null);
        segmented_gender = (SegmentedGroup) listHeaderView.findViewById(R.id.segmented_gender);
        bt_woman = (RadioButtonAllerBold) listHeaderView.findViewById(R.id.bt_woman);
        bt_man = (RadioButtonAllerBold) listHeaderView.findViewById(R.id.bt_man);

        // The list view itself comes from ListFragment's default layout; the header is added later
        // because getListView() is not available until this view is returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session comes from the host activity; preferences is cached because the gender
        // listeners below read and write it.
        session = onSessionRequestedListener.requestSession();
        preferences = session.getPreferences();
        //-- We set the gender
        markGender();
        //-- Refresh the items to be shown, allowing the session to use its cache
        refreshItemsToBeShown(true);

        //-- Set the click listener to the segmented group radio buttons
        segmented_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change of the checked button restyles both fonts and closes the drawer
                // without choosing a tab.
                refreshRadioButtons();
                onCloseDrawerRequestedListener.requestCloseDrawer();
            }
        });

        //-- Set the click listener to the woman RadioButton
        bt_woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one button also unchecks the other, which fires with isChecked false;
                // only the newly checked button acts.
                if (isChecked) {
                    //-- We check which is the gender currently set
                    Gender genderSet = Gender.WOMAN;
                    // Writes only when the stored value differs, and the session is updated only
                    // when its gender differs, so reselecting the current gender changes nothing.
                    if (!preferences.get(Preferences.StringId.GENDER_FILTER).equals(genderSet.toString())) {
                        preferences.set(Preferences.StringId.GENDER_FILTER, genderSet.toString());
                    }

                    if (!session.getGender().equals(genderSet)) session.setGender(genderSet);
                }
            }
        });

        //-- Set the click listener to the man RadioButton
        bt_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //-- We check the gender currently set
                    Gender genderSet = Gender.MAN;
                    if (!preferences.get(Preferences.StringId.GENDER_FILTER).equals(genderSet.toString())) {
                        preferences.set(Preferences.StringId.GENDER_FILTER, genderSet.toString());
                    }

                    // Same steps as the woman button, with Gender.MAN.
                    if (!session.getGender().equals(genderSet)) session.setGender(genderSet);
                }
            }
        });

        //-- We add the listHeaderView to the listView
        getListView().addHeaderView(listHeaderView);

        getListView().setBackgroundColor(getResources().getColor(R.color.white));
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.gray_divider)));
        // A 1-pixel divider in the gray_divider colour between rows.
        getListView().setDividerHeight(1);

        //-- We assign the listAdapter to the listView
        DrawerListAdapter drawerListAdapter = new DrawerListAdapter(getActivity(), DrawerListItem.values());
        setListAdapter(drawerListAdapter);
    }


    private void refreshItemsToBeShown(boolean retrieveFromCache) {
        // Passes this fragment, the retrieveFromCache flag and the province code from the location
        // provider. Only failures are handled here, by showing the error message in a long toast;
        // the returned items are ignored.
        session.getItemsToBeShown(retrieveFromCache, this, BuyitApplication.getInstance().getLocationProvider().getProvinceCode(), new RequestListItemsCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, List items, String errorMessage) {
                if (ErrorHandler.isError(requestStatus)) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Checks the button that matches the stored gender and sets the other button's font to
     * regular. A missing key or an unrecognised value leaves the selector untouched. When this
     * runs from onResume the listeners are already attached, so a changed selection also fires
     * them and closes the drawer.
     */
    private void markGender() {
        if (preferences.contains(Preferences.StringId.GENDER_FILTER)) {
            //-- We check which is the gender currently set
            String genderKey = preferences.get(Preferences.StringId.GENDER_FILTER);

            if (Gender.WOMAN.toString().equals(genderKey)) {
                segmented_gender.check(R.id.bt_woman);
                bt_man.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
            } else if (Gender.MAN.toString().equals(genderKey)) {
                segmented_gender.check(R.id.bt_man);
                bt_woman.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        markGender();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //-- We locate the position associated to this item
        position = position - getListView().getHeaderViewsCount();
        // The header (the gender selector) is no item.
        if (position < 0) return;


        //-- We extract the item list clicked
        DrawerListItem listTitleClicked = DrawerListItem.values()[position];

        // Starts at 0 and keeps that value for OPTIONS and for every action row, so those rows
        // close the drawer with tab 0 after their action starts.
        int tab = 0;
        switch (listTitleClicked){
            case PRODUCTS:
                tab = 0;
                break;

            case SEARCH_PRODUCTS:
                tab = 1;
                break;

            case WISHLIST:
                tab = 2;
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
        }

        onCloseDrawerRequestedListener.requestCloseDrawer(tab);
    }

    private void voteThisApp(){
        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "puntuar app", 0);
        BuyitTracker.getInstance().trackRateApp(getActivity());

        Intent in = new Intent(Intent.ACTION_VIEW);
        // Appends an hl=es query parameter to the rating URL taken from resources, then opens it
        // with whatever app handles ACTION_VIEW for it.
        in.setData(Uri.parse(getString(R.string.url_valorar) + "&hl=es"));
        startActivity(in);
    }

    private void shareThisApp() {
        BuyitTracker.getInstance().sendEvent("Analytics", "Compartir la aplicacion", "compartir", 0);
        BuyitTracker.getInstance().trackShareApp(getActivity());
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        // If the task is reset from the launcher, the share activity is cleared from it rather
        // than shown again.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        String shareSubject = getResources().getString(R.string.drawer_share_this_app_body);
        sharingIntent.setType("text/plain");
        // The body text goes into EXTRA_TEXT, and the chooser is titled with the share title
        // string.
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.drawer_share_this_app_title)));
    }

    private void sendUsFeedback(){
        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "mandar sugerencia", 0);
        BuyitTracker.getInstance().trackSuggestions(getActivity());
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail; EXTRA_EMAIL
        // requires an array, even for one recipient.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawer_send_us_feedback));
        startActivity(Intent.createChooser(i, getString(R.string.envio_sugerencias)));
    }

    private void aboutUs(){
        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "acerca de Buyit", 0);
        BuyitTracker.getInstance().trackAbout(getActivity());
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the checked button to the bold font and the unchecked one to regular, keeping the font
     * in step with the selection.
     */
    private void refreshRadioButtons() {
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

    /**
     * GENDER MODULE
     * This method will check the gender set in the preferences and will paint the button checked according to it
     */
    @Override
    public void update(Observable observable, Object data) {
        // Acts only when the notification data's string form is "gender". Each setChecked call
        // fires that button's listener, which finds the preference already matching, and also
        // fires the group listener, which restyles the fonts and closes the drawer.
        if(data.toString().compareTo("gender")==0) {
            if (preferences.contains(Preferences.StringId.GENDER_FILTER)) {
                //-- We retrieve the gender set in the preferences
                String genderKey = preferences.get(Preferences.StringId.GENDER_FILTER);

                if (Gender.WOMAN.toString().equals(genderKey)) {
                    bt_woman.setChecked(true);
                    bt_man.setChecked(false);
                } else if (Gender.MAN.toString().equals(genderKey)) {
                    bt_woman.setChecked(false);
                    bt_man.setChecked(true);
                }
            }
        }
    }
}
