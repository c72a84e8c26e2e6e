/*
 * Shows the server's list of poll tags as a grid of coloured tiles and opens TagSearchActivity for
 * the tapped tag. onCreate builds the progress HUD and reads the signed-in user from
 * SessionManager. It then binds the adapter to the still-empty Data list and calls LoadTagsApi.
 * The request's callback appends TagObjects to that same list and notifies the adapter. The
 * adapter keeps a reference to Data rather than a copy, so the grid rows and the click handler's
 * Data.get(position) index the same list.
 */
package com.telrirex.vote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;
import com.telrirex.vote.objects.TagObject;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.utils.ABTextUtil;
import com.telrirex.vote.utils.Constant;
import com.telrirex.vote.utils.FontManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TagActivity extends AppCompatActivity {
    SessionManager SM;
    TextView actionbar_title;
    UserObject myuserobj;
    GridViewWithHeaderAndFooter tag_grid;
    /**
     * Shared with GVA: the adapter reads this exact list, so adding to it and then calling
     * notifyDataSetChanged is how new tags reach the screen.
     */
    List<TagObject> Data;
    private KProgressHUD hud;
    GridviewAdapter GVA;

    /**
     * Palette that LoadTagsApi draws from when it assigns each tag its tile colour.
     */
    List<String> RandomColors;

    /**
     * Wraps the base context so Calligraphy applies its configured fonts to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        // A single HUD is built here and reused; LoadTagsApi shows it before each request and
        // dismisses it on success, on parse failure and on network error.
        hud = KProgressHUD.create(TagActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        actionbar_title = findViewById(R.id.head);
        actionbar_title.setText("Tags");
        FontManager FM = new FontManager(TagActivity.this);
        TextView back = findViewById(R.id.back);
        FM.setBackIcon(back);
        SM = new SessionManager(TagActivity.this);
        // Must run before LoadTagsApi, because that request reads the user pk and token from
        // myuserobj for its headers and body.
        myuserobj = SM.getUser();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tag_grid = findViewById(R.id.tag_grid);
        Data = new ArrayList<>();
        // 18 entries, with "#B71C1C" listed twice, so that colour is picked with probability 2/18
        // and each of the others with 1/18.
        RandomColors=new ArrayList<>();
        RandomColors.add("#1abc9c");
        RandomColors.add("#16a085");
        RandomColors.add("#2ecc71");
        RandomColors.add("#27ae60");
        RandomColors.add("#3498db");
        RandomColors.add("#2980b9");
        RandomColors.add("#9b59b6");
        RandomColors.add("#8e44ad");
        RandomColors.add("#B71C1C");
        RandomColors.add("#FF80AB");
        RandomColors.add("#B71C1C");
        RandomColors.add("#CE93D8");
        RandomColors.add("#673AB7");
        RandomColors.add("#283593");
        RandomColors.add("#2196F3");
        RandomColors.add("#81D4fA");
        RandomColors.add("#4DD0E1");
        RandomColors.add("#00897B");
        // The adapter is bound before loading starts, so the grid shows nothing until the response
        // arrives and notifies it.
        GVA = new GridviewAdapter(Data);
        tag_grid.setAdapter(GVA);
        // The request is asynchronous, so the click listener below is registered before any tag
        // can appear.
        LoadTagsApi();
        tag_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(TagActivity.this, TagSearchActivity.class);
                // The tag's name is sent as the "tag" extra; TagSearchActivity uses it both as its
                // title and as the search parameter.
                in.putExtra("tag", Data.get(position).getTag_name());
                startActivity(in);
            }
        });
    }

    public class GridviewAdapter extends BaseAdapter {
        private List<TagObject> grid_data;
        private final LayoutInflater mLayoutInflater;
        private static final int TYPE_VERTICAL = 0;
        private static final int TYPE_HORIZONTAL = 1;
        private static final int TYPE_MAX_COUNT = TYPE_HORIZONTAL + 1;

        public GridviewAdapter(List<TagObject> items) {
            grid_data = items;
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return grid_data.size();
        }

        @Override
        public TagObject getItem(int position) {
            return grid_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder reuse: lookups and shadow binding happen only when a row is first
            // inflated, and recycled rows take their holder back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.tag_view_row, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.bgll = convertView.findViewById(R.id.bgll);
                // Shadow sizes are given in dp and converted to pixels for the screen density: a
                // 0.5dp vertical offset and a 1dp blur radius, passed with a 2dp value used for
                // both of the last two arguments.
                float r = ABTextUtil.dip2px(TagActivity.this, 2);
                int y = ABTextUtil.dip2px(TagActivity.this, 0.5f);
                int rad = ABTextUtil.dip2px(TagActivity.this, 1);
                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x77000000).setShadowDy(y).setShadowRadius(rad),
                   holder.bgll, r, r);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TagObject TO = grid_data.get(position);
            holder.title.setText(TO.getTag_name());
            // The colour comes from the TagObject rather than being drawn here, so a tag keeps the
            // same colour when its row is recycled during scrolling.
            holder.bgll.setBackgroundColor(TO.getBg());
            return convertView;
        }
        public class ViewHolder {
            TextView title;
            LinearLayout bgll;
        }

    }

    /**
     * Posts the session headers and user_pk to the get_tags_polls endpoint and appends one
     * TagObject per entry of the "tags" array. Data is never cleared, so each call adds to
     * whatever is already in the list.
     */
    public void LoadTagsApi() {
        hud.show();
        AndroidNetworking.post(Constant.main + "get_tags_polls")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addHeaders("User-Id", myuserobj.getUser_pk())
                .addHeaders("Auth-Code", myuserobj.getToken())
                .addBodyParameter("user_pk", myuserobj.getUser_pk())
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If "tags" is missing or is not an array, getJSONArray throws, and
                            // the catch below runs; optString then returns "" for any field
                            // missing from an entry.
                            JSONArray tags = response.getJSONArray("tags");
                            for (int i = 0; i < tags.length(); i++) {
                                JSONObject tag = tags.getJSONObject(i);
                                TagObject TO = new TagObject();
                                TO.setTag_pk(tag.optString("poll_tag_pk"));
                                TO.setTag_name(tag.optString("singletag"));
                                TO.setCount(tag.optString("count"));
                                Random rand = new Random();
                                // nextInt(18) returns 0 to 17, which always indexes the palette; a
                                // new Random is created for each tag.
                                int  n = rand.nextInt(RandomColors.size());
                                TO.setBg(Color.parseColor(RandomColors.get(n)));
                                Data.add(TO);
                            }
                            // Notified once, after the whole loop, so the grid redraws a single
                            // time for the full batch.
                            GVA.notifyDataSetChanged();
                            hud.dismiss();
                        } catch (JSONException e) {
                            // Only the HUD is dismissed here; rows added before the bad entry stay
                            // in Data, but the adapter is not notified.
                            e.printStackTrace();
                            hud.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On network or HTTP failure the grid is left unchanged and only the
                        // spinner is removed.
                        hud.dismiss();
                    }
                });
    }
}
