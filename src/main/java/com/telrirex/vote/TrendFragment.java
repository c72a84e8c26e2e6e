/*
 * Shows trending polls in a grid, with a header strip of top users above it, and opens a poll or a
 * user's profile on tap. onCreateView builds the spinner, adds the header to the grid and calls
 * LoadAPI with offset "0"; the grid has no adapter until that first answer arrives. The first page
 * fills both Data and UserData and installs new adapters for the grid and the strip. Later pages
 * come from the scroll listener with the current poll count as offset; they append polls only and
 * notify the grid adapter. Both adapters read the fragment's own lists, so changing those lists is
 * what changes the display.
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
import com.telrirex.vote.utils.HorizontalListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendFragment extends Fragment {


    GridViewWithHeaderAndFooter trend_grid;
    GridviewAdapter GVA;
    HorizontalAdapter HA;
    HorizontalListView HLV;
    /**
     * Polls loaded so far, shared with GridviewAdapter. UserData holds the top users for the
     * header strip and is shared with HorizontalAdapter.
     */
    List<PollObject> Data;
    List<UserObject> UserData;
    private Realm myRealm;
    FontManager FM;
    SessionManager SM;
    UserObject myuserobj;
    View view;
    ImageView profilepic;
    TextView profilename;
    RelativeLayout profilecontent;
    KProgressHUD hud;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle sis) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // parent itself.
        view = inflater.inflate(R.layout.trendview, parent, false);
        FM=new FontManager(getActivity());
        SM=new SessionManager(getActivity());
        myuserobj=SM.getUser();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        trend_grid=view.findViewById(R.id.profilegrid);

        // The header is inflated on its own and added to the grid, so its horizontal list scrolls
        // together with the polls.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.trend_header, null);
        HLV=headerView.findViewById(R.id.horizontallist);
        trend_grid.addHeaderView(headerView);
        profilepic=headerView.findViewById(R.id.profilepic);
        profilename=headerView.findViewById(R.id.profilename);
        profilecontent=headerView.findViewById(R.id.profilecontent);


        Data=new ArrayList<>();
        UserData=new ArrayList<>();
        System.out.println("Profile----");
        // Data is empty here, so this is the "0" request that clears both lists and later sets up
        // both adapters.
        LoadAPI(String.valueOf(Data.size()));
        trend_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                System.out.println("---"+i);
                // The grid position is used as an index into Data. The poll key is passed as a
                // string under the extra name poll_pk.
                PollObject PO= Data.get(i);
                Intent in=new Intent(getActivity(),PollDetailActivity.class);
                in.putExtra("poll_pk",String.valueOf(PO.getPoll_pk()));
                startActivity(in);

            }
        });
        trend_grid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // The offset equals the number of polls already loaded, so 15 polls send "15".
                // These calls never refill the header strip.
                LoadAPI(String.valueOf(Data.size()));
                return true;
            }
        });




        return view;
    }
    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    public void onPause () {
        super.onPause();
    }
    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads one page of trending polls plus top users. An offset of "0" clears both lists and
     * installs new adapters. Any other offset appends polls alone and only refreshes the grid.
     */
    public void LoadAPI(final String param) {
        if(param.equalsIgnoreCase("0")){
            Data.clear();
            UserData.clear();
        }
        hud.show();
        // Sends the same auth headers and offset form fields as the top voters call, but to the
        // trending endpoint.
        AndroidNetworking.post(Constant.main+"trending")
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
                        System.out.println("API----");
                        // The fragment may have been left before the answer came.
                        if (getActivity() == null) {
                            // The spinner is closed before returning because the steps below need
                            // the activity: new adapters call getActivity() for the inflater, and
                            // the strip's click starts an activity.
                            hud.dismiss();
                            return;
                        }
                        try {

                            // getJSONArray throws JSONException when poll_data is missing, which
                            // jumps to the catch with no adapter change.
                            JSONArray polls = response.getJSONArray("poll_data");


                            for (int i = 0; i < polls.length(); i++) {
                                final JSONObject poll = polls.getJSONObject(i);
                                PollObject PO = new PollObject();

                                // These numeric fields must hold decimal integer text such as
                                // "42", since parseInt reads the string that optString returns.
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
                            // The response must carry top_users on every page. getJSONArray throws
                            // without it, which skips the adapter update below even on pages where
                            // the users are ignored.
                            JSONArray users = response.getJSONArray("top_users");
                            // Only a first page fills the strip's list, since later pages do not
                            // refresh the strip.
                            if(param.equalsIgnoreCase("0")){
                                for (int i = 0; i < users.length(); i++) {
                                    final JSONObject user = users.getJSONObject(i);
                                    UserObject UO = new UserObject();
                                    UO.setUsername(user.optString("username"));

                                    UO.setEmail(user.optString("email"));
                                    // Here the key comes from the user_pk field. The strip's click
                                    // passes it on under the extra name user_fk.
                                    UO.setUser_pk(user.optString("user_pk"));
                                    UO.setProfile_pic(user.optString("profile_pic"));
                                    UO.setGender(user.optString("gender"));
                                    UserData.add(UO);

                                }
                            }
                            // A first page gets new adapters for both lists, and the strip's click
                            // listener is set once per fresh load. Later pages only tell the grid
                            // adapter its list grew.
                            if(param.equalsIgnoreCase("0")){
                                GVA=new GridviewAdapter(Data);
                                trend_grid.setAdapter(GVA);
                               HA=new HorizontalAdapter(getActivity(),UserData);
                                HLV.setAdapter(HA);
                                HLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Reads UserData by position directly, because
                                        // HorizontalAdapter.getItem returns the position rather
                                        // than the user.
                                        UserObject UO = UserData.get(position);
                                        Intent in=new Intent(getActivity(),OtherProfileActivity.class);
                                        in.putExtra("user_fk",UO.getUser_pk());
                                        startActivity(in);

                                    }
                                });
                            }
                            else {
                                GVA.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after both success and a caught JSONException, so the spinner
                        // closes either way. onError covers failed requests.
                        hud.dismiss();
                    }
                    @Override
                    public void onError(ANError anError) {
                        hud.dismiss();
                    }
                });
    }

    public class GridviewAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;
        private List<PollObject> grid_data;

        private static final int TYPE_VERTICAL = 0;
        private static final int TYPE_HORIZONTAL = 1;
        private static final int TYPE_MAX_COUNT =  2;


        public GridviewAdapter(List<PollObject> items) {
            grid_data = items;
            // The fragment must be attached, since getActivity() supplies the inflater.
            mLayoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public long getItemId(int i) {
            return 0;
        }
        /**
         * Two view types make the grid recycle vertical and horizontal rows separately. A
         * convertView passed to getView therefore already has the layout its position needs.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Any feed_type other than "vertical", with case ignored, gets the horizontal layout;
            // an empty value counts as horizontal too.
            return grid_data.get(position).getFeed_type().equalsIgnoreCase("vertical")
                    ? TYPE_VERTICAL
                    : TYPE_HORIZONTAL;
        }
        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            ViewHolder holder;

            // The layout is chosen only when inflating. A reused row keeps its holder and layout,
            // which matches because recycling is per view type.
            if (view == null) {
                int type = getItemViewType(position);

                switch (type) {
                    case TYPE_VERTICAL:
                        view = mLayoutInflater.inflate(R.layout.profilegrid_row_ver, null);
                        break;
                    case TYPE_HORIZONTAL:
                        view = mLayoutInflater.inflate(R.layout.profilegrid_row, null);
                        break;
                }
                holder = new ViewHolder();
                holder.choice1 = view.findViewById(R.id.choice1);
                holder.choice2 = view.findViewById(R.id.choice2);
                holder.title = view.findViewById(R.id.title);
                holder.votes = view.findViewById(R.id.vote_count);
                holder.comments_count = view.findViewById(R.id.comment_count);
                holder.user_profile_feed = view.findViewById(R.id.user_profile_feed);
                holder.user_name_feed = view.findViewById(R.id.username_feed);
                holder.cardbg=view.findViewById(R.id.cardbg);
                float r = ABTextUtil.dip2px(getActivity(), 2);
                int y = ABTextUtil.dip2px(getActivity(), .5f);
                int rad = ABTextUtil.dip2px(getActivity(), 1);
                // The shadow is bound once, when the row is inflated, so recycled rows keep it.
                // The color 0x77000000 is ARGB black at alpha 0x77.
                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x77000000).setShadowDy(y).setShadowRadius(rad), holder.cardbg, r, r);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            PollObject PO = grid_data.get(position);
            // Both choice images use the poll image path plus the stored name and fall back to
            // no_image. The author picture uses the user image path and dummy_user.
            Picasso.with(getActivity()).load(Constant.imagepath+PO.getChoice1()).error(R.drawable.no_image).into(holder.choice1);
            Picasso.with(getActivity()).load(Constant.imagepath+PO.getChoice2()).error(R.drawable.no_image).into(holder.choice2);
            Picasso.with(getActivity()).load(Constant.user_imagepath+PO.getProfile_pic()).error(R.drawable.dummy_user).into(holder.user_profile_feed);

            holder.user_name_feed.setText(PO.getUsername());
            holder.title.setText(PO.getTitle());
            holder.comments_count.setText(PO.getComments_count());
            // answered_poll is an int, so it is turned into text first; setText given an int would
            // treat it as a string resource id.
            holder.votes.setText(""+String.valueOf(PO.getAnswered_poll()));

            return view;
        }


        public class ViewHolder {
            ImageView choice1,choice2,user_profile_feed;
            TextView title,votes,comments_count,user_name_feed;
            ImageView choice2_selected,choice1_selected;
            RelativeLayout cardbg;

        }
    }


    /**
     * Feeds the header strip from UserData. Unlike the grid adapter, it is given a Context and
     * looks up the inflater on every getView call.
     */
    public class HorizontalAdapter extends BaseAdapter {

        Context context;
        List<UserObject> items;


        private class ViewHolder {
            ImageView profile_pic;

            TextView username;
            TextView title;
        }

        public HorizontalAdapter(Context context, List<UserObject> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position, not the user, so callers read the user from the list themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserObject UO = items.get(position);
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates trending_top_row only when no row is offered for reuse, and caches the name
            // and picture views in the tag.
            if (convertView == null) {

                    convertView = mInflater.inflate(R.layout.trending_top_row, null);


                holder = new ViewHolder();
                holder.username = convertView.findViewById(R.id.username);
                holder.profile_pic = convertView.findViewById(R.id.profile_pic);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The picture loads from the user image path plus the stored name, and dummy_user
            // shows if loading fails.
            Picasso.with(context).load(Constant.user_imagepath+UO.getProfile_pic()).error(R.drawable.dummy_user).into(holder.profile_pic);

            holder.username.setText(UO.getUsername());
            return convertView;

        }

    }
}
