/*
 * Runs a multi-step screen for creating a two-image poll: choose a vertical or horizontal grid,
 * pick and crop two images, preview them, give a title and up to five tags, then upload. WhichView
 * switches the visible panel, records the step in which_page and sets the next button's tag, and
 * the next and back handlers read these to choose the following step. Picked images arrive through
 * onActivityResult, which uses which_image to route each file into one of four crop views and to
 * set the shared image flags. Cropping writes both crops to cache files, which UploadImage sends
 * with the title, tags and layout as a multipart request; a success posts a FeedLoad on FeedBus.
 * Tag suggestions come from a get_tags request made when the view is created.
 */
package com.telrirex.vote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.badoualy.stepperindicator.StepperIndicator;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.otto.Bus;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.telrirex.vote.objects.PollObject;
import com.telrirex.vote.objects.TagObject;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.utils.Constant;
import com.telrirex.vote.utils.FeedBus;
import com.telrirex.vote.utils.FeedLoad;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class AddFragment extends Fragment {
    View view;
    CropImageView choicecrop1_vertical,choicecrop2_vertical,choicecrop1_horizontal,choicecrop2_horizontal;
    ImageView  preview1_vertical,preview2_vertical,preview1_horizontal,preview2_horizontal, select_horizontal_grid, select_vertical_grid;
    /**
     * Crop view the next picked image goes to: 1 and 2 are the vertical pair, 3 and 4 the
     * horizontal pair. The pick buttons set it just before opening the chooser, and
     * onActivityResult reads it when the result comes back.
     */
    int which_image = 1;
    /**
     * True once the first or second image of the current layout has been picked. Next refuses to
     * leave an edit step, and the upload refuses to start, unless both are true. Picks, clears and
     * grid selection all rewrite them.
     */
    boolean image1_selected,image2_selected;
    Button next, back;
    LinearLayout edit_view_vertical, preview_view_vertical,select_type_ll, edit_view_horizontal, preview_view_horizontal,tag_view;
    /**
     * Cache files holding the latest crops. Only the crop methods set them, on the way to a
     * preview, and UploadImage sends them.
     */
    File selected_imagefile1,selected_imagefile2;
    List<PollObject> Data;
    UserObject myuserobj;
    TextView titlequestion, clear_images;
    SessionManager SM;
    ListView feedlistview;
    ImageView pickimage1_horizontal, pickimage2_horizontal, pickimage1_vertical, pickimage2_vertical;
    List<String> selected_tags;
    TagContainerLayout mTagContainerLayout1;
    TagContainerLayout mTagContainerLayout2;
    Button addtag;
    /**
     * tagdata keeps each fetched tag's key and name; TagsAutoComplete keeps only the names and is
     * the list behind the text field's suggestion adapter.
     */
    List<TagObject> tagdata;
    List<String> TagsAutoComplete;
    private AutoCompleteTextView actext_tag;
    AutoCompleteTextView tag_edit;
    KProgressHUD hud;
    StepperIndicator mStepsView;

    /**
     * Name of the step now shown. Only WhichView writes it, and back reads it to find the previous
     * step.
     */
    String which_page = "";
    /**
     * Grid chosen on the first step, "horizontal" or "vertical", and empty until one is chosen. It
     * decides which crop views clear_images resets and which preview back returns to from the
     * tags, and it is sent as feed_type.
     */
    String which_layout = "";

    private final String[] labels = new String[] { "Crop", "Preview"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.poll_add1,container,false);



        // A new view starts with no picked images and empty tag lists; LoadTagsApi appends to both
        // lists later.
        image1_selected = false;
        image2_selected = false;
        tagdata = new ArrayList<>();
        TagsAutoComplete =new ArrayList<>();

        // The stored user supplies the id and token that both requests send as headers, so it must
        // be read before LoadTagsApi runs and before any upload.
        SM = new SessionManager(getActivity());
        myuserobj = SM.getUser();

        choicecrop1_horizontal = view.findViewById(R.id.crop_view1_horizontal);
        choicecrop2_horizontal = view.findViewById(R.id.crop_view2_horizontal);
        titlequestion = view.findViewById(R.id.titlequestion);
        choicecrop1_vertical = view.findViewById(R.id.crop_view1_vertical);
        choicecrop2_vertical = view.findViewById(R.id.crop_view2_vertical);



        // Vertical crop views crop at 2:1 width to height, horizontal ones at 1:2, so a crop from
        // the vertical grid is wide and one from the horizontal grid is tall. Only the vertical
        // pair zooms automatically while cropping.
        choicecrop1_vertical.setAspectRatio(2,1);
        choicecrop2_vertical.setAspectRatio(2,1);
        choicecrop1_horizontal.setAspectRatio(1,2);
        choicecrop2_horizontal.setAspectRatio(1,2);
        choicecrop1_vertical.setAutoZoomEnabled(true);
        choicecrop2_vertical.setAutoZoomEnabled(true);

        pickimage1_horizontal = view.findViewById(R.id.pickimage1_horizontal);
        pickimage2_horizontal = view.findViewById(R.id.pickimage2_horizontal);
        pickimage1_vertical = view.findViewById(R.id.pickimage1_vertical);
        pickimage2_vertical = view.findViewById(R.id.pickimage2_vertical);
        select_type_ll = view.findViewById(R.id.select_type_ll);
        edit_view_horizontal = view.findViewById(R.id.edit_view_horizontal);
        preview_view_horizontal =view.findViewById(R.id.preview_view_horizontal);
        edit_view_vertical = view.findViewById(R.id.edit_view_vertical);
        preview_view_vertical =view.findViewById(R.id.preview_view_vertical);
        tag_view =view.findViewById(R.id.tag_view);
        preview1_horizontal = view.findViewById(R.id.preview1_horizontal);
        preview2_horizontal = view.findViewById(R.id.preview2_horizontal);
        preview1_vertical = view.findViewById(R.id.preview1_vertical);
        preview2_vertical = view.findViewById(R.id.preview2_vertical);
        select_horizontal_grid = view.findViewById(R.id.select_horizontal_grid);
        select_vertical_grid = view.findViewById(R.id.select_vertical_grid);
        // A picked image hides its pick button, and the grid handlers read that visibility to
        // rebuild the selection flags, so these buttons must start visible.
        pickimage1_horizontal.setVisibility(View.VISIBLE);
        pickimage2_horizontal.setVisibility(View.VISIBLE);

        mTagContainerLayout1 = view.findViewById(R.id.tagcontainerLayout1);
        mTagContainerLayout2 = view.findViewById(R.id.tagcontainerLayout2);
        addtag = view.findViewById(R.id.btn_add_tag);
        tag_edit = view.findViewById(R.id.text_tag);

        // Container 1 holds the tags chosen for this poll and starts empty; container 2 later
        // shows the fetched tags as suggestions.
        List<String> tags_poll = new ArrayList<>();

        mTagContainerLayout1.setTags(tags_poll);


        addtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With five tags already in the container the count is 5, which is above 4, so a
                // sixth is refused; at four the add goes through, so the poll holds at most five.
                // Empty text is ignored and accepted text is cleared from the field.
                if(mTagContainerLayout1.getChildCount() > 4){
                    Toast.makeText(getActivity(),"You cannot add more than 5 tags",Toast.LENGTH_SHORT).show();
                }
                else {
                    if (tag_edit.getText().length() > 0) {
                        mTagContainerLayout1.addTag(tag_edit.getText().toString());
                        tag_edit.setText("");
                    }
                }
            }
        });


        // Tapping a chosen tag, or its cross, removes it from the poll's tags.
        mTagContainerLayout1.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                mTagContainerLayout1.removeTag(position);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {
                mTagContainerLayout1.removeTag(position);
            }
        });

        // Tapping a suggested tag copies its text into the chosen tags under the same five-tag
        // limit; the suggestion itself stays in container 2.
        mTagContainerLayout2.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

                if(mTagContainerLayout1.getChildCount() > 4){
                    Toast.makeText(getActivity(),"You cannot add more than 5 tags",Toast.LENGTH_SHORT).show();
                }
                else {
                    mTagContainerLayout1.addTag(text);
                }

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });


        // One progress indicator is shared by the vertical crop step and the upload, and the user
        // can cancel it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        mStepsView = view.findViewById(R.id.mStepsView);
        next = view.findViewById(R.id.done);
        back = view.findViewById(R.id.goback);
        clear_images = view.findViewById(R.id.clearimages);

        // The screen opens on the grid choice, which hides next, back and clear and puts the
        // stepper at 0.
        WhichView("select_type");

        // The networking library must be initialised before LoadTagsApi runs at the end of this
        // method and before any upload.
        AndroidNetworking.initialize(getContext());


        // Each pick button records its crop view in which_image and opens a chooser for camera or
        // gallery; the picked file comes back through onActivityResult.
        pickimage1_vertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                which_image = 1;
                EasyImage.openChooserWithGallery(getActivity(),"Pick source",0);
            }
        });

        pickimage2_vertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                which_image = 2;
                EasyImage.openChooserWithGallery(getActivity(),"Pick source",0);
            }
        });

        pickimage1_horizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                which_image = 3;
                EasyImage.openChooserWithGallery(getActivity(),"Pick source",0);

            }
        });

        pickimage2_horizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                which_image = 4;
                EasyImage.openChooserWithGallery(getActivity(),"Pick source",0);

            }
        });

        // Choosing a grid fixes which_layout for the rest of the flow and opens that layout's edit
        // step.
        select_horizontal_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                which_layout = "horizontal";
                // The flags are shared by both layouts, so they are set from this layout's own
                // picks: a picked image hides its pick button.
                image1_selected = pickimage1_horizontal.getVisibility() == View.GONE;
                image2_selected = pickimage2_horizontal.getVisibility() == View.GONE;
                WhichView("edit_horizontal");
            }
        });

        select_vertical_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                which_layout = "vertical";
                image1_selected = pickimage1_vertical.getVisibility() == View.GONE;
                image2_selected = pickimage2_vertical.getVisibility() == View.GONE;
                WhichView("edit_vertical");
            }
        });



        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag that WhichView set names the step this press should lead to. The ==
                // tests below match because the tag and these literals are the same interned
                // string constants, so any tag set elsewhere must come from an identical literal.
                String which_button = (String) next.getTag();



                if(which_button == "edit_vertical"){

                    WhichView("edit_vertical");
                }

                else if(which_button == "preview_vertical"){


                    // Both images of this layout must have been picked since the last clear.
                    if(image1_selected & image2_selected){
                        // The indicator is shown before cropping and dismissed inside
                        // cropImage_vertical once both files are written.
                        hud.show();
                        cropImage_vertical();
                        WhichView("preview_vertical");

                    }else{
                        Toast.makeText(getActivity(),"Select the images",Toast.LENGTH_SHORT).show();
                    }

                }else if(which_button == "preview_horizontal"){


                    if(image1_selected & image2_selected){
                        // Cropping on leaving the edit step fixes the crop frames used for both
                        // the preview and the uploaded files. After going back and moving the
                        // frames, the change takes effect only when next is pressed again.
                        cropImage_horizontal();
                        WhichView("preview_horizontal");

                    }else{
                        Toast.makeText(getActivity(),"Select the images",Toast.LENGTH_SHORT).show();
                    }

                }

                else if(which_button == "tag"){

                    // A title must be longer than 3 characters: "Why?" (4) passes, "Hey" (3) does
                    // not. The same title message is shown when the images are missing.
                    boolean is_title = false;
                    boolean images = false;

                    images = (image1_selected & image2_selected);

                    if(titlequestion.getText().length()>3){
                        is_title = true;
                    }else{
                        is_title = false;
                    }

                    if(images & is_title){

                        WhichView("tag");

                    }
                    else{

                        Toast.makeText(getActivity(),"Enter the title for the poll",Toast.LENGTH_SHORT).show();
                    }


                }

                else if(which_button == "done"){

                    boolean is_title = false;
                    boolean images = false;

                    // The upload is guarded by the same image and title checks as the step into
                    // the tags.
                    images = (image1_selected & image2_selected);

                    if(titlequestion.getText().length()>3){
                        is_title = true;
                    }else{
                        is_title = false;
                    }

                    if(images & is_title){

                        // Each chosen tag becomes an object with one tag field, so "sports" and
                        // "music" give [{"tag":"sports"},{"tag":"music"}]. A tag that fails to
                        // serialise is only logged and left out.
                        selected_tags = mTagContainerLayout1.getTags();
                        JSONArray jsarray = new JSONArray();
                        for(String S:selected_tags){

                            try {


                                JSONObject JO = new JSONObject();
                                JO.accumulate("tag", S);

                                jsarray.put(JO);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        // The files are whatever the last crop wrote, which is the crop for the
                        // layout in which_layout.
                        UploadImage(selected_imagefile1,selected_imagefile2,titlequestion.getText().toString(),jsarray, which_layout);

                    }
                    else{

                        Toast.makeText(getActivity(),"Enter the title for the poll",Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back moves one step. Edit steps return to the grid choice, previews return to
                // their edit step, and the tag step returns to the preview of which_layout, where
                // any value but horizontal counts as vertical. On the grid choice it does nothing,
                // and it is hidden there anyway.
                if(!which_page.equalsIgnoreCase("select_type")){

                    if(which_page.equalsIgnoreCase("edit_vertical")){
                        WhichView("select_type");
                    }

                    else if(which_page.equalsIgnoreCase("edit_horizontal")){
                        WhichView("select_type");
                    }

                    else if(which_page.equalsIgnoreCase("preview_vertical")){
                        WhichView("edit_vertical");
                    }

                    else if(which_page.equalsIgnoreCase("preview_horizontal")){
                        WhichView("edit_horizontal");
                    }

                    else if(which_page.equalsIgnoreCase("tag")){

                        if(which_layout.equalsIgnoreCase("horizontal")){
                            WhichView("preview_horizontal");
                        }
                        else{
                            WhichView("preview_vertical");
                        }

                    }

                }

            }
        });

        clear_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing resets both flags, but only the current layout's pick buttons and crop
                // views; while which_layout is still empty the vertical ones are cleared. Files
                // from earlier crops stay in the cache until the next crop overwrites them.
                image1_selected = false;
                image2_selected = false;

                if(which_layout.equalsIgnoreCase("horizontal")){

                    pickimage1_horizontal.setVisibility(View.VISIBLE);
                    pickimage2_horizontal.setVisibility(View.VISIBLE);
                    choicecrop1_horizontal.clearImage();
                    choicecrop2_horizontal.clearImage();

                }
                else{

                    pickimage1_vertical.setVisibility(View.VISIBLE);
                    pickimage2_vertical.setVisibility(View.VISIBLE);
                    choicecrop1_vertical.clearImage();
                    choicecrop2_vertical.clearImage();

                }


            }
        });

        // The adapter must be built over TagsAutoComplete before LoadTagsApi appends the fetched
        // names to that list.
        initAutoCompleteTag();
        LoadTagsApi();








        return view;
    }


    /**
     * Looks up the same text field as tag_edit under a second field, attaches suggestions drawn
     * from TagsAutoComplete and shows them after one typed character.
     */
    private void initAutoCompleteTag() {


        actext_tag = view.findViewById(R.id.text_tag);

        ArrayAdapter<String> adapter = new ArrayAdapter<String> ( getActivity(), android.R.layout.simple_list_item_1, TagsAutoComplete);

        actext_tag.setAdapter(adapter);
        actext_tag.setThreshold(1);

        actext_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The text field already holds the picked suggestion at this point, and that
                // field text is what is added.
                if(mTagContainerLayout1.getChildCount() > 4){
                    Toast.makeText(getActivity(),"You cannot add more than 5 tags",Toast.LENGTH_SHORT).show();
                }
                else {
                    if (tag_edit.getText().length() > 0) {
                        mTagContainerLayout1.addTag(tag_edit.getText().toString());
                        tag_edit.setText("");
                    }
                }

            }
        });
    }




    /**
     * The fragment is registered on FeedBus only while it is started, and the unregister in onStop
     * matches each onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        FeedBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FeedBus.getInstance().unregister(this);

    }


    /**
     * Posts the user's id to get_tags with the service, key, user id and token headers, and reads
     * a tags array of objects with tag_pk and tag_name. Each entry is added to tagdata, to the
     * suggestion list and to container 2, and a field missing from an entry becomes an empty
     * string through optString. A malformed response or a failed request leaves the suggestions as
     * they were.
     */
    public void LoadTagsApi(){

        AndroidNetworking.post(Constant.main + "get_tags")
                .addHeaders("Client-Service",Constant.ClientService)
                .addHeaders("Auth-Key",Constant.AuthKey)
                .addHeaders("User-Id",myuserobj.getUser_pk())
                .addHeaders("Auth-Code",myuserobj.getToken())
                .addBodyParameter("user_pk",myuserobj.getUser_pk())
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Context.getColor needs API level 23, which this annotation marks.
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onResponse(JSONObject response) {

                        // The fragment may have been left before the answer came.
                        if (getContext() == null) {
                            return;
                        }

                        List<String> tagstring =  new ArrayList<>();

                        try {
                            JSONArray tags = response.getJSONArray("tags");

                            for (int i=0; i<tags.length(); i++){
                                JSONObject tag = tags.getJSONObject(i);

                                TagObject TO = new TagObject();

                                TO.setTag_pk(tag.optString("tag_pk"));
                                TO.setTag_name(tag.optString("tag_name"));

                                tagdata.add(TO);
                                tagstring.add(TO.getTag_name());
                                TagsAutoComplete.add(TO.getTag_name());

                            }

                            // Container 2 takes this response's names as a whole, and both
                            // containers get a white background once the tags have loaded.
                            mTagContainerLayout2.setTags(tagstring);
                            mTagContainerLayout2.setBackgroundColor(getContext().getColor(R.color.white));
                            mTagContainerLayout1.setBackgroundColor(getContext().getColor(R.color.white));



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });

    }

    /**
     * Steps 0, 1 and 2 map to themselves and any other value shows step 3, so ChangeStepView(7)
     * marks the last step.
     */
    public void ChangeStepView(int step){

        if(step == 0){
            mStepsView.setCurrentStep(0);
        }
        else if(step == 1){
            mStepsView.setCurrentStep(1);
        }

        else if(step == 2){
            mStepsView.setCurrentStep(2);
        }else{
            mStepsView.setCurrentStep(3);
        }

    }

    /**
     * Shows exactly one of the six panels, records the step in which_page, and sets next's tag to
     * the step that next leads to. Names are compared ignoring case, and any name that is not
     * matched falls through to the tag step. The tag step sets next to done but leaves next's
     * visibility as the preview step left it.
     */
    public void WhichView(String page){

        if(page.equalsIgnoreCase("select_type")){
            which_page = "select_type";
            select_type_ll.setVisibility(View.VISIBLE);
            edit_view_vertical.setVisibility(View.GONE);
            preview_view_vertical.setVisibility(View.GONE);
            preview_view_horizontal.setVisibility(View.GONE);
            edit_view_horizontal.setVisibility(View.GONE);
            tag_view.setVisibility(View.GONE);

            clear_images.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            ChangeStepView(0);
        }

        else if(page.equalsIgnoreCase("edit_vertical")){
            which_page = "edit_vertical";
            select_type_ll.setVisibility(View.GONE);
            edit_view_vertical.setVisibility(View.VISIBLE);
            preview_view_vertical.setVisibility(View.GONE);

            preview_view_horizontal.setVisibility(View.GONE);
            edit_view_horizontal.setVisibility(View.GONE);
            tag_view.setVisibility(View.GONE);
            // From an edit step next leads to that layout's preview, where the images get cropped.
            next.setTag("preview_vertical");

            back.setVisibility(View.VISIBLE);
            clear_images.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            ChangeStepView(1);

        }

        else if(page.equalsIgnoreCase("edit_horizontal")){
            which_page = "edit_horizontal";
            select_type_ll.setVisibility(View.GONE);
            edit_view_vertical.setVisibility(View.GONE);
            preview_view_vertical.setVisibility(View.GONE);
            preview_view_horizontal.setVisibility(View.GONE);
            edit_view_horizontal.setVisibility(View.VISIBLE);
            tag_view.setVisibility(View.GONE);
            next.setTag("preview_horizontal");

            back.setVisibility(View.VISIBLE);
            clear_images.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            ChangeStepView(1);

        }

        else if(page.equalsIgnoreCase("preview_vertical")){
            which_page = "preview_vertical";
            select_type_ll.setVisibility(View.GONE);
            edit_view_vertical.setVisibility(View.GONE);
            preview_view_vertical.setVisibility(View.VISIBLE);
            preview_view_horizontal.setVisibility(View.GONE);
            edit_view_horizontal.setVisibility(View.GONE);
            tag_view.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            // Clear is hidden outside the edit steps, so picked images can only be reset while the
            // crop views are shown.
            clear_images.setVisibility(View.GONE);
            next.setTag("tag");
            ChangeStepView(2);

        }

        else if(page.equalsIgnoreCase("preview_horizontal")){
            which_page = "preview_horizontal";
            select_type_ll.setVisibility(View.GONE);
            edit_view_vertical.setVisibility(View.GONE);
            preview_view_vertical.setVisibility(View.GONE);
            preview_view_horizontal.setVisibility(View.VISIBLE);
            edit_view_horizontal.setVisibility(View.GONE);
            tag_view.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            clear_images.setVisibility(View.GONE);
            next.setTag("tag");
            ChangeStepView(2);

        }

        else {
            which_page = "tag";
            select_type_ll.setVisibility(View.GONE);
            edit_view_vertical.setVisibility(View.GONE);
            preview_view_vertical.setVisibility(View.GONE);

            preview_view_horizontal.setVisibility(View.GONE);
            edit_view_horizontal.setVisibility(View.GONE);
            tag_view.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            clear_images.setVisibility(View.GONE);
            next.setTag("done");
            ChangeStepView(3);

        }


    }


    /**
     * Sends both crop files as img1 and img2, together with the title, the user id as user_fk, the
     * tag array as a JSON string and the layout as feed_type. The parameter which_layout hides the
     * field of the same name; the caller passes the field.
     */
    public void UploadImage(File file1,File file2,String question, JSONArray tags, String which_layout){


        AndroidNetworking.upload(Constant.main + "add_poll")
                .addHeaders("Client-Service",Constant.ClientService)
                .addHeaders("Auth-Key",Constant.AuthKey)
                .addHeaders("User-Id",myuserobj.getUser_pk())
                .addHeaders("Auth-Code",myuserobj.getToken())
                .addMultipartFile("img1",file1)
                .addMultipartFile("img2",file2)
                .addMultipartParameter("title",question)
                .addMultipartParameter("user_fk",myuserobj.getUser_pk())
                .addMultipartParameter("tags",tags.toString())
                .addMultipartParameter("feed_type",which_layout)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    // Show is called on every progress callback, including while the indicator is
                    // already visible.
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        hud.show();
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any response that parses as JSON counts as success. The indicator is
                        // dismissed and a FeedLoad(0) is posted on the shared bus for whatever
                        // subscribes to it, while this screen stays on the tag step.
                        hud.dismiss();
                        Bus bus = FeedBus.getInstance();
                        bus.post(new FeedLoad(0));


                    }

                    @Override
                    public void onError(ANError error) {
                        // On failure the indicator is dismissed, the error is printed, and the
                        // user stays on the tag step to try again.
                        hud.dismiss();
                        System.out.println(error);
                        Toast.makeText(view.getContext(),"The poll could not be added",Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Takes both crops from the vertical crop views and shows them in the preview. It writes them
     * to upload1.png and upload2.png in the cache and keeps those files for the upload. Both
     * layouts write the same two names, so each crop overwrites the files of the one before.
     */
    private void cropImage_vertical() {
        Bitmap pollbitmap1 = choicecrop1_vertical.getCroppedImage();
        preview1_vertical.setImageBitmap(pollbitmap1);
        Bitmap pollbitmap2 = choicecrop2_vertical.getCroppedImage();
        preview2_vertical.setImageBitmap(pollbitmap2);
        File file1 = ChangeBitmaptoFile("upload1.png",pollbitmap1);
        File file2 = ChangeBitmaptoFile("upload2.png",pollbitmap2);
        hud.dismiss();
        selected_imagefile1 = file1;
        selected_imagefile2 = file2;


    }

    /**
     * Works like cropImage_vertical but reads the horizontal crop views and fills the horizontal
     * previews.
     */
    private void cropImage_horizontal() {
        Bitmap pollbitmap1 = choicecrop1_horizontal.getCroppedImage();
        preview1_horizontal.setImageBitmap(pollbitmap1);
        Bitmap pollbitmap2 = choicecrop2_horizontal.getCroppedImage();
        preview2_horizontal.setImageBitmap(pollbitmap2);
        File file1 = ChangeBitmaptoFile("upload1.png",pollbitmap1);
        File file2 = ChangeBitmaptoFile("upload2.png",pollbitmap2);
        hud.dismiss();
        selected_imagefile1 = file1;
        selected_imagefile2 = file2;

    }

    /**
     * Writes the bitmap as PNG into the app cache under the given name and returns the file. PNG
     * is lossless, so Android ignores the quality argument of 0. On any exception the trace is
     * logged and the file is still returned, which may then be empty or missing.
     */
    public File ChangeBitmaptoFile(String filename, Bitmap bm){
        File f1;

        f1 = new File(getActivity().getCacheDir(), filename);

        try {
            // If the file already exists createNewFile does nothing, and the FileOutputStream
            // below truncates it and overwrites it.
            f1.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG,0, bos);
            byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
            FileOutputStream fos = new FileOutputStream(f1);


            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return f1;

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage turns the result of the chooser opened by a pick button into a file and hands
        // it to the callback below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {

                // which_image is set by the pick buttons: 1 and 2 are the vertical crop views, 3
                // the first horizontal one, and any other value lands in the last branch, the
                // second horizontal one.
                if(which_image == 1){
                    // Compressor shrinks the picked file into a bitmap before it goes into the
                    // crop view. If reading fails the flag stays false and next keeps refusing to
                    // preview.
                    try {
                        Bitmap pollbitmap = new Compressor(getActivity()).compressToBitmap(imageFile);
                        choicecrop1_vertical.setImageBitmap(pollbitmap);
                        pickimage1_vertical.setVisibility(View.GONE);
                        image1_selected = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else if(which_image == 2){

                    try {
                        Bitmap pollbitmap = new Compressor(getActivity()).compressToBitmap(imageFile);
                        choicecrop2_vertical.setImageBitmap(pollbitmap);
                        pickimage2_vertical.setVisibility(View.GONE);
                        image2_selected = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(which_image == 3){
                    try {
                        Bitmap pollbitmap = new Compressor(getActivity()).compressToBitmap(imageFile);
                        choicecrop1_horizontal.setImageBitmap(pollbitmap);
                        pickimage1_horizontal.setVisibility(View.GONE);
                        image1_selected = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    try {
                        Bitmap pollbitmap = new Compressor(getActivity()).compressToBitmap(imageFile);
                        choicecrop2_horizontal.setImageBitmap(pollbitmap);
                        pickimage2_horizontal.setVisibility(View.GONE);
                        image2_selected = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A cancelled camera capture can leave a photo file behind, so it is deleted; a
                // cancelled gallery pick needs no cleanup.
                if(source == EasyImage.ImageSource.CAMERA){
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getActivity());
                    if(photoFile != null) photoFile.delete();
                }
            }
        });
    }
}
