/*
 * Renders the header of another user's page: avatar, name, follow and fan counts, and a blurred
 * copy of the avatar as the background. The UserModel arrives in the arguments and is drawn by
 * setData in onCreateView. onRefresh calls submitData, which runs a DataGetTask for this user's
 * id. resultData merges the response into the model with JsonParse and draws it again. Tapping the
 * follow or fans button opens OtherUserFollowManagerActivity on page 0 or 1.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privavia.cggs.activity.OtherUserFollowManagerActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.GetBlurBitmapUtil;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class OtherUserMainPageHeadFragment extends BaseFragment implements View.OnClickListener{

    private UserModel userModel;
    private View bodyLayout;
    private CircleImageView userFaceImg;
    private Button genZongBtn;
    private Button fansBtn;
    private TextView userNameTxt;

    public static  OtherUserMainPageHeadFragment newInstance(UserModel userModel){
        OtherUserMainPageHeadFragment otherUserHeadFragment  = new OtherUserMainPageHeadFragment() ;
        Bundle bundle = new Bundle();
        // The model is stored as a Serializable so it survives the fragment being rebuilt.
        bundle.putSerializable("userModel", userModel);
        otherUserHeadFragment.setArguments(bundle);
        return otherUserHeadFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The model is null when there are no arguments.
        userModel = bundle!=null?(UserModel)bundle.getSerializable("userModel"):null;
        super.onCreate(savedInstanceState);
        // Sets up the image loader with the activity before any view shows an image.
        initImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactsLayout = inflater.inflate(R.layout.fragment_otheruser_headview, container, false);
        bodyLayout = contactsLayout.findViewById(R.id.bodyLayout);
        userFaceImg = (CircleImageView)contactsLayout.findViewById(R.id.userFaceImg);
        genZongBtn = (Button)contactsLayout.findViewById(R.id.genZongBtn);
        fansBtn = (Button)contactsLayout.findViewById(R.id.fansBtn);
        userNameTxt = (TextView)contactsLayout.findViewById(R.id.userNameTxt);

        genZongBtn.setOnClickListener(this);
        fansBtn.setOnClickListener(this);

        // Draws the model from the arguments at once; a later refresh draws it again with fetched
        // data.
        setData(userModel);
        return contactsLayout;
    }

    private void setData(UserModel userModel) {
        // First shows the face URL with the shared options; below, a non-null face is loaded again
        // as the larger variant.
        imageLoader.displayImage(userModel.getUserFace(), userFaceImg, options);
        userNameTxt.setText(userModel.getUserName());
        // Null counts become empty strings, written back into the model, so a label reads the
        // label text plus three spaces instead of "null".
        if(userModel.getFollowsNumber()==null){
            userModel.setFollowsNumber("");
        }
        if(userModel.getFans()==null){
            userModel.setFans("");
        }
        genZongBtn.setText(getResources().getString(R.string.genZong)+"   "+userModel.getFollowsNumber());
        fansBtn.setText(getResources().getString(R.string.fans)+"   "+userModel.getFans());

        if (userModel.getUserFace() != null) {
            // String.replace changes every "middle" in the URL to "big".
            String url = userModel.getUserFace().replace("middle", "big");
            imageLoader.displayImage(url, userFaceImg, new DisplayImageOptions.Builder()
                            .showStubImage(R.drawable.ic_stub)
                            .showImageForEmptyUri(R.drawable.ic_error)
                            .showImageOnFail(R.drawable.ic_error)
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Log.i("tag", "face==onLoadingStarted");
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Log.i("tag", "face==onLoadingFailed");
                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Log.i("tag", "face==onLoadingComplete");

                            // The loaded avatar is blurred with GetBlurBitmapUtil.doBlur and
                            // becomes the background of bodyLayout, behind the round face image.
                            Drawable drawable = new BitmapDrawable(GetBlurBitmapUtil.doBlur(loadedImage, 3, false));
                            bodyLayout.setBackgroundDrawable(drawable);
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Log.i("tag", "face==onLoadingCancelled");
                            super.onLoadingCancelled(imageUri, bodyLayout);
                        }
                    });

        }
    }


    public static Bitmap convertViewToBitmap(View view) {
        // An unspecified spec lets the view take its natural size; it is then laid out at the
        // origin and its drawing cache is returned as the bitmap.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }



    @Override
    public void onRefresh() {
        // Reloads without a dialog; pull-to-refresh reaches this through the parent page.
        submitData(false);
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public void submitData(boolean isShowDialog) {
        // Asks for this user's info by id; the task gets the handler and a flag for whether to
        // show a dialog.
        new DataGetTask(getActivity(), "http://gsi.stockapp.example/index.php?app=cggs&mod=index&act=getUserInfo&device=2&uid=" + userModel.getId(), handler, isShowDialog).execute();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void resultData(String result) {
        // JsonParse takes the current model along with the response, and its return value replaces
        // the model before it is drawn.
        this.userModel = JsonParse.getUserInvestMentData(result,userModel);
        setData(userModel);
    }

    @Override
    public void onClick(View v) {
        // Page 0 is the follow list and page 1 the fans list; any other view also gets 0.
        int page =0;
        if(v.getId()==R.id.genZongBtn){
            page =0 ;
        }else if(v.getId()==R.id.fansBtn){
            page =1 ;
        }
        Intent toFollowsAndFans = new Intent(getActivity(),OtherUserFollowManagerActivity.class);
        // REORDER_TO_FRONT brings a running instance of the activity forward instead of stacking a
        // new one.
        toFollowsAndFans.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        toFollowsAndFans.putExtra("userId",userModel.getId());
        toFollowsAndFans.putExtra("page",page);
        startActivity(toFollowsAndFans);

    }
}
