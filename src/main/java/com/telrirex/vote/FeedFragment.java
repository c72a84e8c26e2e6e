/*
 * Shows two poll lists under a tab bar, "POLL FEED" and "MY FOLLOWING", and fills each one page by
 * page from a server endpoint. Each response is parsed into Realm objects and upserted into a
 * local table. The whole table is then read back, sorted by poll_pk descending, into an in-memory
 * list that a nested adapter renders. Selecting a tab clears that tab's list and Realm table and
 * reloads from offset 0, while scrolling to the end asks for the next page using the list size as
 * the offset. Row clicks vote, toggle follow, open detail or profile screens, or build and share a
 * combined image; myRealm and the lists must exist before any of these run.
 */
package com.telrirex.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;
import com.telrirex.vote.objects.PollObject;
import com.telrirex.vote.objects.PollObjectFollowing;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.others.ProgressBarAnimation;
import com.telrirex.vote.others.VerticalProgressBar;
import com.telrirex.vote.utils.ABTextUtil;
import com.telrirex.vote.utils.Constant;
import com.telrirex.vote.utils.EndlessScrollListener;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Realm instance and one progress HUD that every request and both adapters use. The
 * adapters are inner classes, so their click handlers reach myRealm, myuserobj, vote_poll and
 * follow directly.
 */
public class FeedFragment extends Fragment {

    /**
     * The single HUD for all requests. Each request shows it and dismisses it in both its success
     * and error callbacks, so one finishing request hides it even while another is still running.
     */
    KProgressHUD hud;
    SessionManager SM;
    /**
     * Read once in onCreateView. Its user pk and token go into the User-Id and Auth-Code headers
     * of every request. The feed adapter also compares the user pk with each row's user_fk to hide
     * the follow button on the user's own polls.
     */
    UserObject myuserobj;
    /**
     * Two stacked lists, one per tab. Load_selected_tab_data keeps exactly one of them visible.
     */
    ListView feedlistview, feedlistview_following;
    /**
     * Each adapter keeps a reference to the same list object the fragment refills. Clearing and
     * re-adding into that list, followed by notifyDataSetChanged, is how the screen updates.
     */
    FeedListAdapter FLA;
    FeedListAdapterFollowing FLAF;
    View view;

    /**
     * Opened in onCreateView. Every write in this file (deletes, upserts, setters on managed
     * objects) runs between beginTransaction and commitTransaction on this instance.
     */
    private Realm myRealm;

    private TabLayout allTabs;
    /**
     * Rebuilt from the PollObject table by getAllPolls. Its size is also the offset sent for the
     * next page, so it must hold every row fetched since the last clear.
     */
    List<PollObject> poll_feed_data;
    /**
     * The same role for the following tab: getAllPollsFollowing rebuilds it from the
     * PollObjectFollowing table, and its size is the next page offset.
     */
    List<PollObjectFollowing> my_following_data;

    /**
     * Returns 0 only when which_tab equals "POLL FEED" ignoring case; any other label, including
     * "MY FOLLOWING", gives 1. follow() uses this to pick which Realm table to update, so it
     * follows the visible tab rather than the adapter that was clicked.
     */
    public int which_tab_selected() {
        return which_tab.equalsIgnoreCase("POLL FEED")? 0: 1;
    }

    /**
     * Position 0 shows the feed list and loads it; any other value shows the following list and
     * loads that. The offset is the current list size: right after a clear it is "0", which
     * fetches the first page, and with 20 rows already loaded it would be "20".
     */
    public void Load_selected_tab_data(int pos) {

        if( pos == 0 ) {

            feedlistview.setVisibility(View.VISIBLE);
            feedlistview_following.setVisibility(View.GONE);

            LoadPollAPI( String.valueOf( poll_feed_data.size() ) );
        } else {
            feedlistview.setVisibility(View.GONE);
            feedlistview_following.setVisibility(View.VISIBLE);

            LoadMyFollowingAPI( String.valueOf( my_following_data.size() ) );
        }

    }

