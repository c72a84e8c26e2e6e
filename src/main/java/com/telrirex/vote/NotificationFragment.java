/*
 * Shows the signed-in user's notifications in a list, using a local Realm store between the server
 * and the screen. On view creation it deletes every stored NotificationObject and posts a request
 * whose offset is the current list size. Each parsed notification is upserted into Realm, and then
 * all stored rows, sorted by descending notification_pk, are appended to the Data list that the
 * adapter renders. Tapping a row opens the poll detail screen when the notification carries a
 * reference key, and otherwise opens the sender's profile. A progress HUD is shown before the
 * first request and dismissed after a response is handled, when parsing fails, or on a network
 * error.
 */
package com.telrirex.vote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.telrirex.vote.objects.NotificationObject;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.utils.Constant;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    ListView feedlistview;
    View view;
    SessionManager SM;
    UserObject myuserobj;
    private Realm myRealm;
    private KProgressHUD hud;
    /**
     * Backing list shared by reference with NLA and read by the click listener by position, so
     * adapter rows and Data indices always line up.
     */
    List<NotificationObject> Data;
    NotificationListAdapter NLA;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notifiction_list, container, false);
        feedlistview = view.findViewById(R.id.feedlistview);
        // The networking library is initialized here because LoadAPI, called a few lines below,
        // issues its request through it.
        AndroidNetworking.initialize(getContext());
        SM = new SessionManager(getActivity());
        myuserobj = SM.getUser();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        Realm.init(getActivity());
        // With this configuration, a schema change deletes the local store instead of migrating
        // it; that loses nothing here because the notification rows are wiped on every view
        // creation anyway.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        myRealm = Realm.getInstance(config);
        // Removing all stored notifications first means getAllNotifications later shows only rows
        // fetched while this view exists, not entries cached by an earlier visit.
        myRealm.beginTransaction();
        myRealm.delete(NotificationObject.class);
        myRealm.commitTransaction();
        Data = new ArrayList<NotificationObject>();
        NLA = new NotificationListAdapter(getActivity(), Data);
        feedlistview.setAdapter(NLA);
        // The empty element is displayed whenever the adapter reports a count of 0, such as before
        // the first response arrives or when the server returns none.
        feedlistview.setEmptyView(view.findViewById(R.id.emptyElement));

        hud.show();
        // Data is still empty here, so the offset sent is "0", which also takes the first-page
        // path in LoadAPI.
        LoadAPI(String.valueOf(Data.size()));

        feedlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NotificationObject NO = Data.get(i);
                // A ref_fk of "0" or "" means the notification points at no poll, so the sender's
                // profile is opened; any other value is passed on as the poll key.
                if (NO.getRef_fk().equalsIgnoreCase("0") | NO.getRef_fk().equalsIgnoreCase("")) {
                    Intent in = new Intent(getActivity(), OtherProfileActivity.class);
                    in.putExtra("user_fk", NO.getFrom_user_fk());
                    startActivity(in);
                } else {
                    Intent in = new Intent(getActivity(), PollDetailActivity.class);
                    in.putExtra("poll_pk", NO.getRef_fk());
                    startActivity(in);
                }
            }
        });

        return view;
    }

    /**
     * Holds the same list instance as the fragment, so changes to Data show up after
     * notifyDataSetChanged without handing a new list over.
     */
    public class NotificationListAdapter extends BaseAdapter {
        List<NotificationObject> items;
        Context context;

        public NotificationListAdapter(Context context, List<NotificationObject> items) {
            this.context = context;
            this.items = items;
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

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NotificationObject NO = items.get(position);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            NotificationListAdapter.ViewHolder holder;
            // A row view is inflated and its children are looked up only once; recycled views get
            // their cached holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notification_row, null);
                holder = new NotificationListAdapter.ViewHolder();
                holder.desc = convertView.findViewById(R.id.desc);
                holder.created_time = convertView.findViewById(R.id.created_time);
                holder.profile_pic = convertView.findViewById(R.id.profile_pic);

                convertView.setTag(holder);
            } else {
                holder = (NotificationListAdapter.ViewHolder) convertView.getTag();
            }
            holder.desc.setText(NO.getMessage());
            holder.created_time.setText(NO.getCreated_time());

            // The image URL is the user-image base path plus the stored file name; if loading
            // fails, the dummy_user drawable is shown instead.
            Picasso.with(context).load(Constant.user_imagepath + NO.getProfile_pic())
                    .error(R.drawable.dummy_user).into(holder.profile_pic);

            return convertView;
        }

        private class ViewHolder {
            TextView desc;
            TextView created_time;
            ImageView profile_pic;
        }
    }

    /**
     * param is the limit_from offset as a decimal string; "0" marks a first-page load, so Data is
     * emptied before the request.
     */
    public void LoadAPI(final String param) {
        if (param.equalsIgnoreCase("0")) {
            Data.clear();
        }

        AndroidNetworking.post(Constant.main + "view_all_notifications")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("limit_from", param)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        try {
                            JSONArray notifications = response.getJSONArray("notifications");
                            for (int i = 0; i < notifications.length(); i++) {
                                JSONObject notification = notifications.getJSONObject(i);
                                NotificationObject NO = new NotificationObject();
                                NO.setNotification_pk(Integer.parseInt(notification.optString("notification_pk")));
                                NO.setMessage(notification.optString("message"));
                                NO.setFrom_user_fk(notification.optString("from_user_fk"));
                                NO.setUsername(notification.optString("username"));
                                NO.setEmail(notification.optString("email"));
                                NO.setRef_fk(notification.optString("ref_fk"));
                                NO.setGender(notification.optString("gender"));
                                NO.setProfile_pic(notification.optString("profile_pic"));
                                NO.setCreated_time(notification.optString("created_time"));
                                // copyToRealmOrUpdate inserts the object, or replaces the stored
                                // one when an object with the same primary key already exists.
                                addDataToRealm(NO);
                            }
                            // The list is rebuilt only after the whole batch is stored, so the
                            // sort in getAllNotifications sees every new row.
                            getAllNotifications();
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
     * Each object gets its own write transaction, because Realm only allows writes inside one.
     */
    private void addDataToRealm(NotificationObject model) {
        myRealm.beginTransaction();
        myRealm.copyToRealmOrUpdate(model);
        myRealm.commitTransaction();
    }

    private void getAllNotifications() {
        // The query returns every stored notification, with the highest notification_pk first.
        RealmResults<NotificationObject> results = myRealm.where(NotificationObject.class).sort("notification_pk", Sort.DESCENDING).findAll();
        myRealm.beginTransaction();

        // Rows are appended to whatever Data already holds; for example, a first load of 10 rows
        // with Data emptied gives 10 list items.
        for (int i = 0; i < results.size(); i++) {
            System.out.println("**** " + results.get(i));
            Data.add(results.get(i));
        }
        // The adapter has to be told about the change, or the ListView keeps showing its old
        // count.
        NLA.notifyDataSetChanged();
        myRealm.commitTransaction();

    }
}
