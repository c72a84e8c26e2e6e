/*
 * Shows a grid of users returned by the top_picvoters endpoint, pages through them as the grid
 * scrolls, and opens a user's profile on tap. onCreate builds the progress spinner, reads the
 * signed-in user from the session, binds GridviewAdapter to the Data list and calls LoadAPI with
 * offset "0". The scroll listener asks for each later page, using the current list size as the
 * offset, and each response appends to Data. The adapter reads that same list, so appending and
 * notifying is enough to show new rows, while a first page installs a new adapter over it.
 */
package com.telrirex.vote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.utils.Constant;
import com.telrirex.vote.utils.EndlessScrollListener;
import com.telrirex.vote.utils.FontManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TopPicvoters extends AppCompatActivity {

    GridViewWithHeaderAndFooter profile_grid;
    GridviewAdapter GVA;
    /**
     * Users loaded so far, in the order the server sent them. GridviewAdapter keeps a reference to
     * this same list, so LoadAPI changes it in place.
     */
    List<UserObject> Data;

    SessionManager SM;
    UserObject myuserobj;

    private Realm myRealm;

    private KProgressHUD hud;
    UserObject LoadObj;

    TextView actionbar_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);
        actionbar_title=findViewById(R.id.head);
        actionbar_title.setText("Top Voters");
        // One spinner is reused for every request. Each response path, whether success,
        // JSONException or onError, dismisses it, and setCancellable lets the user close it early.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        FontManager FM=new FontManager(this);
        TextView back=findViewById(R.id.back);
        FM.setBackIcon(back);

        SM=new SessionManager(this);
        myuserobj=SM.getUser();
        LoadObj=new UserObject();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        profile_grid=findViewById(R.id.profilegrid);
        Data=new ArrayList<>();

        GVA=new GridviewAdapter(Data);
        profile_grid.setAdapter(GVA);
        System.out.println("Profile----");
        // Data is still empty here, so the offset is "0". That clears the list and makes the
        // response install a fresh adapter.
        LoadAPI(String.valueOf(Data.size()));
        profile_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                System.out.println("---"+i);
                // The tapped position indexes Data directly, and the profile screen gets the
                // user's key under the extra name user_fk.
                UserObject UO= Data.get(i);
                Intent in=new Intent(TopPicvoters.this,OtherProfileActivity.class);
                in.putExtra("user_fk",UO.getUser_pk());
                startActivity(in);

            }
        });
        profile_grid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // The offset is the number of users already loaded, read when the listener fires.
                // For example, two pages of 20 send "40".
                LoadAPI(String.valueOf(Data.size()));
                return true;
            }
        });
    }

    /**
     * Requests one page starting at offset param. The call returns at once, and onResponse later
     * appends the parsed users to Data.
     */
    public void LoadAPI(final String param) {
        System.out.println("service call----");
        if(param.equalsIgnoreCase("0")){
            Data.clear();
        }
        hud.show();
        AndroidNetworking.post(Constant.main+"top_picvoters")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key",Constant.AuthKey)
                .addHeaders("User-Id",myuserobj.getUser_pk())
                .addHeaders("Auth-Code",myuserobj.getToken())
                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("limit_from",param)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("API----"+response);

                        try {

                            // getJSONArray throws JSONException when users is missing, which goes
                            // straight to the catch. Rows added before a throw stay in Data, but
                            // no adapter is notified.
                            JSONArray users = response.getJSONArray("users");


                            for (int i = 0; i < users.length(); i++) {
                                final JSONObject user = users.getJSONObject(i);
                                UserObject UO = new UserObject();
                                // The key is read from each entry's user_fk field and stored as
                                // the user's key, which the click handler passes on.
                                UO.setUser_pk(user.optString("user_fk"));
                                UO.setUsername(user.optString("username"));
                                UO.setProfile_pic(user.optString("profile_pic"));
                                UO.setEmail(user.optString("email"));
                                UO.setGender(user.optString("gender"));
                                UO.setPost_count(user.optString("post_count"));
                                Data.add(UO);
                            }
                            // A first page gets a new adapter over the same list. Later pages only
                            // notify the existing adapter that its list grew.
                            if(param.equalsIgnoreCase("0")){
                                GVA=new GridviewAdapter(Data);
                                profile_grid.setAdapter(GVA);
                            }
                            else {
                                GVA.notifyDataSetChanged();
                            }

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

    public class GridviewAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;
        private List<UserObject> grid_data;

        private static final int TYPE_VERTICAL = 0;
        private static final int TYPE_HORIZONTAL = 1;
        private static final int TYPE_MAX_COUNT =  2;


        /**
         * Stores the caller's list itself, so rows appended to Data appear after
         * notifyDataSetChanged.
         */
        public GridviewAdapter(List<UserObject> items) {
            grid_data = items;
            mLayoutInflater = (LayoutInflater)TopPicvoters.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return grid_data.size();
        }

        @Override
        public UserObject getItem(int position) {
            return grid_data.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated and its views cached in a ViewHolder tag only when the grid offers
            // none to reuse. A reused row gets its holder back from the tag.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.picvoters_row, null);
                holder = new ViewHolder();
                holder.profile_pic = view.findViewById(R.id.profile_pic);
                holder.profile_name = view.findViewById(R.id.profile_name);
                holder.post_num = view.findViewById(R.id.posts_num);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            UserObject UO = grid_data.get(position);

            // The URL is the user image base path plus the stored file name, and dummy_user shows
            // if loading fails.
            Picasso.with(TopPicvoters.this).load(Constant.user_imagepath+UO.getProfile_pic()).error(R.drawable.dummy_user).into(holder.profile_pic);

            holder.profile_name.setText(UO.getUsername());
            // The post count is kept as text and shown with a suffix, so "12" becomes "12 Posts".
            holder.post_num.setText(UO.getPost_count()+" Posts");


            return view;
        }


        public class ViewHolder {
            ImageView profile_pic;
            TextView profile_name,post_num;

        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets that library apply its fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
