/*
 * Shows the screen that confirms a baggage arrival notice was set up, and returns the user to the
 * home screen when they tap complete. While the view is built, Glide downloads a language-specific
 * tips image to a local file. `getBitmapFormUri` then decodes that file, and the result is passed
 * through `CommonHKIA.setScaleImage` into `imageView`. The download runs asynchronously, so the
 * image appears some time after the view is returned. `onDestroy` hands `imageView` to
 * `LayoutUtils.clearImageViewDrawable` before the fragment is torn down.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BaggageArrivalSuccessfulFragment extends _AbstractFragment {

    Context mContext;
    View V;
    TextView txt_connected, txt_remark2, txt_complete;
    ImageView imageView;
    float mx, my;

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_ONLY_TITLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the hosting activity; the complete button later casts it to `MainActivity`, so
        // this fragment only works inside that activity.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        V = inflater.inflate(
                com.dordetia.myflight.R.layout.fragment_baggage_arrival_notice_successful, container, false);

        // `findView` must run before `setListener`, because the listener is attached to
        // `txt_complete`, which `findView` assigns.
        findView(V);
        setListener();
        return V;
    }

    private void findView(View v)
    {
        txt_complete = (TextView) v.findViewById(com.dordetia.myflight.R.id.txt_complete);

        imageView = (ImageView) v.findViewById(com.dordetia.myflight.R.id.image);

        // The image URL is the flight API domain plus a fixed path and the current language, so a
        // language value of en gives a path ending in user_tips_en.png.
        final String domainString = Environment.DOMAIN_API_FLIGHT() + "hkiasvr/tagtips/user_tips_" +
                LocaleManger.getCurrentLanguage(mContext, 0) + ".png";

        // `downloadOnly` hands back the downloaded file rather than a decoded image, so decoding
        // and scaling are done here by hand.
        Glide.with(this).load(domainString).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                Uri uri = Uri.fromFile(resource);
                if (uri != null){
                    try {
                        // Any exception while decoding is only printed, and a null bitmap is
                        // skipped, so on failure the image view stays empty and no error is shown.
                        Bitmap mBitmap = getBitmapFormUri(getActivity(),uri);
                        if( mBitmap!=null ) {
                            imageView.setImageBitmap(CommonHKIA.setScaleImage(mContext, mBitmap ) );
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        LayoutUtils.clearImageViewDrawable(imageView);
        super.onDestroy();
    }

    /**
     * Decodes the file in two passes, each opening a new stream from the content resolver. The
     * first pass reads only the image bounds; the second pass decodes the full-size bitmap in
     * ARGB_8888. The method returns null when the bounds cannot be read, and it throws if the file
     * cannot be opened.
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input,null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // `BitmapFactory` reports a width or height of -1 when it cannot decode the image header,
        // so this guard stops a full decode of an unreadable file.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The stream is reopened because the bounds pass has already read and closed the first
        // one.
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input,null, bitmapOptions);
        input.close();

        return bitmap;
    }

    private void setListener() {
        // Tapping complete adds a new `HomeFragment` through the activity and selects bottom bar
        // index 0. That replaces index 3, which this screen requests from `setShowBottomBarIndex`.
        txt_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).addBaseFragment(new HomeFragment());
                ((MainActivity) mContext).updateBottomBarLayout(0);
            }
        });
    }

}
