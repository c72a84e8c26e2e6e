/*
 * Shows another user's profile: a header with picture, name, counts and a follow button, above a
 * grid of that user's polls loaded page by page. LoadAPI posts to view_others_poll with limit_from
 * set to the number of polls already in Data. A first-page load with offset "0" clears Data, sets
 * up a new adapter over it and fills the header. Later pages append to Data and refresh the
 * existing adapter. follow sends a follow or unfollow request and, on success, reloads from offset
 * 0 so the header and button reflect the new state. Tapping a poll opens its detail screen, and
 * tapping the picture opens the photo screen with the full image URL.
 */
package com.telrirex.vote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;
import com.telrirex.vote.objects.PollObject;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.utils.ABTextUtil;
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

public class OtherProfileActivity extends AppCompatActivity {
    ImageView profilepic;
    TextView profilename, actionbar_title, totalpolls, totalvotes;
    RelativeLayout profilecontent;
    Button follow_btn;
    List<PollObject> Data;
    GridviewAdapter GVA;
    GridViewWithHeaderAndFooter profile_grid;
    /**
     * LoadObj is filled from the user_data of each response and read later by the picture click;
     * myuserobj is the signed-in session user, whose key and token authenticate every request.
     */
    UserObject LoadObj, myuserobj;
    /**
     * Key of the profile being viewed, taken from the "user_fk" intent extra and sent with every
     * load and follow request.
     */
    String other_user_fk = "";
    SessionManager SM;
    private KProgressHUD hud;
    private Realm myRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);
        // This key is compared with the session user's key after the first load to hide the follow
        // button on one's own profile.
        other_user_fk = getIntent().getStringExtra("user_fk");
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        actionbar_title = findViewById(R.id.head);
        actionbar_title.setText("Profile");
        FontManager FM = new FontManager(this);
        TextView back = findViewById(R.id.back);
        FM.setBackIcon(back);

        SM = new SessionManager(OtherProfileActivity.this);
        myuserobj = SM.getUser();
        LoadObj = new UserObject();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profile_grid = findViewById(R.id.profilegrid);
        // The header is inflated here and added to the grid before LoadAPI sets any adapter.
        View headerView = LayoutInflater.from(this).inflate(R.layout.other_profile_header, null);
        profile_grid.addHeaderView(headerView);
        profilepic = headerView.findViewById(R.id.profilepic);
        profilename = headerView.findViewById(R.id.profilename);
        totalpolls = headerView.findViewById(R.id.totalpolls);
        totalvotes = headerView.findViewById(R.id.totalvotes);
        profilecontent = headerView.findViewById(R.id.profilecontent);
        follow_btn = headerView.findViewById(R.id.follow_btn);

        // Shadow sizes are given in dp and converted to pixels, so the header card's shadow scales
        // with screen density.
        float r = ABTextUtil.dip2px(getApplicationContext(), 5);
        int y = ABTextUtil.dip2px(getApplicationContext(), 0.2f);
        int rad = ABTextUtil.dip2px(getApplicationContext(), 2f);
        ShadowViewHelper
                .bindShadowHelper(new ShadowProperty().setShadowColor(0x77000000).setShadowDy(y).setShadowRadius(rad),
                        profilecontent, r, r);

        Data = new ArrayList<PollObject>();
        System.out.println("Profile----");
        // Data is empty here, so the first request goes out with offset "0".
        LoadAPI(String.valueOf(Data.size()));

        profile_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("---" + position);
                // The clicked position is used directly as the index into Data.
                final PollObject PO = Data.get(position);
                Intent in = new Intent(OtherProfileActivity.this, PollDetailActivity.class);
                in.putExtra("poll_pk", String.valueOf(PO.getPoll_pk()));
                startActivity(in);
            }
        });

        profilepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(OtherProfileActivity.this, PhotoActivity.class);
                in.putExtra("photo", Constant.user_imagepath + LoadObj.getProfile_pic());
                startActivity(in);
            }
        });

        // Each load-more request uses the current number of loaded polls as the offset; for
        // example, after 20 polls, limit_from is "20".
        profile_grid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                LoadAPI(String.valueOf(Data.size()));
                return true;
            }
        });

    }

    /**
     * Grid adapter with two row layouts, chosen per poll from its feed_type.
     */
    public class GridviewAdapter extends BaseAdapter {
        private List<PollObject> grid_data;
        private final LayoutInflater mLayoutInflater;
        private static final int TYPE_VERTICAL = 0;
        private static final int TYPE_HORIZONTAL = 1;
        /**
         * Equals 2, one for each row layout, so the grid keeps a separate recycle pool for each
         * type.
         */
        private static final int TYPE_MAX_COUNT = TYPE_HORIZONTAL + 1;

        public GridviewAdapter(List<PollObject> items) {
            this.grid_data = items;
            mLayoutInflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return grid_data.size();
        }

        @Override
        public PollObject getItem(int position) {
            return grid_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Only a feed_type of "vertical", in any letter case, selects the vertical layout; any
            // other value, including an empty one, selects the horizontal layout.
            return grid_data.get(position).getFeed_type().equalsIgnoreCase("vertical") ? TYPE_VERTICAL : TYPE_HORIZONTAL;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // The type is checked only when inflating; a recycled convertView already has the
                // matching layout, because the grid recycles views per type.
                int type = getItemViewType(position);
                switch (type) {
                    case TYPE_VERTICAL:
                        convertView = mLayoutInflater.inflate(R.layout.profilegrid_row_ver, null);
                        break;
                    case TYPE_HORIZONTAL:
                        convertView = mLayoutInflater.inflate(R.layout.profilegrid_row, null);
                        break;
                }

                holder = new ViewHolder();
                holder.choice1 = convertView.findViewById(R.id.choice1);
                holder.choice2 = convertView.findViewById(R.id.choice2);
                holder.title = convertView.findViewById(R.id.title);
                holder.votes = convertView.findViewById(R.id.vote_count);
                holder.cardbg = convertView.findViewById(R.id.cardbg);
                holder.user_profile_feed = convertView.findViewById(R.id.user_profile_feed);
                holder.user_name_feed = convertView.findViewById(R.id.username_feed);
                holder.comments_count = convertView.findViewById(R.id.comment_count);

                // Each card gets a smaller shadow than the header card, converted from dp in the
                // same way.
                float r = ABTextUtil.dip2px(OtherProfileActivity.this, 2);
                int y = ABTextUtil.dip2px(OtherProfileActivity.this, 0.5f);
                int rad = ABTextUtil.dip2px(OtherProfileActivity.this, 1f);
                ShadowViewHelper
                        .bindShadowHelper(new ShadowProperty().setShadowColor(0x77000000).setShadowDy(y).setShadowRadius(rad),
                                holder.cardbg, r, r);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PollObject PO = grid_data.get(position);
            // Both choice images come from the poll image base path, and the profile picture from
            // the user image path, each with its own fallback drawable.
            Picasso.with(OtherProfileActivity.this).load(Constant.imagepath + PO.getChoice1()).error(R.drawable.no_image).into(holder.choice1);
            Picasso.with(OtherProfileActivity.this).load(Constant.imagepath + PO.getChoice2()).error(R.drawable.no_image).into(holder.choice2);
            Picasso.with(OtherProfileActivity.this).load(Constant.user_imagepath + PO.getProfile_pic()).error(R.drawable.dummy_user).into(holder.user_profile_feed);
            holder.user_name_feed.setText(PO.getUsername());
            holder.title.setText(PO.getTitle());
            holder.comments_count.setText(PO.getComments_count());
            // answered_poll is an int, so it is turned into a string first; setText with an int
            // would be read as a resource id.
            holder.votes.setText("" + String.valueOf(PO.getAnswered_poll()));

            return convertView;
        }

        public class ViewHolder {
            ImageView choice1, choice2, choice1_selected, choice2_selected;
            TextView title, votes, user_name_feed, comments_count;
            RelativeLayout cardbg;
            ImageView user_profile_feed;
        }
    }

    /**
     * param is the limit_from offset; "0" clears Data and later chooses the first-page branch in
     * onResponse. The HUD is shown for every call, including load-more requests.
     */
    public void LoadAPI(final String param) {
        if (param.equalsIgnoreCase("0")) {
            Data.clear();
        }

        hud.show();

        AndroidNetworking.post(Constant.main + "view_others_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("other_user_fk", other_user_fk)
                .addBodyParameter("limit_from", param)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("API----" + response);
                        try {
                            // Missing user_data gives null from optJSONObject, unlike getJSONArray
                            // below, which throws a JSONException that the catch handles.
                            JSONObject user_data = response.optJSONObject("user_data");
                            LoadObj.setUser_pk(user_data.optString("user_pk"));
                            LoadObj.setUsername(user_data.optString("username"));
                            LoadObj.setEmail(user_data.optString("email"));
                            LoadObj.setGender(user_data.optString("gender"));
                            LoadObj.setProfile_pic(user_data.optString("profile_pic"));

                            JSONArray polls = response.getJSONArray("poll_data");
                            for (int i = 0; i < polls.length(); i++) {
                                JSONObject poll = polls.getJSONObject(i);
                                PollObject PO = new PollObject();
                                // The server sends numeric fields as strings, so each one is
                                // parsed with Integer.parseInt.
                                PO.setPoll_pk(Integer.parseInt(poll.optString("poll_pk")));
                                PO.setTitle(poll.optString("title"));
                                PO.setChoice1(poll.optString("choice1"));
                                PO.setChoice2(poll.optString("choice2"));
                                PO.setUser_fk(poll.optString("user_fk"));
                                PO.setCreated_time(poll.optString("created_time"));
                                PO.setSelected_choice(Integer.parseInt(poll.optString("selected_choice")));
                                PO.setAnswered_poll(Integer.parseInt(poll.optString("answered_poll")));
                                PO.setChoice1_count(Integer.parseInt(poll.optString("choice1_count")));
                                PO.setChoice2_count(Integer.parseInt(poll.optString("choice2_count")));
                                PO.setChoice1_percentage(Integer.parseInt(poll.optString("choice1_percentage")));
                                PO.setChoice2_percentage(Integer.parseInt(poll.optString("choice2_percentage")));
                                PO.setUsername(poll.optString("username"));
                                PO.setProfile_pic(poll.optString("profile_pic"));
                                PO.setFeed_type(poll.optString("feed_type"));
                                PO.setComments_count(poll.optString("comments_count"));
                                Data.add(PO);
                            }

                            // On the first page a new adapter is built over Data and the header is
                            // filled. On later pages the existing adapter is only refreshed, since
                            // Data already holds the appended polls.
                            if (param.equalsIgnoreCase("0")) {
                                GVA = new GridviewAdapter(Data);
                                profile_grid.setAdapter(GVA);
                                Picasso.with(OtherProfileActivity.this).load(Constant.user_imagepath + LoadObj.getProfile_pic()).
                                        error(R.drawable.dummy_user).into(profilepic);
                                profilename.setText(LoadObj.getUsername());
                                totalvotes.setText(user_data.optString("total_posts"));
                                totalpolls.setText(user_data.optString("total_poll"));

                                // A flag of "1" means the session user already follows this
                                // profile: filled background, "following" text and white text
                                // color. Any other value gives the outline style with "follow".
                                final String follow_flag = user_data.optString("follow");
                                if (follow_flag.equalsIgnoreCase("1")) {
                                    // setBackgroundDrawable is used below API 16 and setBackground
                                    // from API 16 on.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        follow_btn.setBackgroundDrawable(ContextCompat.getDrawable(OtherProfileActivity.this, R.drawable.button_rounded_follow));
                                    } else {
                                        follow_btn.setBackground(ContextCompat.getDrawable(OtherProfileActivity.this, R.drawable.button_rounded_follow));
                                    }
                                    follow_btn.setText("following");
                                    follow_btn.setTextColor(Color.parseColor("#ffffff"));
                                } else {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        follow_btn.setBackgroundDrawable(ContextCompat.getDrawable(OtherProfileActivity.this, R.drawable.button_rounded_follow_outline));
                                    } else {
                                        follow_btn.setBackground(ContextCompat.getDrawable(OtherProfileActivity.this, R.drawable.button_rounded_follow_outline));
                                    }
                                    follow_btn.setText("follow");
                                    follow_btn.setTextColor(Color.parseColor("#ff554d"));
                                }

                                // The listener captures this response's follow_flag and sends its
                                // opposite: "0" to unfollow when it is "1", otherwise "1". Each
                                // successful follow reloads page 0, which installs a new listener
                                // with the fresh flag.
                                follow_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (follow_flag.equalsIgnoreCase("1")) {
                                            follow(myuserobj.getUser_pk(), other_user_fk, "0");
                                        } else {
                                            follow(myuserobj.getUser_pk(), other_user_fk, "1");
                                        }
                                    }
                                });

                                // On one's own profile the button is hidden with INVISIBLE, which
                                // keeps its layout space so the header does not shift.
                                if (myuserobj.getUser_pk().equalsIgnoreCase(other_user_fk)) {
                                    follow_btn.setVisibility(View.INVISIBLE);
                                }

                            } else {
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * user_fk is the acting user and other_user_fk the target; follow is "1" to follow and "0" to
     * unfollow.
     */
    public void follow(String user_fk, String other_user_fk, String follow) {
        AndroidNetworking.post(Constant.main + "follow")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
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
                            // Only a success value of "1" triggers the reload from offset 0, which
                            // clears Data, rebuilds the adapter and refreshes the header and
                            // button.
                            if (response.optString("success").equalsIgnoreCase("1")) {
                                LoadAPI("0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("error---" + e);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request is only logged, so the button keeps its previous state.
                        System.out.println("error ---" + anError);
                    }
                });

    }
}
