/*
 * Shows one image in a zoomable PhotoView, loaded with Picasso from the URL passed in the "photo"
 * intent extra. The header title is blanked, and a back control styled by FontManager closes the
 * activity.
 */
package com.telrirex.vote;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.telrirex.vote.utils.FontManager;

public class PhotoActivity extends AppCompatActivity {

    TextView actionbar_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        actionbar_title = findViewById(R.id.head);
        // The title is cleared so the header shows only the back control.
        actionbar_title.setText("");

        FontManager FM = new FontManager(this);

        TextView back = findViewById(R.id.back);
        FM.setBackIcon(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoActivity.this.finish();
            }
        });

        PhotoView photoView = findViewById(R.id.iv_photo);
        // The image source is read from the launching intent, so callers must put the full image
        // URL under the "photo" key.
        Picasso.with(this).load(getIntent().getStringExtra("photo")).into(photoView);

    }
}