    /**
     * Starts as "POLL FEED" to match the tab that onCreateView adds as selected. It is overwritten
     * with the tab label on every selection, so the tab texts must match the string compared in
     * which_tab_selected.
     */
    String which_tab = "POLL FEED";
    /**
     * Sets things up in order: layout, HUD, list views, networking, the session user, tabs, Realm,
     * lists, adapters and scroll listeners. Only then does it clear the feed cache and start the
     * first page load. The loads need hud, myuserobj, myRealm and the adapters, so the load must
     * come last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.feed_list, container, false);

        // Cancellable spinner with half-strength background dimming, shared by every request in
        // this fragment and passed into FbShare.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        feedlistview = view.findViewById(R.id.feedlistview);
        feedlistview_following = view.findViewById(R.id.feedlistview_following);

        // The networking library is initialized here, before any request in this fragment is
        // built.
        AndroidNetworking.initialize(getContext());
        SM = new SessionManager(getActivity());
        myuserobj = SM.getUser();

        allTabs = view.findViewById(R.id.tabs);

        // Both tabs are added before the listener is attached, so marking the first tab selected
        // does not reach onTabSelected. That callback needs myRealm and the lists, which are only
        // created further down.
        allTabs.addTab(allTabs.newTab().setText("POLL FEED"), true);
        allTabs.addTab(allTabs.newTab().setText("MY FOLLOWING"));

        allTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                System.out.println("tab----"+tab.getText().toString());

                // The label text becomes the selection state that which_tab_selected reads.
                which_tab = tab.getText().toString();

                // Both branches clear the in-memory list and delete the matching Realm table
                // before loading. Without the delete, getAllPolls or getAllPollsFollowing would
                // read back rows from the earlier session. The list size would then no longer
                // match the server offset.
                if( which_tab_selected() == 0 ) {
                    poll_feed_data.clear();
                    myRealm.beginTransaction();
                    myRealm.delete(PollObject.class);
                    myRealm.commitTransaction();

                    Load_selected_tab_data(0);
                } else {
                    my_following_data.clear();
                    myRealm.beginTransaction();
                    myRealm.delete(PollObjectFollowing.class);
                    myRealm.commitTransaction();

                    Load_selected_tab_data(1);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Realm.init must run before the configuration is built and the instance is opened.
        Realm.init( getActivity() );
        // When the stored schema no longer matches the model classes, the database file is dropped
        // instead of migrated. Every table here is cleared and re-downloaded anyway, so nothing
        // else depends on the old rows.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        myRealm = Realm.getInstance(config);

        // Empties the following cache at startup so that tab starts from offset 0 when it is first
        // opened. Its tab listener also clears the table on each selection.
        myRealm.beginTransaction();
        myRealm.delete(PollObjectFollowing.class);
        myRealm.commitTransaction();

        poll_feed_data = new ArrayList<PollObject>();
        my_following_data = new ArrayList<PollObjectFollowing>();

        // The adapters receive the same list objects the fragment later clears and refills, so no
        // adapter method is needed to replace data.
        FLA = new FeedListAdapter(getActivity(), poll_feed_data );
        feedlistview.setAdapter(FLA);

        FLAF = new FeedListAdapterFollowing(getActivity(), my_following_data );
        feedlistview_following.setAdapter(FLAF);

        // Called by EndlessScrollListener when the feed list nears its end. It asks for the page
        // that starts at the current number of loaded rows.
        feedlistview.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                LoadPollAPI( String.valueOf( poll_feed_data.size() ) );
                return true;
            }
        });

        // The same paging for the following list, using my_following_data.size() as the offset.
        feedlistview_following.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                LoadMyFollowingAPI( String.valueOf( my_following_data.size() ) );
                return true;
            }
        });

        // Same reset the feed tab does on selection: empty list, empty PollObject table, then the
        // first page from offset "0".
        poll_feed_data.clear();

        myRealm.beginTransaction();
        myRealm.delete(PollObject.class);
        myRealm.commitTransaction();

        Load_selected_tab_data(0);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the user pk and offset to view_all_poll with the auth headers. Each entry of poll_data
     * is turned into a PollObject and upserted in its own transaction. getAllPolls then rebuilds
     * the feed list from the whole table. Because copyToRealmOrUpdate replaces rows with the same
     * primary key, a poll returned on two pages is stored once.
     */
    public void LoadPollAPI(String limit_from) {
        hud.show();

        System.out.println("load poll api ---- "+limit_from);
        AndroidNetworking.post(Constant.main+"view_all_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk() )
                .addHeaders("Auth-Code", myuserobj.getToken() )

                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("limit_from", limit_from)

                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws JSONException when poll_data is missing or not
                            // an array. The catch below then only dismisses the HUD, and the list
                            // and table stay as they were.
                            JSONArray polls = response.getJSONArray("poll_data");
                            for (int i = 0; i < polls.length(); i++) {
                                JSONObject PollObject = polls.getJSONObject(i);

                                PollObject PO = new PollObject();
                                // The server sends numeric fields as strings, so each one is
                                // parsed with Integer.parseInt before being stored on the Realm
                                // object.
                                PO.setPoll_pk(  Integer.parseInt( PollObject.optString("poll_pk") ) );
                                PO.setTitle( PollObject.optString("title") );
                                PO.setChoice1( PollObject.optString("choice1") );
                                PO.setChoice2( PollObject.optString("choice2") );
                                PO.setUser_fk( PollObject.optString("user_fk") );
                                PO.setCreated_time( PollObject.optString("created_time") );
                                PO.setSelected_choice( Integer.parseInt( PollObject.optString("selected_choice") ) );

                                PO.setAnswered_poll( Integer.parseInt( PollObject.optString("answered_poll") ) );
                                PO.setChoice1_count( Integer.parseInt( PollObject.optString("choice1_count") ) );
                                PO.setChoice2_count( Integer.parseInt( PollObject.optString("choice2_count") ) );

                                PO.setChoice1_percentage( Integer.parseInt( PollObject.optString("choice1_percentage") ) );
                                PO.setChoice2_percentage( Integer.parseInt( PollObject.optString("choice2_percentage") ) );

                                PO.setUsername( PollObject.optString("username") );
                                PO.setProfile_pic( PollObject.optString("profile_pic") );
                                PO.setFeed_type( PollObject.optString("feed_type") );
                                PO.setFollow( PollObject.optString("follow") );
                                PO.setComments_count( PollObject.optString("comments_count") );

                                // Each poll is committed in its own transaction, so polls before a
                                // later parse failure are already stored.
                                addDataToRealm( PO );

                            }

                            hud.dismiss();

                            // Reads every stored PollObject rather than just this page. The list
                            // therefore shows all pages fetched since the last clear, newest
                            // poll_pk first.
                            getAllPolls();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hud.dismiss();
                    }
                });
    }


    /**
     * Same flow as LoadPollAPI against view_my_following_poll. It parses into PollObjectFollowing,
     * stores through addDataToRealmFollowing and rebuilds with getAllPollsFollowing, so the two
     * tabs never share a table.
     */
    public void LoadMyFollowingAPI(String limit_from) {
        hud.show();

        System.out.println("load poll api ---- "+limit_from);
        System.out.println("load my user_pk ---- "+myuserobj.getUser_pk());

        AndroidNetworking.post(Constant.main+"view_my_following_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk() )
                .addHeaders("Auth-Code", myuserobj.getToken() )

                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("limit_from", limit_from)

                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("resp--"+response);
                        try {
                            JSONArray polls = response.getJSONArray("poll_data");
                            for (int i = 0; i < polls.length(); i++) {
                                JSONObject PollObject = polls.getJSONObject(i);

                                PollObjectFollowing PO = new PollObjectFollowing();
                                PO.setPoll_pk(  Integer.parseInt( PollObject.optString("poll_pk") ) );
                                PO.setTitle( PollObject.optString("title") );
                                PO.setChoice1( PollObject.optString("choice1") );
                                PO.setChoice2( PollObject.optString("choice2") );
                                PO.setUser_fk( PollObject.optString("user_fk") );
                                PO.setCreated_time( PollObject.optString("created_time") );
                                PO.setSelected_choice( Integer.parseInt( PollObject.optString("selected_choice") ) );

                                PO.setAnswered_poll( Integer.parseInt( PollObject.optString("answered_poll") ) );
                                PO.setChoice1_count( Integer.parseInt( PollObject.optString("choice1_count") ) );
                                PO.setChoice2_count( Integer.parseInt( PollObject.optString("choice2_count") ) );

                                PO.setChoice1_percentage( Integer.parseInt( PollObject.optString("choice1_percentage") ) );
                                PO.setChoice2_percentage( Integer.parseInt( PollObject.optString("choice2_percentage") ) );

                                PO.setUsername( PollObject.optString("username") );
                                PO.setProfile_pic( PollObject.optString("profile_pic") );
                                PO.setFeed_type( PollObject.optString("feed_type") );
                                PO.setFollow( PollObject.optString("follow") );
                                PO.setComments_count( PollObject.optString("comments_count") );

                                addDataToRealmFollowing( PO );

                            }

                            getAllPollsFollowing();

                            hud.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hud.dismiss();
                    }
                });
    }

    /**
     * Sends one vote as strings: user_fk, poll_fk and choice "1" or "2". The row's click handler
     * has already updated the counts in Realm before calling this. Neither callback here touches
     * Realm or the lists; the response is only logged.
     */
    public void vote_poll(String user_fk, String poll_fk, String choice) {
        System.out.println("params---"+user_fk+"--"+poll_fk+"--"+choice);

        hud.show();
        AndroidNetworking.post(Constant.main+"vote_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk() )
                .addHeaders("Auth-Code", myuserobj.getToken() )
                .addBodyParameter("user_fk", user_fk)
                .addBodyParameter("poll_fk", poll_fk)
                .addBodyParameter("choice", choice)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println(response);
                            String success = response.optString("success");
                            System.out.println("----------<<>>"+success);

                            hud.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hud.dismiss();
                    }
                });
    }

    /**
     * Sends the follow value "1" to follow or "0" to unfollow. Only when the server answers
     * success "1" does it write the new value to every cached poll by other_user_fk and rebuild
     * the list. All of that author's rows then switch button state together.
     */
    public void follow(final String user_fk, final String other_user_fk, final String follow) {

        hud.show();
        AndroidNetworking.post(Constant.main+"follow")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk() )
                .addHeaders("Auth-Code", myuserobj.getToken() )
                .addBodyParameter("user_fk", user_fk)
                .addBodyParameter("other_user_fk", other_user_fk)
                .addBodyParameter("follow", follow)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println(response);

                            String success = response.optString("success");

                            // success is compared as a string; any other value, or a missing key
                            // (optString gives ""), leaves Realm untouched and only dismisses the
                            // HUD.
                            if( success.equalsIgnoreCase("1") ) {

                                // Picks the table by the selected tab, not by which adapter issued
                                // the click.
                                if( which_tab_selected() == 0 ) {

                                    // Finds every cached feed poll by the followed or unfollowed
                                    // author. For example, three polls by user 7 all get follow
                                    // set to "1" together.
                                    RealmResults<PollObject> results = myRealm.where(PollObject.class).equalTo("user_fk",other_user_fk).findAll();
                                    // The transaction starts before the setters because results
                                    // holds managed objects, and Realm only allows their fields to
                                    // change inside a write transaction.
                                    myRealm.beginTransaction();
                                    for( int i=0; i<results.size(); i++ ) {
                                        System.out.println("**** "+String.valueOf(results.get(i)));
                                        PollObject PO = results.get(i);
                                        PO.setFollow( follow );

                                        myRealm.copyToRealmOrUpdate(PO);
                                    }

                                    myRealm.commitTransaction();

                                    // Rebuilds poll_feed_data and notifies the adapter so the
                                    // follow buttons redraw from the updated rows.
                                    getAllPolls();

                                } else {

                                    // Same update on the following table, followed by
                                    // getAllPollsFollowing to redraw that list.
                                    RealmResults<PollObjectFollowing> results = myRealm.where(PollObjectFollowing.class).equalTo("user_fk",other_user_fk).findAll();
                                    myRealm.beginTransaction();
                                    for( int i=0; i<results.size(); i++ ) {
                                        System.out.println("**** "+String.valueOf(results.get(i)));
                                        PollObjectFollowing PO = results.get(i);
                                        PO.setFollow( follow );

                                        myRealm.copyToRealmOrUpdate(PO);
                                    }

                                    myRealm.commitTransaction();

                                    getAllPollsFollowing();

                                }


                            }

                            hud.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hud.dismiss();
                    }
                });
    }

    /**
     * Upserts one poll in its own transaction; a row with the same primary key is overwritten
     * rather than duplicated.
     */
    private void addDataToRealm(PollObject model) {
        myRealm.beginTransaction();
        myRealm.copyToRealmOrUpdate(model);
        myRealm.commitTransaction();
    }

    /**
     * Same single-object upsert for the following table.
     */
    private void addDataToRealmFollowing(PollObjectFollowing model) {
        myRealm.beginTransaction();
        myRealm.copyToRealmOrUpdate(model);
        myRealm.commitTransaction();
    }

    /**
     * Empties the shared list and refills it with every stored PollObject, ordered by poll_pk
     * descending. Stored poll_pk values 12, 40 and 7, for example, are listed as 40, 12, 7. The
     * list holds managed Realm objects, so the adapter's setters on them change the stored rows.
     */
    private void getAllPolls() {

        poll_feed_data.clear();

        RealmResults<PollObject> results = myRealm.where(PollObject.class).sort("poll_pk", Sort.DESCENDING).findAll();
        myRealm.beginTransaction();
        for( int i=0; i<results.size(); i++ ) {
            System.out.println("**** "+String.valueOf(results.get(i)));
            poll_feed_data.add( results.get(i) );
        }
        myRealm.commitTransaction();

        // Makes the feed ListView re-read poll_feed_data, which FLA holds by reference.
        FLA.notifyDataSetChanged();
    }

    /**
     * Same rebuild for the following tab: all PollObjectFollowing rows, poll_pk descending, then
     * FLAF is notified.
     */
    private void getAllPollsFollowing() {

        my_following_data.clear();

        RealmResults<PollObjectFollowing> results = myRealm.where(PollObjectFollowing.class).sort("poll_pk", Sort.DESCENDING).findAll();
        myRealm.beginTransaction();
        for( int i=0; i<results.size(); i++ ) {
            System.out.println("**** "+String.valueOf(results.get(i)));
            my_following_data.add( results.get(i) );
        }
        myRealm.commitTransaction();

        FLAF.notifyDataSetChanged();
    }

    /**
     * Renders feed rows in one of two layouts chosen by feed_type. It binds text, images and vote
     * bars, and attaches handlers for voting, following, opening the profile or detail screen and
     * sharing.
     */
    public class FeedListAdapter extends BaseAdapter {

        Context context;
        List<PollObject> items;

        public FeedListAdapter(Context context, List<PollObject> items) {
            this.context = context;
            this.items = items;
            this.mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the Integer index rather than the poll. Rows are read from items directly in
         * getView and getItemViewType.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Must equal the number of distinct values getItemViewType returns (0 and 1). ListView
         * keeps a separate recycle pool per type, and a smaller count would let a vertical row be
         * reused for a horizontal one.
         */
        private static final int TYPE_MAX_COUNT = 2;
        /**
         * Public because FbShare compares the row type against these values to pick the image
         * layout.
         */
        public static final int TYPE_HORIZONTAL = 1;
        public static final int TYPE_VERTICAL = 0;
        private final LayoutInflater mLayoutInflater;
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }
        @Override
        public int getItemViewType(int position) {
            // "vertical" in any case gives the vertical layout; any other feed_type, including "",
            // gives horizontal.
            return items.get(position).getFeed_type().equalsIgnoreCase("vertical")? TYPE_VERTICAL: TYPE_HORIZONTAL;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // A new row is inflated only when there is no recycled view. Since ListView recycles
            // per view type, a recycled convertView already has the right layout for this
            // position.
            if (convertView == null) {
                int type = getItemViewType(position);

                switch (type) {
                    case TYPE_VERTICAL:
                        convertView = mLayoutInflater.inflate(R.layout.feed_row, null);
                        break;
                    case TYPE_HORIZONTAL:
                        convertView = mLayoutInflater.inflate(R.layout.feed_row_horizontal, null);
                        break;
                }

                // Both layouts are searched for the same ids, so feed_row and feed_row_horizontal
                // must both contain every view the holder binds.
                holder = new ViewHolder();

                holder.title = convertView.findViewById(R.id.title);
                holder.choice1 = convertView.findViewById(R.id.choice1);
                holder.choice2 = convertView.findViewById(R.id.choice2);
                holder.choicebar1 = convertView.findViewById(R.id.choicebar1);
                holder.choicebar2 = convertView.findViewById(R.id.choicebar2);
                holder.username = convertView.findViewById(R.id.username);
                holder.profile_pic = convertView.findViewById(R.id.profile_pic);

                holder.card_parent = convertView.findViewById(R.id.card_parent);
                holder.follow_btn = convertView.findViewById(R.id.follow_btn);

                holder.donut_progress1 = convertView.findViewById(R.id.donut_progress1);
                holder.donut_progress2 = convertView.findViewById(R.id.donut_progress2);
                holder.white_layer1 = convertView.findViewById(R.id.white_layer1);
                holder.white_layer2 = convertView.findViewById(R.id.white_layer2);

                holder.vote_count = convertView.findViewById(R.id.vote_count);
                holder.created_time = convertView.findViewById(R.id.created_time);

                holder.myvote1 = convertView.findViewById(R.id.myvote1);
                holder.myvote2 = convertView.findViewById(R.id.myvote2);
                holder.comment_count = convertView.findViewById(R.id.comment_count);

                holder.share_btn = convertView.findViewById(R.id.share_img);

                // The shadow sizes are converted from dp to pixels once, when the row is inflated.
                // The shadow is bound only here, so recycled rows keep it without rebinding.
                float r = ABTextUtil.dip2px(getActivity(), 5);
                int y = ABTextUtil.dip2px(getActivity(), 0.5f);
                int rad = ABTextUtil.dip2px(getActivity(), 3);
                ShadowViewHelper.bindShadowHelper(
                        new ShadowProperty()
                                .setShadowColor(0x77000000)
                                .setShadowDy(y)
                                .setShadowRadius(rad),
                        holder.card_parent, r, r);

                // store the holder with the view.
                convertView.setTag(holder);
            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured as final so the click handlers below act on this position's poll. They are
            // reattached on every bind, so a recycled view never keeps the previous poll.
            final PollObject PO = items.get(position);

            if( PO.getAnswered_poll() == 0 ) {

            } else {

            }

            holder.title.setText( PO.getTitle() );
            holder.username.setText( PO.getUsername() );
            // answered_poll is the total number of votes, shown as the vote count.
            holder.vote_count.setText( ""+String.valueOf( PO.getAnswered_poll() ) );
            holder.created_time.setText( PO.getCreated_time() );

            holder.comment_count.setText( PO.getComments_count() );

            // Choice images are loaded by file name appended to Constant.imagepath, with no_image
            // shown if the load fails.
            Picasso.with(context).load(Constant.imagepath +PO.getChoice1()).error( R.drawable.no_image ).into(holder.choice1);
            Picasso.with(context).load(Constant.imagepath +PO.getChoice2()).error( R.drawable.no_image ).into(holder.choice2);

            // An empty profile_pic shows the dummy_user drawable instead of building a URL from an
            // empty name.
            if (PO.getProfile_pic().length() > 0 )
                Picasso.with(context).load(Constant.user_imagepath +PO.getProfile_pic()).error( R.drawable.dummy_user ).into(holder.profile_pic);
            else
                Picasso.with(context).load( R.drawable.dummy_user).error( R.drawable.dummy_user ).into(holder.profile_pic);

            // The bars are made visible again first because a recycled row may have had them
            // hidden by the not-voted branch below.
            holder.choicebar1.setVisibility(View.VISIBLE);
            holder.choicebar2.setVisibility(View.VISIBLE);
            // Selected choice 1 or 2 means the user has voted. In that case the stored percentages
            // are shown in the donuts and bars, and the "my vote" marker goes on the chosen side.
            // Any other value (0 before voting) hides the bars and overlays.
            if( PO.getSelected_choice() == 1 ) {
                int percentage1 = PO.getChoice1_percentage();
                int percentage2 = PO.getChoice2_percentage();

                holder.donut_progress1.setProgress(percentage1);
                holder.donut_progress2.setProgress(percentage2);
                holder.donut_progress1.setText(  String.valueOf(percentage1) +"%");
                holder.donut_progress2.setText(  String.valueOf(percentage2) +"%");

                holder.white_layer1.setVisibility(View.VISIBLE);
                holder.white_layer2.setVisibility(View.VISIBLE);

                // Each bar animates from 0 to its percentage, the first over 1000 ms and the
                // second over 2000 ms, so the two bars finish one after the other.
                ProgressBarAnimation anim = new ProgressBarAnimation(holder.choicebar1, 0, percentage1);
                anim.setDuration( 1000 );
                holder.choicebar1.startAnimation(anim);

                ProgressBarAnimation anim2 = new ProgressBarAnimation(holder.choicebar2, 0, percentage2);
                anim2.setDuration( 2000 );
                holder.choicebar2.startAnimation(anim2);

                holder.myvote1.setVisibility(View.VISIBLE);
                holder.myvote2.setVisibility(View.GONE);

            } else if( PO.getSelected_choice() == 2 ) {
                holder.white_layer1.setVisibility(View.VISIBLE);
                holder.white_layer2.setVisibility(View.VISIBLE);

                int percentage1 = PO.getChoice1_percentage();
                int percentage2 = PO.getChoice2_percentage();

                holder.donut_progress1.setProgress(percentage1);
                holder.donut_progress2.setProgress(percentage2);
                holder.donut_progress1.setText(  String.valueOf(percentage1) +"%");
                holder.donut_progress2.setText(  String.valueOf(percentage2) +"%");

                ProgressBarAnimation anim = new ProgressBarAnimation(holder.choicebar1, 0, percentage1);
                anim.setDuration( 1000 );
                holder.choicebar1.startAnimation(anim);

                ProgressBarAnimation anim2 = new ProgressBarAnimation(holder.choicebar2, 0, percentage2);
                anim2.setDuration( 2000 );
                holder.choicebar2.startAnimation(anim2);

                holder.myvote1.setVisibility(View.GONE);
                holder.myvote2.setVisibility(View.VISIBLE);
            } else {
                holder.choicebar1.setVisibility(View.GONE);
                holder.choicebar2.setVisibility(View.GONE);

                holder.white_layer1.setVisibility(View.GONE);
                holder.white_layer2.setVisibility(View.GONE);
            }

            // A follow value of "1" gives the filled style and the label "following"; anything
            // else gives the outline style and "follow".
            if( PO.getFollow().equalsIgnoreCase("1") ) {

                // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.follow_btn.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow) );
                } else {
                    holder.follow_btn.setBackground( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow) );
                }

                holder.follow_btn.setText("following");
                holder.follow_btn.setTextColor( Color.parseColor("#ffffff") );

            } else {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.follow_btn.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow_outline) );
                } else {
                    holder.follow_btn.setBackground( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow_outline) );
                }

                holder.follow_btn.setText("follow");
                holder.follow_btn.setTextColor( Color.parseColor("#ff554d") );

            }

            // The follow button is hidden when the poll's author is the logged-in user (ignoring
            // case) and shown again otherwise, since rows are recycled.
            if( myuserobj.getUser_pk().equalsIgnoreCase( PO.getUser_fk() ) ) {
                holder.follow_btn.setVisibility(View.GONE);
            } else {
                holder.follow_btn.setVisibility(View.VISIBLE);
            }

            // A first vote updates the poll locally, commits, redraws, then tells the server.
            // Counts 2 and 1 with a total of 3 become 3 and 1 with a total of 4, giving 75% and
            // 25%. If the user has already voted, the click opens the poll's detail screen
            // instead.
            holder.choice1.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( PO.getSelected_choice() == 0 ) {

                        // PO is a managed object from getAllPolls, so its setters must run inside
                        // this transaction.
                        myRealm.beginTransaction();
                        PO.setSelected_choice( 1 );

                        PO.setChoice1_count( PO.getChoice1_count()+1 );
                        PO.setAnswered_poll( PO.getAnswered_poll()+1 );

                        // Float division, then truncation below. With counts 1 and 1 and a total
                        // of 2, a vote for choice 1 gives 2/3 = 66.6 and 1/3 = 33.3, stored as 66
                        // and 33, so the shown pair can add up to less than 100.
                        float choice1_percentage = ( (float) PO.getChoice1_count() / PO.getAnswered_poll() ) * 100;
                        float choice2_percentage = ( (float) PO.getChoice2_count() / PO.getAnswered_poll() ) * 100;

                        PO.setChoice1_percentage( (int) choice1_percentage );
                        PO.setChoice2_percentage( (int) choice2_percentage );

                        myRealm.copyToRealmOrUpdate(PO);
                        myRealm.commitTransaction();

                        // Redraws the list from Realm so this row switches to the voted state
                        // before the network call is made.
                        getAllPolls();

                        vote_poll( myuserobj.getUser_pk(), String.valueOf( PO.getPoll_pk()), "1" );

                    } else {

                        Intent in = new Intent(getActivity(), PollDetailActivity.class);
                        in.putExtra("poll_pk", String.valueOf( PO.getPoll_pk() ) );
                        startActivity(in);

                    }

                }
            } );

            // Mirror of the choice1 handler for choice 2: it sets selected_choice 2, raises
            // choice2_count and the total, and sends "2".
            holder.choice2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( PO.getSelected_choice() == 0 ) {

                        myRealm.beginTransaction();
                        PO.setSelected_choice( 2 );

                        PO.setChoice2_count( PO.getChoice2_count()+1 );
                        PO.setAnswered_poll( PO.getAnswered_poll()+1 );

                        float choice1_percentage = ( (float) PO.getChoice1_count() / PO.getAnswered_poll() ) * 100;
                        float choice2_percentage = ( (float) PO.getChoice2_count() / PO.getAnswered_poll() ) * 100;

                        PO.setChoice1_percentage( (int) choice1_percentage );
                        PO.setChoice2_percentage( (int) choice2_percentage );

                        myRealm.copyToRealmOrUpdate(PO);
                        myRealm.commitTransaction();

                        getAllPolls();

                        vote_poll( myuserobj.getUser_pk(), String.valueOf( PO.getPoll_pk()), "2" );

                    } else {

                        Intent in = new Intent(getActivity(), PollDetailActivity.class);
                        in.putExtra("poll_pk", String.valueOf( PO.getPoll_pk() ) );
                        startActivity(in);

                    }
                }
            } );

            // Sends the opposite of the current state, "0" when following and "1" otherwise. The
            // row itself only changes after follow() receives success from the server.
            holder.follow_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( PO.getFollow().equalsIgnoreCase("1") ) {
                        follow( myuserobj.getUser_pk(), PO.getUser_fk(), "0");
                    } else {
                        follow( myuserobj.getUser_pk(), PO.getUser_fk(), "1");
                    }

                }
            });

            // Opens the author's profile screen, passing the poll's user_fk.
            holder.profile_pic.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent in = new Intent(getActivity(), OtherProfileActivity.class);
                    in.putExtra("user_fk", PO.getUser_fk());
                    startActivity(in);

                }
            });

            // Tapping anywhere else on the row opens the poll's detail screen with poll_pk as a
            // string. Taps on views with their own click listeners are handled by those listeners
            // instead.
            convertView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent in = new Intent(getActivity(), PollDetailActivity.class);
                    in.putExtra("poll_pk", String.valueOf( PO.getPoll_pk() ) );
                    startActivity(in);

                }
            } );

            // Shares the images currently shown in this row. The row type decides whether they are
            // joined side by side or stacked, and the poll pk names the uploaded file.
            holder.share_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FbShare.share((Activity) context,
                                holder.choice1,
                                holder.choice2,
                                getItemViewType(position),
                                String.valueOf( PO.getPoll_pk() ),
                                holder.title.getText().toString(),
                                hud );

                }
            });

            return convertView;
        }

        /**
         * Caches the child views of one inflated row; it is stored in the row's tag and read back
         * when the row is recycled.
         */
        private class ViewHolder {

            TextView title;
            ImageView choice1;
            ImageView choice2;
            VerticalProgressBar choicebar1;
            VerticalProgressBar choicebar2;
            TextView username;
            ImageView profile_pic;

            LinearLayout card_parent;
            Button follow_btn;

            DonutProgress donut_progress1;
            DonutProgress donut_progress2;

            RelativeLayout white_layer1;
            RelativeLayout white_layer2;

            TextView vote_count;
            TextView created_time;

            public TextView myvote1;
            public TextView myvote2;

            TextView comment_count;
            ImageView share_btn;
        }
    }


    /**
     * Renders the following tab over PollObjectFollowing, with the same two layouts and the same
     * voting logic. Votes refresh through getAllPollsFollowing. It binds no comment count, share
     * button or whole-row click, and shows the follow button on every row. Donut labels here carry
     * no "%" suffix.
     */
    public class FeedListAdapterFollowing extends BaseAdapter {

        Context context;
        List<PollObjectFollowing> items;

        public FeedListAdapterFollowing(Context context, List<PollObjectFollowing> items) {
            this.context = context;
            this.items = items;
            this.mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Same values as in FeedListAdapter, so the two adapters map feed_type to layouts the same
         * way.
         */
        private static final int TYPE_MAX_COUNT = 2;

        private static final int TYPE_HORIZONTAL = 1;
        private static final int TYPE_VERTICAL = 0;
        private final LayoutInflater mLayoutInflater;
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getFeed_type().equalsIgnoreCase("vertical")? TYPE_VERTICAL: TYPE_HORIZONTAL;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Same inflate-or-reuse pattern as the feed adapter; the type comes from this
            // adapter's own getItemViewType.
            if (convertView == null) {
                int type = getItemViewType(position);

                switch (type) {
                    case TYPE_VERTICAL:
                        convertView = mLayoutInflater.inflate(R.layout.feed_row, null);
                        break;
                    case TYPE_HORIZONTAL:
                        convertView = mLayoutInflater.inflate(R.layout.feed_row_horizontal, null);
                        break;
                }

                holder = new ViewHolder();

                holder.title = convertView.findViewById(R.id.title);
                holder.choice1 = convertView.findViewById(R.id.choice1);
                holder.choice2 = convertView.findViewById(R.id.choice2);
                holder.choicebar1 = convertView.findViewById(R.id.choicebar1);
                holder.choicebar2 = convertView.findViewById(R.id.choicebar2);
                holder.username = convertView.findViewById(R.id.username);
                holder.profile_pic = convertView.findViewById(R.id.profile_pic);

                holder.card_parent = convertView.findViewById(R.id.card_parent);
                holder.follow_btn = convertView.findViewById(R.id.follow_btn);

                holder.donut_progress1 = convertView.findViewById(R.id.donut_progress1);
                holder.donut_progress2 = convertView.findViewById(R.id.donut_progress2);
                holder.white_layer1 = convertView.findViewById(R.id.white_layer1);
                holder.white_layer2 = convertView.findViewById(R.id.white_layer2);

                holder.vote_count = convertView.findViewById(R.id.vote_count);
                holder.created_time = convertView.findViewById(R.id.created_time);

                holder.myvote1 = convertView.findViewById(R.id.myvote1);
                holder.myvote2 = convertView.findViewById(R.id.myvote2);

                float r = ABTextUtil.dip2px(getActivity(), 5);
                int y = ABTextUtil.dip2px(getActivity(), 0.5f);
                int rad = ABTextUtil.dip2px(getActivity(), 3);
                ShadowViewHelper.bindShadowHelper(
                        new ShadowProperty()
                                .setShadowColor(0x77000000)
                                .setShadowDy(y)
                                .setShadowRadius(rad),
                        holder.card_parent, r, r);

                // store the holder with the view.
                convertView.setTag(holder);
            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the handlers below write to this position's PollObjectFollowing row.
            final PollObjectFollowing PO = items.get(position);

            if( PO.getAnswered_poll() == 0 ) {

            } else {

            }

            holder.title.setText( PO.getTitle() );
            holder.username.setText( PO.getUsername() );
            holder.vote_count.setText( ""+String.valueOf( PO.getAnswered_poll() ) );
            holder.created_time.setText( PO.getCreated_time() );

            Picasso.with(context).load(Constant.imagepath +PO.getChoice1()).error( R.drawable.no_image ).into(holder.choice1);
            Picasso.with(context).load(Constant.imagepath +PO.getChoice2()).error( R.drawable.no_image ).into(holder.choice2);

            if (PO.getProfile_pic().length() > 0 )
                Picasso.with(context).load(Constant.user_imagepath +PO.getProfile_pic()).error( R.drawable.dummy_user ).into(holder.profile_pic);
            else
                Picasso.with(context).load( R.drawable.dummy_user).error( R.drawable.dummy_user ).into(holder.profile_pic);

            // Bars are reset to visible before the voted or not-voted branch, as in the feed
            // adapter, because views are recycled.
            holder.choicebar1.setVisibility(View.VISIBLE);
            holder.choicebar2.setVisibility(View.VISIBLE);
            if( PO.getSelected_choice() == 1 ) {
                int percentage1 = PO.getChoice1_percentage();
                int percentage2 = PO.getChoice2_percentage();

                holder.donut_progress1.setProgress(percentage1);
                holder.donut_progress2.setProgress(percentage2);
                // Here the percentage is shown as a bare number, without the "%" the feed adapter
                // adds.
                holder.donut_progress1.setText(  String.valueOf(percentage1) );
                holder.donut_progress2.setText(  String.valueOf(percentage2) );

                holder.white_layer1.setVisibility(View.VISIBLE);
                holder.white_layer2.setVisibility(View.VISIBLE);

                ProgressBarAnimation anim = new ProgressBarAnimation(holder.choicebar1, 0, percentage1);
                anim.setDuration( 1000 );
                holder.choicebar1.startAnimation(anim);

                ProgressBarAnimation anim2 = new ProgressBarAnimation(holder.choicebar2, 0, percentage2);
                anim2.setDuration( 2000 );
                holder.choicebar2.startAnimation(anim2);

                holder.myvote1.setVisibility(View.VISIBLE);
                holder.myvote2.setVisibility(View.GONE);

            } else if( PO.getSelected_choice() == 2 ) {
                holder.white_layer1.setVisibility(View.VISIBLE);
                holder.white_layer2.setVisibility(View.VISIBLE);

                int percentage1 = PO.getChoice1_percentage();
                int percentage2 = PO.getChoice2_percentage();

                holder.donut_progress1.setProgress(percentage1);
                holder.donut_progress2.setProgress(percentage2);
                holder.donut_progress1.setText(  String.valueOf(percentage1) );
                holder.donut_progress2.setText(  String.valueOf(percentage2) );

                ProgressBarAnimation anim = new ProgressBarAnimation(holder.choicebar1, 0, percentage1);
                anim.setDuration( 1000 );
                holder.choicebar1.startAnimation(anim);

                ProgressBarAnimation anim2 = new ProgressBarAnimation(holder.choicebar2, 0, percentage2);
                anim2.setDuration( 2000 );
                holder.choicebar2.startAnimation(anim2);

                holder.myvote1.setVisibility(View.GONE);
                holder.myvote2.setVisibility(View.VISIBLE);
            } else {
                holder.choicebar1.setVisibility(View.GONE);
                holder.choicebar2.setVisibility(View.GONE);

                holder.white_layer1.setVisibility(View.GONE);
                holder.white_layer2.setVisibility(View.GONE);
            }

            if( PO.getFollow().equalsIgnoreCase("1") ) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.follow_btn.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow) );
                } else {
                    holder.follow_btn.setBackground( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow) );
                }

                holder.follow_btn.setText("following");
                holder.follow_btn.setTextColor( Color.parseColor("#ffffff") );

            } else {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.follow_btn.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow_outline) );
                } else {
                    holder.follow_btn.setBackground( ContextCompat.getDrawable(context, R.drawable.button_rounded_follow_outline) );
                }

                holder.follow_btn.setText("follow");
                holder.follow_btn.setTextColor( Color.parseColor("#ff554d") );

            }

            // First vote on choice 1: the counts and truncated percentages are recomputed inside a
            // transaction. The following list is rebuilt and then the vote is sent. Once the user
            // has voted, a click opens the detail screen instead.
            holder.choice1.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( PO.getSelected_choice() == 0 ) {

                        myRealm.beginTransaction();
                        PO.setSelected_choice( 1 );

                        PO.setChoice1_count( PO.getChoice1_count()+1 );
                        PO.setAnswered_poll( PO.getAnswered_poll()+1 );

                        float choice1_percentage = ( (float) PO.getChoice1_count() / PO.getAnswered_poll() ) * 100;
                        float choice2_percentage = ( (float) PO.getChoice2_count() / PO.getAnswered_poll() ) * 100;

                        PO.setChoice1_percentage( (int) choice1_percentage );
                        PO.setChoice2_percentage( (int) choice2_percentage );

                        myRealm.copyToRealmOrUpdate(PO);
                        myRealm.commitTransaction();

                        getAllPollsFollowing();
                        vote_poll( myuserobj.getUser_pk(), String.valueOf( PO.getPoll_pk()), "1" );

                    } else {

                        Intent in = new Intent(getActivity(), PollDetailActivity.class);
                        in.putExtra("poll_pk", String.valueOf( PO.getPoll_pk() ) );
                        startActivity(in);

                    }

                }
            } );

            // Mirror of the handler above for choice 2, sending "2".
            holder.choice2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( PO.getSelected_choice() == 0 ) {

                        myRealm.beginTransaction();
                        PO.setSelected_choice( 2 );

                        PO.setChoice2_count( PO.getChoice2_count()+1 );
                        PO.setAnswered_poll( PO.getAnswered_poll()+1 );

                        float choice1_percentage = ( (float) PO.getChoice1_count() / PO.getAnswered_poll() ) * 100;
                        float choice2_percentage = ( (float) PO.getChoice2_count() / PO.getAnswered_poll() ) * 100;

                        PO.setChoice1_percentage( (int) choice1_percentage );
                        PO.setChoice2_percentage( (int) choice2_percentage );

                        myRealm.copyToRealmOrUpdate(PO);
                        myRealm.commitTransaction();

                        getAllPollsFollowing();
                        vote_poll( myuserobj.getUser_pk(), String.valueOf( PO.getPoll_pk()), "2" );

                    } else {

                        Intent in = new Intent(getActivity(), PollDetailActivity.class);
                        in.putExtra("poll_pk", String.valueOf( PO.getPoll_pk() ) );
                        startActivity(in);

                    }
                    
                }
            } );

            // Toggles follow through follow(). Since which_tab_selected is then 1, the
            // PollObjectFollowing table is the one updated on success.
            holder.follow_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( PO.getFollow().equalsIgnoreCase("1") ) {
                        follow( myuserobj.getUser_pk(), PO.getUser_fk(), "0");
                    } else {
                        follow( myuserobj.getUser_pk(), PO.getUser_fk(), "1");
                    }

                }
            });

            // Opens the author's profile screen with the poll's user_fk.
            holder.profile_pic.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent in = new Intent(getActivity(), OtherProfileActivity.class);
                    in.putExtra("user_fk", PO.getUser_fk());
                    startActivity(in);

                }
            });

            return convertView;
        }

        private class ViewHolder {

            TextView title;
            ImageView choice1;
            ImageView choice2;
            VerticalProgressBar choicebar1;
            VerticalProgressBar choicebar2;
            TextView username;
            ImageView profile_pic;

            LinearLayout card_parent;
            Button follow_btn;

            DonutProgress donut_progress1;
            DonutProgress donut_progress2;

            RelativeLayout white_layer1;
            RelativeLayout white_layer2;

            TextView vote_count;
            TextView created_time;

            public TextView myvote1;
            public TextView myvote2;
        }
    }

    /**
     * Joins the two choice images into one JPEG, uploads it under the poll key, then opens the
     * Facebook share dialog with a link built from the same key.
     */
    public static class FbShare {

        /**
         * Both ImageViews must hold a BitmapDrawable, because their drawables are cast to get the
         * bitmaps. The joined image is written to the app cache as key.jpg and uploaded. Only
         * after the upload succeeds is the share dialog opened, with a link to opengraph.php
         * carrying the key and the encoded title.
         */
        static void share(final Activity context, final ImageView view1, final ImageView view2, final int type,
                          final String key, final String title, final KProgressHUD hud) {

            Bitmap first = ((BitmapDrawable) view1.getDrawable()).getBitmap();
            Bitmap second = ((BitmapDrawable) view2.getDrawable()).getBitmap();

            // A 1x1 placeholder. getItemViewType only returns 0 or 1, so one of the branches below
            // always replaces it.
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            if (type == FeedListAdapter.TYPE_HORIZONTAL) {

                // The canvas size comes from the first bitmap only. A 400x300 first image gives an
                // 800x300 canvas with the second image drawn at x = 400. A larger second image is
                // clipped at the canvas edge.
                bitmap = Bitmap.createBitmap(first.getWidth() * 2, first.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.setHasAlpha(true);

                Canvas c = new Canvas(bitmap);
                // The canvas is filled white before drawing, so areas not covered by a smaller
                // second image stay white rather than transparent.
                c.drawColor(Color.parseColor("#FFFFFF"));

                // Double-brace initializer: an anonymous Paint subclass whose instance block turns
                // on bitmap filtering and anti-aliasing.
                c.drawBitmap(first, 0, 0, new Paint() {{
                    setFilterBitmap(true);
                    setAntiAlias(true);
                }});
                c.drawBitmap(second, first.getWidth(), 0, new Paint() {{
                    setFilterBitmap(true);
                    setAntiAlias(true);
                }});
                // A radius-30 circle centred on the seam, at (400, 150) for a 400x300 first image.
                // The "OR" text below is drawn on top of it.
                c.drawCircle(first.getWidth(), first.getHeight() / 2, 30, new Paint() {{
                    setColor(Color.parseColor("#FFFFFF"));
                    setAntiAlias(true);
                }});
                // The text baseline is 25 px left of and 15 px below the circle centre, at (375,
                // 165) in the 400x300 example, so the size-38 text lands over the circle.
                c.drawText("OR", first.getWidth() - 25, (first.getHeight() / 2) + 15, new Paint() {{
                    setColor(Color.parseColor("#FF554D"));
                    setTextSize(38);
                    setAntiAlias(true);
                }});

            } else if (type == FeedListAdapter.TYPE_VERTICAL) {

                // Stacked layout: a 400x300 first image gives a 400x600 canvas with the second
                // image starting at y = 300.
                bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight() * 2, Bitmap.Config.ARGB_8888);
                bitmap.setHasAlpha(true);

                Canvas c = new Canvas(bitmap);
                c.drawColor(Color.parseColor("#FFFFFF"));
                c.drawBitmap(first, 0, 0, new Paint() {{
                    setFilterBitmap(true);
                    setAntiAlias(true);
                }});
                c.drawBitmap(second, 0, first.getHeight(), new Paint() {{
                    setFilterBitmap(true);
                    setAntiAlias(true);
                }});

                // Same seam badge for the stacked layout: circle centre at (200, 300) and text
                // baseline at (175, 315) in the 400x300 example.
                c.drawCircle(first.getWidth() / 2, first.getHeight(), 30, new Paint() {{
                    setColor(Color.parseColor("#FFFFFF"));
                    setAntiAlias(true);
                }});
                c.drawText("OR", (first.getWidth() / 2) - 25, first.getHeight() + 15, new Paint() {{
                    setColor(Color.parseColor("#FF554D"));
                    setTextSize(38);
                    setAntiAlias(true);
                }});

            }

            // The file name comes from the poll key, so sharing the same poll again overwrites the
            // earlier file in the cache directory.
            File file = new File(context.getCacheDir(), key + ".jpg");
            try {
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));

                // The stream is closed before the upload is built, so all compressed bytes are
                // flushed to the file first.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();

                // The poll key is appended to the upload URL as the id query parameter.
                AndroidNetworking.upload(Constant.share + "uploadpoll.php?id=" + key)
                        .addMultipartFile("photo", file)
                        .setTag("upload_poll")
                        .setPriority(Priority.HIGH)
                        .build().setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // The HUD is shown from the progress callback, so it appears once bytes
                        // start uploading. It is dismissed in onResponse or onError.
                        hud.show();
                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hud.dismiss();
                        final ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(Constant.share + "opengraph.php?id=" + key+"&title="+Uri.encode(title)))
                                .build();
                        ShareDialog.show(context, shareLinkContent);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("FeedFragment",anError.getErrorDetail());
                        hud.dismiss();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
