/*
 * Shows a fixed "about" screen for the app. onCreate does all the work in one pass: it inflates
 * the layout, sets the header to "About " followed by the app name, gives the back control to
 * FontManager, and makes that control close the screen. It then fills a text view with a
 * hard-coded HTML description rendered as styled text. The two fields only hold references to
 * views looked up in that same pass.
 */
package com.telrirex.vote;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.telrirex.vote.utils.FontManager;

public class AboutActivity extends AppCompatActivity
{

    /**
     * Set once in onCreate and never read afterwards. Package-private, unlike the header field.
     */
    TextView about_content;
    private TextView actionbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call, because those lookups search the layout
        // inflated here and would find nothing before it.
        setContentView(R.layout.activity_about);

        actionbar_title = findViewById(R.id.head);
        // getString resolves the app name at run time, so the header follows whatever the string
        // resource holds.
        actionbar_title.setText("About " +getString(R.string.app_name));

        // The helper is built with this activity as its context and is used only for the back
        // control.
        FontManager FM=new FontManager(this);
        TextView back=findViewById(R.id.back);
        FM.setBackIcon(back);

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish() closes only this activity, so the user returns to the screen that
                // opened it.
                finish();
            }
        });

        // The view is looked up after setContentView, so it comes from the activity_about layout.
        about_content=findViewById(R.id.about_content);
        // The fixed HTML block is turned into styled text; the paragraphs holding only &nbsp; act
        // as blank lines between sections.
        about_content.setText(Html.fromHtml("<html>\n<head>\n\t<title></title>\n</head>\n<body>\n<h2><!--StartFragment--></h2>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">Get opinions fast with FaceVote, the easy to create polls, get votes and compare anything you like!</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">&nbsp;</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">Each time you open FaceVote, you&rsquo;ll see the latest polls for you to vote on and give your opinion: What should I wear? Who will win? Where should I go on holiday?</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">&nbsp;</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">Create a poll to help you make a decision or just for fun. You can choose who to follow and help other people! Find people who like similar things to you and follow them, give your opinion and choose your favourite topics.</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">&nbsp;</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">* Create polls quickly and easily by capturing 2 pics.</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">* Vote on 1000s of questions and polls</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">* Follow people who like similar things to you.</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">* Search polls based on the tags</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">* Choose horizontal and vertical layout for the poll</p>\n\n<p lang=\"en-US\" style=\"margin:0in;font-family:Calibri;font-size:11.0pt\">* See top people in the community in the trending section</p>\n\n<p><!--EndFragment--></p>\n</body>\n</html>\n"));


    }
}
