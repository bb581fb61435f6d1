/*
 * Renders an incoming chat image as one card inside a horizontal scroller, rebuilding it each time
 * the holder is bound. The constructor finds the scroller and creates a single LinearLayout row
 * that every bind reuses. onBind inflates a fresh template and sizes the image and card from the
 * screen width. It shows or hides the caption, asks the inherited image loader to draw the
 * picture, and then puts the row back into the emptied scroller.
 */
package com.dordetia.myflight.Utils.object.ChatBot.ViewHolder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChatBot.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {
    protected ImageView image;
    protected View imageOverlay;
    protected HorizontalScrollView sv_generic;
    protected LinearLayout ll_image_list;
    protected Context mContext;
    protected RelativeLayout rel_all;
    protected TextView txt_title;
    protected View view_line;

    public CustomIncomingImageMessageViewHolder(View itemView) {
        super(itemView);
        // The scroller is the only view taken from the recycled item layout; all other widgets
        // come from the template inflated in onBind.
        sv_generic = itemView.findViewById(R.id.sv_generic);
        mContext = itemView.getContext();
        ll_image_list = new LinearLayout(mContext);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // A HorizontalScrollView takes one direct child, and the reused ll_image_list can have
        // only one parent, so the row must be detached here before it is added again at the end.
        sv_generic.removeAllViews();        // Clear all views first

        // Inflate the image template
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_incoming_image_template, null);
        rel_all = view.findViewById(R.id.rel_all);
        image = view.findViewById(R.id.image);
        txt_title = view.findViewById(R.id.txt_title);
        view_line = view.findViewById(R.id.view_line);
        imageOverlay = view.findViewById(R.id.imageOverlay);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Card width is the screen width minus 126dp; for example, on a 1080px screen where 126dp
        // converts to 378px, maxWidth is 702.
        int maxWidth = screenWidth - DisplayUtil.dip2px(mContext, 126);
        int roundingValue;

        if (StringUtils.isBlank(message.getImageName())) {
            txt_title.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            // Without a caption the loader gets a rounding value of 20; with a caption and divider
            // it gets 2.
            roundingValue = 20;
        } else {
            view_line.setVisibility(View.VISIBLE);
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(message.getImageName());
            roundingValue = 2;
        }

        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // Shape "1" gives a square, and shape "2" gives a 1.91:1 box, so 702 wide becomes
        // (int)(702 / 1.91) = 367 high. Any other shape keeps the template's own size.
        if (message.getImageShape().equals("1")) {
            layoutParams.width = maxWidth;
            layoutParams.height = maxWidth;
        } else if (message.getImageShape().equals("2")) {
            layoutParams.width = maxWidth;
            layoutParams.height = (int) (maxWidth / 1.91);
        }

         image.setLayoutParams(layoutParams);

        if (image != null && imageLoader != null) {
            if (imageLoader != null && imageLoader.get() != null) {
                // The loader receives the final box size, so it loads the picture at the size it
                // will be shown.
                imageLoader.get().loadImage(image, message.getImageUrl(), layoutParams.width, layoutParams.height, roundingValue);
            }
        }

        if (imageOverlay != null) {
            imageOverlay.setSelected(isSelected());
        }

        // Fresh WRAP_CONTENT params are set and then read back, so the card always gets maxWidth
        // as its width.
        rel_all.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rel_all.getLayoutParams();
        params1.width = maxWidth;
        rel_all.setLayoutParams(params1);
        ll_image_list.removeAllViews();
        ll_image_list.addView(view);

        // The row was just cleared and given one child, so only the first branch runs, giving a
        // 30dp start margin, a 5dp end margin and a 10dp bottom margin.
        for (int i = 0; i < ll_image_list.getChildCount(); i++) {
            View itemView = ll_image_list.getChildAt(i);
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            if (i == 0) {
                itemParams.setMargins(DisplayUtil.dip2px(mContext, 30), 0, DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10));
            } else {
                itemParams.setMargins(DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10));
            }
            itemView.setLayoutParams(itemParams);
        }

        sv_generic.addView(ll_image_list);
    }
}
