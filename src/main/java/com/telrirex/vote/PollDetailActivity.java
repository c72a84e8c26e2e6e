/*
 * Shows one poll in full: its two image choices, the vote results, the author and a comment
 * thread. It also lets the user vote, comment, follow the author and share. onCreate sets up Realm
 * and the session user, then LoadAPI_poll_detail fetches the poll by the key from the launching
 * intent and parses it into a PollObject and a list of CommentObject. It hands both to LoadUI,
 * which rebuilds the whole screen and all its listeners. Voting, commenting and following each
 * post to the server and then call LoadAPI_poll_detail again, so the server's copy replaces what
 * the screen showed, and the view fields are reassigned on each rebuild.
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;
import com.telrirex.vote.objects.CommentObject;
import com.telrirex.vote.objects.NotificationObject;
import com.telrirex.vote.objects.PollObject;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.others.ProgressBarAnimation;
import com.telrirex.vote.others.VerticalProgressBar;
import com.telrirex.vote.utils.ABTextUtil;
import com.telrirex.vote.utils.Constant;
import com.telrirex.vote.utils.FontManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PollDetailActivity extends AppCompatActivity {
    ListView comment_list;
    /**
     * Comment rows of the latest load. A new list is made at the start of each fetch and given to
     * a new adapter, so an earlier adapter keeps only its own older list.
     */
    List<CommentObject> Data;
    CommentListAdapter CLA;
    /**
     * Poll of the latest load. Vote clicks change its counts in place and save it to Realm, and
     * the next successful fetch replaces it with a fresh object.
     */
    PollObject PO;
    UserObject myuserobj;
    LinearLayout card_parent;
    FontManager FM;
    SessionManager SM;
    /**
     * Poll key read once from the intent in onCreate. Every later reload, after a vote, comment or
     * follow, fetches by this value rather than by the key held in PO.
     */
    String param;
    TextView actionbar_title;
    EditText comment_text;
    Button send_btn, follow_btn;
    /**
     * Realm instance opened in onCreate with the default configuration. It saves voted polls and
     * updates the follow flag of stored polls by the same author.
     */
    private Realm myRealm;
    /**
     * Spinner shown at the start of each poll fetch and dismissed in each of that fetch's callback
     * paths; the user can also cancel it.
     */
    private KProgressHUD hud;
    DonutProgress donut_progress1, donut_progress2;
    VerticalProgressBar choicebar1, choicebar2;
    RelativeLayout white_layer1, white_layer2;
    TextView vote_count, total_votes1, total_votes2, created_time, username, male_votes1, female_votes1,
            male_votes2, female_votes2;
    ImageView profile_pic, choice1, choice2, choice1_selected, choice2_selected;
    TextView comments_count, title;
    ImageView share_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the keyboard opens, so the focused comment box
        // is moved into view without relaying out the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Realm.init has to run before the configuration builder and getInstance below are used.
        Realm.init(this);
        FM = new FontManager(this);

        // With deleteRealmIfMigrationNeeded, a schema change deletes the local database instead of
        // requiring a migration, so stored polls can be lost on upgrade.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        myRealm = Realm.getInstance(config);

        SM = new SessionManager(this);
        // The session user supplies the id and token sent as headers on every request in this
        // activity, and the id used as user_pk and user_fk in request bodies.
        myuserobj = SM.getUser();

        param = getIntent().getStringExtra("poll_pk");
        // No content view is set here; the screen appears only once a fetch succeeds and LoadUI
        // calls setContentView, so until then only the spinner shows.
        LoadAPI_poll_detail(param, false);

    }

    /**
     * Fetches the poll and its comments by key and rebuilds the screen. is_bottomScroll is true
     * only for the reload after posting a comment, so the newest comment, last in the list, is
     * brought into view.
     */
    public void LoadAPI_poll_detail(String poll_pk, final boolean is_bottomScroll) {
        hud.show();

        // Data is replaced before the request, so the adapter built on success holds only the
        // comments from this response.
        Data = new ArrayList<>();
        // Each request in this activity carries the same four headers: two fixed values from
        // Constant and the session user's id and token.
        AndroidNetworking.post(Constant.main + "view_single_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .addBodyParameter("poll_pk", poll_pk)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("API----" + response);
                        try {

                            // Numeric fields arrive as strings and are parsed with
                            // Integer.parseInt. selected_choice is 0 while the user has not voted,
                            // and 1 or 2 names the chosen image.
                            JSONObject poll = response.getJSONObject("poll_data");
                            PO = new PollObject();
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
                            PO.setFollow(poll.optString("follow"));
                            PO.setComments_count(poll.optString("comments_count"));

                            // The gender counts are not stored on the poll object; they go
                            // straight to LoadUI as text.
                            String total_male_votes1_str = poll.optString("choice1_male");
                            String total_male_votes2_str = poll.optString("choice2_male");
                            String total_female_votes1_str = poll.optString("choice1_female");
                            String total_female_votes2_str = poll.optString("choice2_female");

                            // Each comment entry is copied field by field into a CommentObject,
                            // keeping the server's order.
                            JSONArray comments = response.getJSONArray("comments");
                            for (int i = 0; i < comments.length(); i++) {
                                CommentObject CO = new CommentObject();
                                CO.setComment(comments.getJSONObject(i).optString("comment"));
                                CO.setUser_fk(comments.getJSONObject(i).optString("user_fk"));
                                CO.setPoll_fk(comments.getJSONObject(i).optString("poll_fk"));
                                CO.setUsername(comments.getJSONObject(i).optString("username"));
                                CO.setProfile_pic(comments.getJSONObject(i).optString("profile_pic"));
                                CO.setCreated_time(comments.getJSONObject(i).optString("created_time"));
                                Data.add(CO);
                            }

                            // LoadUI must run before the adapter is set: it calls setContentView
                            // and assigns comment_list, which is null before the first load, and
                            // it adds the header before the adapter is attached.
                            LoadUI(PO, total_male_votes1_str, total_male_votes2_str, total_female_votes1_str, total_female_votes2_str);
                            CLA = new CommentListAdapter(PollDetailActivity.this, Data);
                            // A new adapter over the new list replaces whatever the previous
                            // layout's list had.
                            comment_list.setAdapter(CLA);
                            if (is_bottomScroll) {
                                scrollMyListViewToBottom();
                            }


                            // The spinner closes only after the screen and adapter are rebuilt, so
                            // it covers the whole reload.
                            hud.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing poll_data or comments key lands here. The spinner closes
                            // and the previous screen, if any, stays as it was.
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or server error only the spinner closes. On the first load
                        // this leaves the activity with no content view set.
                        hud.dismiss();
                    }
                });
    }

    /**
     * Builds the full screen from a poll: it sets the layout, adds the header, finds the views and
     * attaches every listener. It runs on every reload, so nothing found or set here survives from
     * the previous build.
     */
    public void LoadUI(final PollObject PO, String male_votes1_str, String male_votes2_str, String female_votes1_str, String female_votes2_str) {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header;

        // feed_type picks only the header layout. "horizontal" in any case picks the horizontal
        // header and any other value the vertical one, while the page layout is the same for both.
        if (PO.getFeed_type().equalsIgnoreCase("horizontal")) {
            setContentView(R.layout.poll_layout_hor);
            comment_list = findViewById(R.id.comment_list);
            // The header is inflated against the list so it gets list layout params, but it is not
            // attached there. addHeaderView with isSelectable false keeps it from being clicked as
            // a row.
            header = (ViewGroup) inflater.inflate(R.layout.poll_detail_header_hor, comment_list, false);
            comment_list.addHeaderView(header, null, false);

        }else{
            setContentView(R.layout.poll_layout_hor);
            comment_list = findViewById(R.id.comment_list);
            header = (ViewGroup) inflater.inflate(R.layout.poll_detail_header_ver, comment_list, false);
            comment_list.addHeaderView(header, null, false);

        }

        final TextView back = findViewById(R.id.back);
        FM.setBackIcon(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionbar_title = findViewById(R.id.head);
        actionbar_title.setText("Poll Detail");

        send_btn = findViewById(R.id.send_btn);
        comment_text = findViewById(R.id.comment_text);

        // Empty text is ignored. The box is cleared at once, before the request finishes, and
        // add_comment puts the text back if the request fails.
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment_text.getText().length() > 0) {
                    // PO here is the LoadUI parameter, so the posted poll key comes from the poll
                    // on screen, not from param.
                    add_comment(myuserobj.getUser_pk(), String.valueOf(PO.getPoll_pk()), comment_text.getText().toString());
                    comment_text.setText("");
                }
            }
        });

        // The poll's views live in the header layout rather than the page layout, so they are
        // looked up in the header itself.
        donut_progress1 = header.findViewById(R.id.donut_progress1);
        donut_progress2 = header.findViewById(R.id.donut_progress2);

        white_layer1 = header.findViewById(R.id.white_layer1);
        white_layer2 = header.findViewById(R.id.white_layer2);

        vote_count = header.findViewById(R.id.vote_count);
        total_votes1 = header.findViewById(R.id.total_votes1);
        total_votes2 = header.findViewById(R.id.total_votes2);

        male_votes1 = header.findViewById(R.id.male_votes1);
        female_votes1 = header.findViewById(R.id.female_votes1);
        male_votes2 = header.findViewById(R.id.male_votes2);
        female_votes2 = header.findViewById(R.id.female_votes2);

        created_time = header.findViewById(R.id.created_time);
        comments_count = header.findViewById(R.id.comment_count);

        title = header.findViewById(R.id.title);

        choice1 = header.findViewById(R.id.choice1);
        choice2 = header.findViewById(R.id.choice2);
        choice1_selected = header.findViewById(R.id.choice1_selected);
        choice2_selected = header.findViewById(R.id.choice2_selected);
        choicebar1 = header.findViewById(R.id.choicebar1);
        choicebar2 = header.findViewById(R.id.choicebar2);

        username = header.findViewById(R.id.username);
        profile_pic = header.findViewById(R.id.profile_pic);
        card_parent = header.findViewById(R.id.card_parent);
        follow_btn = header.findViewById(R.id.follow_btn);
        share_btn = header.findViewById(R.id.share_img);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share type follows the same horizontal test as the header choice, and the
                // current title text and the spinner are handed over with the poll key.
                FeedFragment.FbShare.share(PollDetailActivity.this, choice1, choice2,(PO.getFeed_type().equalsIgnoreCase("horizontal"))?FeedFragment.FeedListAdapter.TYPE_HORIZONTAL:FeedFragment.FeedListAdapter.TYPE_VERTICAL, String.valueOf(PO.getPoll_pk()), title.getText().toString(), hud);
            }
        });
        // The poll's author gets no follow button. The ids are compared as strings, ignoring case.
        if (PO.getUser_fk().equalsIgnoreCase(myuserobj.getUser_pk())) {
            follow_btn.setVisibility(View.GONE);
        }

        // Shadow sizes are given in dp and converted to pixels for the card: corner radius 5,
        // vertical offset 0.5 and blur 3.
        float r = ABTextUtil.dip2px(this, 5.0f);
        int y = ABTextUtil.dip2px(this, 0.5f);
        int rad = ABTextUtil.dip2px(this, 3.0f);

        // ARGB colour: black with alpha 0x77, so the shadow is partly transparent.
        int color = 0x77000000;

        ShadowProperty sp = new ShadowProperty()
                .setShadowColor(color)
                .setShadowDy(y)
                .setShadowRadius(rad);
        ShadowViewHelper.bindShadowHelper(sp, card_parent, r, r);

        title.setText(PO.getTitle());
        username.setText(PO.getUsername());
        // Shows answered_poll, which a vote click raises together with the chosen choice's count.
        vote_count.setText("" + String.valueOf(PO.getAnswered_poll()));
        created_time.setText(PO.getCreated_time());
        comments_count.setText(PO.getComments_count());

        // Choice images load by the file name appended to the image base path. A failed load shows
        // the no_image drawable.
        Picasso.with(this).load(Constant.imagepath + PO.getChoice1()).error(R.drawable.no_image).into(choice1);
        Picasso.with(this).load(Constant.imagepath + PO.getChoice2()).error(R.drawable.no_image).into(choice2);

        total_votes1.setText("Total votes : " + PO.getChoice1_count());
        total_votes2.setText("Total votes : " + PO.getChoice2_count());

        male_votes1.setText("Male voted: " + male_votes1_str);
        male_votes2.setText("Male voted: " + male_votes2_str);
        female_votes1.setText("Female voted: " + female_votes1_str);
        female_votes2.setText("Female voted: " + female_votes2_str);

        // An empty profile_pic name loads the placeholder directly instead of requesting the bare
        // base path.
        if (PO.getProfile_pic().length() > 0) {
            Picasso.with(this).load(Constant.user_imagepath + PO.getProfile_pic())
                    .error(R.drawable.dummy_user)
                    .into(profile_pic);
        } else {
            Picasso.with(this).load(R.drawable.dummy_user).error(R.drawable.dummy_user).into(profile_pic);
        }

        // Results show only after a vote. For 1 or 2 the donuts get the stored percentages and
        // both bars animate from 0, the second over 2000 ms so it ends after the first. Any other
        // value, including 0, hides the bars and overlays and leaves the donuts unset.
        if (PO.getSelected_choice() == 1) {
            int percentage1 = PO.getChoice1_percentage();
            int percentage2 = PO.getChoice2_percentage();
            donut_progress1.setProgress(percentage1);
            donut_progress2.setProgress(percentage2);
            donut_progress1.setText(String.valueOf(percentage1) + "%");
            donut_progress2.setText(String.valueOf(percentage2) + "%");
            white_layer1.setVisibility(View.VISIBLE);
            white_layer2.setVisibility(View.VISIBLE);

            ProgressBarAnimation anim = new ProgressBarAnimation(choicebar1, 0, percentage1);
            anim.setDuration(1000);
            choicebar1.startAnimation(anim);

            ProgressBarAnimation anim2 = new ProgressBarAnimation(choicebar2, 0, percentage2);
            anim2.setDuration(2000);
            choicebar2.startAnimation(anim2);
        } else if (PO.getSelected_choice() == 2) {
            // Same display as the choice-1 branch, with the overlays made visible first.
            white_layer1.setVisibility(View.VISIBLE);
            white_layer2.setVisibility(View.VISIBLE);

            int percentage1 = PO.getChoice1_percentage();
            int percentage2 = PO.getChoice2_percentage();
            donut_progress1.setProgress(percentage1);
            donut_progress2.setProgress(percentage2);
            donut_progress1.setText(String.valueOf(percentage1) + "%");
            donut_progress2.setText(String.valueOf(percentage2) + "%");

            ProgressBarAnimation anim = new ProgressBarAnimation(choicebar1, 0, percentage1);
            anim.setDuration(1000);
            choicebar1.startAnimation(anim);

            ProgressBarAnimation anim2 = new ProgressBarAnimation(choicebar2, 0, percentage2);
            anim2.setDuration(2000);
            choicebar2.startAnimation(anim2);
        } else {
            choicebar1.setVisibility(View.GONE);
            choicebar2.setVisibility(View.GONE);
            white_layer1.setVisibility(View.GONE);
            white_layer2.setVisibility(View.GONE);
        }

        // A follow value of "1" means the user follows the author: filled button with white text.
        // Anything else gets the outline style. setBackgroundDrawable is used below API 16 because
        // setBackground only exists from Jelly Bean.
        if (PO.getFollow().equalsIgnoreCase("1")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                follow_btn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_rounded_follow));
            } else {
                follow_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.button_rounded_follow));
            }
            follow_btn.setText("following");
            follow_btn.setTextColor(Color.parseColor("#ffffff"));
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                follow_btn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_rounded_follow_outline));
            } else {
                follow_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.button_rounded_follow_outline));
            }
            follow_btn.setText("follow");
            follow_btn.setTextColor(Color.parseColor("#ff554d"));
        }


        // Voting is allowed only while selected_choice is 0. Counts and percentages change on the
        // local poll and are saved to Realm, but the screen is not redrawn here; it changes when
        // vote_poll's reload rebuilds it.
        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PO.getSelected_choice() == 0) {
                    myRealm.beginTransaction();
                    PO.setSelected_choice(1);
                    PO.setChoice1_count(PO.getChoice1_count() + 1);
                    PO.setAnswered_poll(PO.getAnswered_poll() + 1);
                    // Percentages are truncated here. Example: one vote each, then a vote for
                    // choice 1: 2 of 3 gives 66.67, stored as 66, and 1 of 3 gives 33.
                    // answered_poll was just raised, so the divisor is at least 1 if it started at
                    // 0 or more.
                    float choice1_percentage = (((float) PO.getChoice1_count() / PO.getAnswered_poll()) * 100);
                    float choice2_percentage = (((float) PO.getChoice2_count() / PO.getAnswered_poll()) * 100);
                    PO.setChoice1_percentage((int) choice1_percentage);
                    PO.setChoice2_percentage((int) choice2_percentage);
                    // The write must sit between beginTransaction and commitTransaction, and the
                    // request is sent only after the commit.
                    myRealm.copyToRealmOrUpdate(PO);
                    myRealm.commitTransaction();
                    vote_poll(myuserobj.getUser_pk(), String.valueOf(PO.getPoll_pk()), "1");
                }
            }
        });
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PO.getSelected_choice() == 0) {
                    myRealm.beginTransaction();
                    PO.setSelected_choice(2);
                    PO.setChoice2_count(PO.getChoice2_count() + 1);
                    PO.setAnswered_poll(PO.getAnswered_poll() + 1);
                    // Percentages are rounded here. Example: one vote each, then a vote for choice
                    // 2: 1 of 3 gives 33.33, rounded to 33, and 2 of 3 gives 66.67, rounded to 67.
                    int choice1_percentage = Math.round(((float) PO.getChoice1_count() / PO.getAnswered_poll()) * 100);
                    int choice2_percentage = Math.round(((float) PO.getChoice2_count() / PO.getAnswered_poll()) * 100);
                    PO.setChoice1_percentage(choice1_percentage);
                    PO.setChoice2_percentage(choice2_percentage);
                    myRealm.copyToRealmOrUpdate(PO);
                    myRealm.commitTransaction();
                    vote_poll(myuserobj.getUser_pk(), String.valueOf(PO.getPoll_pk()), "2");
                }
            }
        });
        // The request asks for the opposite of the current state: "0" to unfollow when follow is
        // "1", otherwise "1". The button itself changes only when a successful reply triggers the
        // reload.
        follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PO.getFollow().equalsIgnoreCase("1")) {
                    follow(myuserobj.getUser_pk(), PO.getUser_fk(), "0");
                } else {
                    follow(myuserobj.getUser_pk(), PO.getUser_fk(), "1");
                }


            }
        });

        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author's profile opens by the poll's user_fk.
                Intent in = new Intent(PollDetailActivity.this, OtherProfileActivity.class);
                in.putExtra("user_fk", PO.getUser_fk());
                startActivity(in);
            }
        });
    }

    //auto scroll comment listview to bottom
    private void scrollMyListViewToBottom() {
        comment_list.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the selection is applied after the list has laid out with the new
                // adapter. The list's count includes the poll header, so its last position is the
                // newest comment.
                comment_list.setSelection(comment_list.getCount() - 1);
            }
        });
    }

    /**
     * Posts a comment. Any response, whatever its success value, reloads the poll with a scroll to
     * the bottom. A failed request puts the comment back in the box.
     */
    public void add_comment(String user_fk, String poll_fk, final String comment) {
        // The comment is posted as entered, with the author's id and poll key as body fields next
        // to the session headers.
        AndroidNetworking.post(Constant.main + "add_comment")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_fk", user_fk)
                .addBodyParameter("poll_fk", poll_fk)
                .addBodyParameter("comment", comment)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println(response);
                            // The success value is only logged; it does not decide whether the
                            // reload runs.
                            String success = response.optString("success");
                            System.out.println("----------<<>>" + success);

                            // The reload fetches by param, the key from the intent, not by the
                            // poll_fk argument.
                            LoadAPI_poll_detail(param, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The comment was not sent, so it goes back in the box.
                        comment_text.setText(comment);
                    }
                });
    }

    /**
     * Sends the vote. Any response, or a failed request, reloads the poll from the server, and the
     * server counts replace the locally computed ones.
     */
    public void vote_poll(String user_fk, String poll_fk, String choice) {
        System.out.println("params---" + user_fk + "--" + poll_fk + "--" + choice);
        // choice is "1" or "2", as set by the click handler that saved the local vote just before.
        AndroidNetworking.post(Constant.main + "vote_poll")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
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
                            System.out.println("----------<<>>" + success);
                            // Reloading replaces PO, so the locally computed counts and
                            // percentages last only until this reply arrives.
                            LoadAPI_poll_detail(param, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The vote was not stored, so the poll is shown again as the server has
                        // it, and can be voted on again.
                        Toast.makeText(PollDetailActivity.this, "The vote could not be sent", Toast.LENGTH_SHORT).show();
                        LoadAPI_poll_detail(param, false);
                    }
                });
    }

    /**
     * Adapter for the comment rows below the header. Its positions count comments only, because
     * ListView shifts them past the header it added.
     */
    public class CommentListAdapter extends BaseAdapter {
        Context context;
        List<CommentObject> items;

        public CommentListAdapter(Context context, List<CommentObject> items) {
            this.context = context;
            // The list is kept by reference. It is not changed afterwards, since each load makes a
            // new list and a new adapter.
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the comment positions.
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

            // Recycled rows reuse the ViewHolder stored in their tag. New rows are inflated
            // without a parent, and their views are looked up once.
            final CommentObject CO = items.get(position);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_row, null);
                holder = new ViewHolder();
                holder.username = convertView.findViewById(R.id.username_tv);
                holder.desc = convertView.findViewById(R.id.desc);
                holder.created_time = convertView.findViewById(R.id.created_time);
                holder.profile_pic = convertView.findViewById(R.id.profile_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.username.setText(CO.getUsername());
            holder.desc.setText(CO.getComment());
            holder.created_time.setText(CO.getCreated_time());
            // Commenter pictures load by file name from the user image path. A failed load shows
            // dummy_user.
            Picasso.with(context).load(Constant.user_imagepath + CO.getProfile_pic()).error(R.drawable.dummy_user).into(holder.profile_pic);

            return convertView;
        }


        /**
         * Holds one row's views so that a recycled row skips findViewById.
         */
        private class ViewHolder {
            TextView username, desc, created_time;
            ImageView profile_pic;
        }
    }

    /**
     * Sends a follow ("1") or unfollow ("0") for another user, as chosen by the follow button.
     */
    public void follow(String user_fk, final String other_user_fk, final String follow) {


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
                            // Only a success value of "1" changes anything. Each stored poll by
                            // that author gets the new follow value in one transaction, then the
                            // poll is reloaded so the button shows the server's state.
                            if (response.optString("success").equalsIgnoreCase("1")) {
                                RealmResults<PollObject> results =
                                        myRealm.where(PollObject.class)
                                                .equalTo("user_fk", other_user_fk).findAll();
                                myRealm.beginTransaction();
                                for (int i = 0; i < results.size(); i++) {
                                    System.out.println("**** " + String.valueOf(results.get(i)));
                                    PollObject PO = results.get(i);
                                    PO.setFollow(follow);
                                    myRealm.copyToRealmOrUpdate(PO);
                                }
                                myRealm.commitTransaction();
                                LoadAPI_poll_detail(param, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that the font attributes in the inflated
        // layouts are applied.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Saves the model to Realm in a single transaction.
     **/
    private void addDataToRealm(NotificationObject model) {
        myRealm.beginTransaction();
        myRealm.copyToRealmOrUpdate(model);
        myRealm.commitTransaction();
    }
}
