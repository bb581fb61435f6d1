/*
 * Renders an incoming video message as a full-width bubble that opens the video in an external
 * player when tapped. Each bind clears the item's container, inflates a new bubble, fixes its
 * width to the screen width minus 126dp, sets the title and attaches a click handler.
 */
package com.dordetia.myflight.Utils.object.ChatBot.ViewHolder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChatBot.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingVideoMessageViewHolder extends MessageHolders.IncomingVideoMessageViewHolder<Message> {
    protected LinearLayout ll_generic;
    protected Context mContext;
    protected LinearLayout ll_bubble;
    protected TextView txt_title;
    protected TextView txt_duration;

    public CustomIncomingVideoMessageViewHolder(View itemView) {
        super(itemView);
        ll_generic = itemView.findViewById(R.id.ll_generic);
        mContext = itemView.getContext();
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // Views from an earlier binding are removed first, so a recycled row shows only this
        // message's bubble.
        ll_generic.removeAllViews();        // Clear all views first

        // Inflate the video message layout
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_incoming_video_message, null);
        ll_bubble = view.findViewById(R.id.bubble);
        txt_title = view.findViewById(R.id.txt_title);
        txt_duration = view.findViewById(R.id.txt_duration);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int maxWidth = screenWidth - DisplayUtil.dip2px(mContext, 126);

        // The bubble gets new WRAP_CONTENT params, and their width is then fixed to maxWidth,
        // which matches the width of image cards.
        ll_bubble.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ll_bubble.getLayoutParams();
        params1.width = maxWidth;
        ll_bubble.setLayoutParams(params1);
        // The URL is copied into a final local, so the click listener keeps the URL of the message
        // it was bound with.
        final String videoUrl = message.getVideoUrl();
        // A blank video name shows as empty text and does not keep the previous row's title.
        txt_title.setText(StringUtils.isBlank(message.getVideoName()) ? "" : message.getVideoName());
        ll_bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(videoUrl);
                    intent.setDataAndType(uri, "video/*");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ll_generic.addView(view);
    }
}
