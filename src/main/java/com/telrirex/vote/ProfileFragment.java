/*
 * Shows the signed-in user's profile: a header with picture, name and counts, above a grid of the
 * polls that user created, loaded page by page from the view_my_poll endpoint. onCreateView builds
 * the views and starts the first load at offset 0. Scrolling near the end calls LoadAPI again,
 * using the number of polls already loaded as the offset. Data is the single list shared by the
 * fragment and GridviewAdapter, so appending to it and calling notifyDataSetChanged refreshes the
 * grid. A row's delete icon asks for confirmation, posts to delete_poll and, on success, reloads
 * from offset 0; one progress indicator, hud, covers both kinds of request.
 */
package com.telrirex.vote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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

public class ProfileFragment extends Fragment {
    View view;
    GridViewWithHeaderAndFooter profile_grid;

    ImageView profilepic;
    TextView profilename, totalvotes, totalpolls;

    /**
     * Polls in display order. After onCreateView creates it, the list is only cleared and appended
     * to, never replaced, because the adapter holds this same list object.
     */
    List<PollObject>Data;
    FontManager FM;
    SessionManager SM;

    GridviewAdapter GVA;
    /**
     * LoadObj is refilled from each response and feeds the header on a fresh load. myuserobj is
     * the session user, read once in onCreateView; it supplies the request headers, the user_pk
     * body field and the picture opened on tap.
     */
    UserObject LoadObj, myuserobj;
    /**
     * Shared by LoadAPI and Delete_poll; it is shown when a request starts and dismissed in every
     * response and error path.
     */
    KProgressHUD hud;
    RelativeLayout profilecontent;
    private Realm myRealm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle sis) {
        view = inflater.inflate(R.layout.profile,parent,false);

        FM = new FontManager(getActivity());
        SM = new SessionManager(getActivity());
        // A user must already be stored in the session before this fragment opens, since every
        // request reads its user_pk and token.
        myuserobj = SM.getUser();

        LoadObj = new UserObject();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        profile_grid = view.findViewById(R.id.profilegrid);
        // The header is inflated without a parent and added to the grid, so it scrolls together
        // with the poll rows.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_header, null);
        profile_grid.addHeaderView(headerView);

        profilepic = headerView.findViewById(R.id.profilepic);
        profilename = headerView.findViewById(R.id.profilename);
        totalpolls = headerView.findViewById(R.id.totalpolls);
        totalvotes = headerView.findViewById(R.id.totalvotes);
        profilecontent = headerView.findViewById(R.id.profilecontent);

        // Shadow sizes are given in dp and converted to pixels for this screen. The offset is 0.2
        // dp and the blur radius 2 dp, and r, 5 dp, is passed as both of the last two arguments.
        float r = ABTextUtil.dip2px(getActivity(), 5);
        int y = ABTextUtil.dip2px(getActivity(), 0.2f);
        int rad = ABTextUtil.dip2px(getActivity(), 2);
        ShadowViewHelper.bindShadowHelper(
                new ShadowProperty()
                        .setShadowColor(0x77000000)
                        .setShadowDy(y)
                        .setShadowRadius(rad),
                profilecontent,
                r,
                r);

        Data = new ArrayList<PollObject>();
        System.out.println("Profile----");
        // The list was just created, so the offset is "0". That makes LoadAPI treat this as a
        // fresh load: it builds the adapter and fills the header.
        LoadAPI(String.valueOf(Data.size()));

        profilepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),PhotoActivity.class);
                // Opens the session user's own picture full screen, built from the user image path
                // plus the stored file name.
                in.putExtra("photo", Constant.user_imagepath + myuserobj.getProfile_pic());
                startActivity(in);
            }
        });

        profile_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("---" + i);
                PollObject PO = Data.get(i);

                Intent in = new Intent(getActivity(),PollDetailActivity.class);
                // PollDetailActivity receives the tapped poll's primary key as a string extra.
                in.putExtra("poll_pk",String.valueOf(PO.getPoll_pk()));
                startActivity(in);
            }
        });

        profile_grid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Requests the next page after the polls already held. For example, with 10 polls
                // loaded, limit_from is "10" and the new polls are appended.
                LoadAPI(String.valueOf(Data.size()));
                return true;
            }
        });

        return view;
    }

    /**
     * Fetches one page of the user's polls plus the profile data, starting at offset limit_from.
     * An offset of "0" means a fresh load: the list is cleared at once and, when the response
     * arrives, a new adapter is set and the header is filled. Any other offset appends to Data and
     * refreshes the existing GVA, which must already exist from an earlier "0" load.
     */
    public void LoadAPI(String limit_from){
        if (limit_from.equalsIgnoreCase("0")){
            Data.clear();
        }
        hud.show();
        // Each request sends the fixed client and key constants, plus the session user's id and
        // token, as headers.
        AndroidNetworking.post(Constant.main + "view_my_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("limit_from", limit_from)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("API----");
                        // The fragment may have been left before the answer came.
                        if (getActivity() == null) {
                            hud.dismiss();
                            return;
                        }
                        try{

                            // Profile string fields are read with optString, so a missing key
                            // yields an empty string instead of an exception.
                            JSONObject user_data = response.optJSONObject("user_data");

                            LoadObj.setUser_pk(user_data.optString("user_pk"));
                            LoadObj.setUsername(user_data.optString("username"));
                            LoadObj.setEmail(user_data.optString("email"));
                            LoadObj.setGender(user_data.optString("gender"));
                            LoadObj.setProfile_pic(user_data.optString("profile_pic"));

                            // getJSONArray throws JSONException when poll_data is absent or not an
                            // array; that lands in the catch below, which only dismisses the
                            // indicator and leaves Data as it is.
                            JSONArray polls = response.getJSONArray("poll_data");
                            for (int i = 0; i < polls.length(); i++) {
                                JSONObject poll = polls.getJSONObject(i);

                                PollObject PO = new PollObject();

                                // The server sends numeric poll fields as strings, so they are
                                // parsed to int here and must hold decimal integers.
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

                                // Added after the polls from earlier pages, keeping the server's
                                // order across pages.
                                Data.add(PO);

                            }

                            // The same string decides the branch as before the request, so a fresh
                            // load both resets and rebuilds the grid.
                            if (limit_from.equalsIgnoreCase("0")){
                                GVA = new GridviewAdapter(Data);
                                profile_grid.setAdapter(GVA);

                                // Falls back to dummy_user if the picture fails to load. The
                                // header's vote count shows user_data's total_posts, and its poll
                                // count shows total_poll.
                                Picasso.with(getActivity()).load(Constant.user_imagepath+LoadObj.getProfile_pic()).error(R.drawable.dummy_user).into(profilepic);
                                profilename.setText(LoadObj.getUsername());
                                totalvotes.setText(user_data.optString("total_posts"));
                                totalpolls.setText(user_data.optString("total_poll"));
                            }else {
                                // Data already holds the new polls and GVA wraps that same list,
                                // so notifying the adapter is enough to show them.
                                GVA.notifyDataSetChanged();
                            }

                            hud.dismiss();

                        }catch (JSONException e){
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
     * Asks the server to delete poll poll_fk owned by user_fk, with the session user's credentials
     * in the headers. A success value of "1" (case ignored) starts a full reload from offset 0,
     * which resets both the grid and the header. Any other value, or a request error, leaves the
     * grid as it was.
     */
    public void Delete_poll(String user_fk, final String poll_fk){
        System.out.println("delete poll --- " + poll_fk);
        hud.show();
        AndroidNetworking.post(Constant.main+"delete_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_fk", user_fk)
                .addBodyParameter("poll_pk", poll_fk)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            System.out.println(response);
                            String success = response.optString("success");
                            System.out.println("----------<<>>" + success);
                            // Dismissed before the reload below, which shows the indicator again.
                            hud.dismiss();
                            if (success.equalsIgnoreCase("1")){
                                LoadAPI(String.valueOf(0));
                            }
                        }catch (Exception e){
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
     * Binds Data to grid rows, choosing one of two row layouts for each poll. It relies on the
     * fragment being attached, because it uses getActivity for the inflater, image loading and
     * dialogs, and it uses the fragment's FM and SM.
     */
    public class GridviewAdapter extends BaseAdapter{

        private List<PollObject>grid_data;
        private final LayoutInflater mLayoutInflater;

        public GridviewAdapter(List<PollObject> items) {
            // Keeps the caller's list itself rather than a copy, so polls added to Data appear
            // after notifyDataSetChanged.
            grid_data = items;
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return grid_data.size();
        }

        @Override
        public PollObject getItem(int i) {
            return grid_data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        private static final int TYPE_VERTICAL = 0;
        private static final int TYPE_HORIZONTAL = 1;
        /**
         * One more than the highest type value, which is the count getViewTypeCount must report so
         * the grid keeps a separate recycle pool for each type.
         */
        private static final int TYPE_MAX_COUNT = TYPE_HORIZONTAL + 1;

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // A feed_type of "vertical" in any letter case, such as "Vertical", picks the vertical
            // layout; any other value picks the horizontal one.
            return grid_data.get(position).getFeed_type().equalsIgnoreCase("vertical") ? TYPE_VERTICAL : TYPE_HORIZONTAL;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A row is inflated only when the grid has no view to recycle. Because the adapter
            // reports its view types, a recycled view always comes from the same layout as this
            // position's type.
            if (view == null) {
                int type = getItemViewType(position);

                switch (type){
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
                holder.delete_icon = view.findViewById(R.id.delete_icon);
                holder.user_profile_feed = view.findViewById(R.id.user_profile_feed);
                holder.user_name_feed = view.findViewById(R.id.username_feed);
                holder.cardbg = view.findViewById(R.id.cardbg);
                holder.comments_count = view.findViewById(R.id.comment_count);

                // The icon font and the card shadow are applied once, when the row is created, not
                // on every bind.
                FM.setDeleteIcon(holder.delete_icon);
                float r = ABTextUtil.dip2px(getActivity(), 2);
                int y = ABTextUtil.dip2px(getActivity(), 0.5f);
                int rad = ABTextUtil.dip2px(getActivity(), 1);
                ShadowViewHelper.bindShadowHelper(
                        new ShadowProperty()
                                .setShadowColor(0x77000000)
                                .setShadowDy(y)
                                .setShadowRadius(rad),
                        holder.cardbg,
                        r,
                        r);

                // The holder is stored on the row so that recycled rows skip the findViewById
                // lookups.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final PollObject PO = grid_data.get(position);

            // Both choice images are loaded from the poll image path, and each falls back to
            // no_image if it fails.
            Picasso.with(getActivity()).load(Constant.imagepath+PO.getChoice1()).error(R.drawable.no_image).into(holder.choice1);
            Picasso.with(getActivity()).load(Constant.imagepath+PO.getChoice2()).error(R.drawable.no_image).into(holder.choice2);
            Picasso.with(getActivity()).load(Constant.user_imagepath+PO.getProfile_pic()).error(R.drawable.dummy_user).into(holder.user_profile_feed);

            holder.user_name_feed.setText(PO.getUsername());
            holder.title.setText(PO.getTitle());
            holder.comments_count.setText(PO.getComments_count());
            // The vote count shown is the poll's answered_poll value.
            holder.votes.setText("" + String.valueOf(PO.getAnswered_poll()));
            // The listener is set again on every bind, so a recycled row deletes the poll it now
            // shows, which is captured here as PO.
            holder.delete_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder;
                    // On Lollipop and later the dialog uses the platform Material alert theme;
                    // earlier versions use the default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(getActivity());
                    }
                    builder.setTitle("Delete")
                            .setMessage("Are you sure you want to delete this poll?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The owner id is read fresh from the session, not from
                                    // myuserobj.
                                    Delete_poll(SM.getUser().getUser_pk(), String.valueOf(PO.getPoll_pk()));
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });

            return view;
        }

        /**
         * Cached child views of one row, filled once in getView when the row is inflated.
         */
        public class ViewHolder{
            ImageView choice1,choice2,choice1_selected, choice2_selected ;
            TextView votes, user_name_feed, delete_icon, comments_count;
            ImageView user_profile_feed;
            RelativeLayout cardbg;
            TextView title;
        }
    }

}
