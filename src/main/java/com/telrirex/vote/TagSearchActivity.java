/*
 * Lists the polls that carry one tag in a paged grid and opens PollDetailActivity for the tapped
 * poll. The tag arrives as the "tag" intent extra and is used both as the header title and as a
 * request parameter. LoadAPI takes the number of polls already loaded as its offset. An offset of
 * "0" clears Data and, on success, binds a fresh adapter over it; any other offset appends and
 * notifies the existing adapter. onCreate requests the first page, and the EndlessScrollListener
 * callback requests each later one, both passing Data.size().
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

/**
 * Grid of polls filtered by a single tag, loaded page by page as the user scrolls.
 */
public class TagSearchActivity extends AppCompatActivity {
    SessionManager SM;
    TextView actionbar_title;
    UserObject myuserobj;
    UserObject LoadObj;

    GridViewWithHeaderAndFooter profile_grid;
    /**
     * Holds every poll loaded so far for this tag; its size is used as the next page's offset and
     * its positions serve as grid positions.
     */
    List<PollObject> Data;
    private KProgressHUD hud;
    GridviewAdapter GVA;
    private Realm myRealm;
    /**
     * Filled from the intent in onCreate and sent with every page request.
     */
    String tag="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the other-profile layout, which must provide the head, back and profilegrid views
        // looked up below.
        setContentView(R.layout.activity_other_profile);
        hud = KProgressHUD.create(TagSearchActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        actionbar_title = findViewById(R.id.head);
        // TagActivity sets this to the tapped tag's name.
        tag=getIntent().getStringExtra("tag");
        actionbar_title.setText(tag);
        FontManager FM = new FontManager(TagSearchActivity.this);
        TextView back = findViewById(R.id.back);
        FM.setBackIcon(back);
        SM = new SessionManager(TagSearchActivity.this);
        myuserobj = SM.getUser();
        LoadObj=new UserObject();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        profile_grid = findViewById(R.id.profilegrid);
        Data=new ArrayList<>();
        System.out.println("Profile----");
        // Data is empty here, so this passes "0": a fresh load that clears the list and creates
        // the adapter when the response arrives.
        LoadAPI(String.valueOf(Data.size()));
        profile_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("---"+position);
                // The position indexes Data directly; this works because the adapter wraps the
                // same list object.
                PollObject PO = Data.get(position);
                Intent in = new Intent(TagSearchActivity.this, PollDetailActivity.class);
                in.putExtra("poll_pk", String.valueOf(PO.getPoll_pk()));
                startActivity(in);
            }
        });
        profile_grid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                LoadAPI(String.valueOf(Data.size()));
                return true;
            }
        });
    }

    /**
     * Posts the session headers, user_pk, tag and limit_from to view_search_tag_poll and parses
     * the "poll_data" array into PollObjects. The numeric fields are parsed from strings with
     * Integer.parseInt.
     */
    public void LoadAPI(String limit_from) {
        // An offset of "0" starts over, so the old results are removed before the first page is
        // fetched again.
        if (limit_from.equalsIgnoreCase("0")) {
            Data.clear();
        }
        hud.show();
        AndroidNetworking.post(Constant.main + "view_search_tag_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("tag", tag)
                .addBodyParameter("limit_from", limit_from)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("API----"+response);
                        try {
                            // If "poll_data" is missing, this throws a JSONException; the catch
                            // below then dismisses the HUD and leaves the grid as it was.
                            JSONArray polls = response.getJSONArray("poll_data");
                            for (int i = 0; i < polls.length(); i++) {
                                JSONObject poll = polls.getJSONObject(i);
                                PollObject PO = new PollObject();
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
                                // feed_type later decides which row layout the adapter inflates
                                // for this poll.
                                PO.setFeed_type(poll.optString("feed_type"));
                                PO.setComments_count(poll.optString("comments_count"));
                                Data.add(PO);
                            }
                            // The first page binds a new adapter over Data. Later pages only
                            // notify, which relies on GVA having been created by a successful
                            // first page.
                            if (limit_from.equalsIgnoreCase("0")) {
                                GVA = new GridviewAdapter(Data);
                                profile_grid.setAdapter(GVA);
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

    /**
     * Adapter with two row layouts, chosen per poll by feed_type. It reads straight from the
     * activity's Data list.
     */
    public class GridviewAdapter extends BaseAdapter {
        private List<PollObject> grid_data;
        private final LayoutInflater mLayoutInflater;
        private static final int TYPE_VERTICAL = 0;
        private static final int TYPE_HORIZONTAL = 1;
        private static final int TYPE_MAX_COUNT = TYPE_HORIZONTAL + 1;

        public GridviewAdapter(List<PollObject> items) {
            grid_data = items;
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return 0;
        }

        /**
         * Declaring two view types makes the grid recycle each layout in its own pool, so a
         * convertView always comes from the same layout type as the row being drawn.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // "vertical", matched in any letter case, gives type 0; any other value, including an
            // empty string, gives type 1.
            return grid_data.get(position).getFeed_type().equalsIgnoreCase("vertical") ? TYPE_VERTICAL : TYPE_HORIZONTAL;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The layout is chosen only on first inflation; a recycled view already matches this
            // position's type because of getItemViewType.
            if (convertView == null) {
                final int type = getItemViewType(position);
                switch (type) {
                    case TYPE_VERTICAL:
                        convertView = mLayoutInflater.inflate(R.layout.profilegrid_row_ver, null);
                        break;
                    case TYPE_HORIZONTAL:
                        convertView = mLayoutInflater.inflate(R.layout.profilegrid_row, null);
                        break;
                }
                holder = new ViewHolder();
                // Both row layouts must define all of these ids, because the same holder fields
                // are filled whichever layout was inflated.
                holder.choice1 = convertView.findViewById(R.id.choice1);
                holder.choice2 = convertView.findViewById(R.id.choice2);
                holder.title = convertView.findViewById(R.id.title);
                holder.votes = convertView.findViewById(R.id.vote_count);
                holder.cardbg = convertView.findViewById(R.id.cardbg);
                holder.user_profile_feed= convertView.findViewById(R.id.user_profile_feed);
                holder.user_name_feed= convertView.findViewById(R.id.username_feed);
                holder.comments_count= convertView.findViewById(R.id.comment_count);
                // Same shadow sizing as the tag tiles, converted from dp to pixels: a 0.5dp offset
                // and a 1dp blur radius, bound to the card background.
                float r = ABTextUtil.dip2px(TagSearchActivity.this, 2);
                int y = ABTextUtil.dip2px(TagSearchActivity.this, 0.5f);
                int rad = ABTextUtil.dip2px(TagSearchActivity.this, 1);
                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x77000000).setShadowDy(y).setShadowRadius(rad),
                        holder.cardbg, r, r);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PollObject PO = grid_data.get(position);
            // Image URLs are built by appending the stored file names to the base paths. Picasso
            // shows the error drawable if a load fails.
            Picasso.with(TagSearchActivity.this).load(Constant.imagepath + PO.getChoice1()).error(R.drawable.no_image).into(holder.choice1);
            Picasso.with(TagSearchActivity.this).load(Constant.imagepath + PO.getChoice2()).error(R.drawable.no_image).into(holder.choice2);
            Picasso.with(TagSearchActivity.this).load(Constant.user_imagepath+PO.getProfile_pic()).error(R.drawable.dummy_user).into(holder.user_profile_feed);
            holder.user_name_feed.setText(PO.getUsername());
            holder.title.setText(PO.getTitle());
            holder.comments_count.setText(PO.getComments_count());
            // The vote counter shows the answered_poll value converted to text.
            holder.votes.setText(""+String.valueOf(PO.getAnswered_poll()));
            return convertView;
        }

        public class ViewHolder {
            TextView title;
            ImageView choice1;
            ImageView choice2;
            TextView votes;
            ImageView choice1_selected;
            ImageView choice2_selected;
            ImageView user_profile_feed;
            TextView user_name_feed;
            TextView comments_count;
            RelativeLayout cardbg;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy applies its configured fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
