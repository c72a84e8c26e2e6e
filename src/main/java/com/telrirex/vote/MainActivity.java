/*
 * Shows the five-tab main screen: choosing a tab calls showTab, which puts a newly built fragment
 * in the main container, so no tab keeps its state across switches. Title bar views start the
 * tags, top voters and about screens on top of this one. While started, the activity listens on
 * the shared bus for FeedLoad and brings the feed tab back. Every activity result is handed on to
 * the current fragments, because the image pick requests return here.
 */
package com.telrirex.vote;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.telrirex.vote.utils.FeedBus;
import com.telrirex.vote.utils.FeedLoad;

/**
 * Main screen: five tabs (feed, trending, add, notifications, profile), one fragment shown at a
 * time, and title bar entries for tags, top voters and about.
 */
public class MainActivity extends AppCompatActivity {

    TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView actionbar_title = findViewById(R.id.head);
        actionbar_title.setText(getString(R.string.app_name));

        open(R.id.open_tags, TagActivity.class);
        open(R.id.open_top, TopPicvoters.class);
        open(R.id.open_about, AboutActivity.class);

        tabs = findViewById(R.id.main_tabs);
        // Feed is selected while it is being added, before the listener exists, so no callback
        // fires; the showTab(0) at the end of onCreate puts the first fragment in place instead.
        tabs.addTab(tabs.newTab().setText("Feed"), true);
        tabs.addTab(tabs.newTab().setText("Trending"));
        tabs.addTab(tabs.newTab().setText("Add"));
        tabs.addTab(tabs.newTab().setText("Alerts"));
        tabs.addTab(tabs.newTab().setText("Profile"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        showTab(0);
    }

    /**
     * Wires one title bar view to start the given activity; this screen stays underneath, so back
     * returns to it.
     */
    private void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * Puts a new fragment of the tab in the container, so the tab loads from the start.
     */
    public void showTab(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new FeedFragment();
        } else if (position == 1) {
            fragment = new TrendFragment();
        } else if (position == 2) {
            fragment = new AddFragment();
        } else if (position == 3) {
            fragment = new NotificationFragment();
        } else {
            // Position 4, and any other value outside 0 to 3, falls through to the profile
            // fragment.
            fragment = new ProfileFragment();
        }
        // replace drops whatever fragment was there, and commit runs the change later on the main
        // thread, so the new views do not exist yet when this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a FeedLoad posted while the screen is
        // stopped is not seen here.
        FeedBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FeedBus.getInstance().unregister(this);
    }

    /**
     * A poll was added: the feed tab comes back and loads again from offset 0.
     */
    @Subscribe
    public void onFeedLoad(FeedLoad event) {
        TabLayout.Tab feed = tabs.getTabAt(0);
        // Selecting a tab that is already selected only fires onTabReselected, which does nothing,
        // so that case calls showTab directly; otherwise select() goes through onTabSelected.
        if (feed.isSelected()) {
            showTab(0);
        } else {
            feed.select();
        }
    }

    /**
     * Image picks are started from this activity, so their results are handed on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
