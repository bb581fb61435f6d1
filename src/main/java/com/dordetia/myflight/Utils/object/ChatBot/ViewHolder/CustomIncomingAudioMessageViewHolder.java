/*
 * Renders an incoming audio message as a fixed-width bubble showing the attachment name, and hands
 * the audio URL to another app when the bubble is tapped. Each bind clears the ll_generic
 * container, inflates a fresh item_incoming_audio_message layout, sizes its bubble from the screen
 * width, fills the title, wires the click and then adds the content.
 */
package com.dordetia.myflight.Utils.object.ChatBot.ViewHolder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class CustomIncomingAudioMessageViewHolder extends MessageHolders.IncomingAudioMessageViewHolder<Message> {
    protected LinearLayout ll_generic;
    protected Context mContext;
    //content
    protected LinearLayout ll_bubble;
    protected TextView txt_title;
    protected TextView txt_duration;

    public CustomIncomingAudioMessageViewHolder(View itemView) {
        super(itemView);
        ll_generic = itemView.findViewById(R.id.ll_generic);
        mContext = itemView.getContext();
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // The holder is bound again for other messages, so earlier content is removed first;
        // without this, bubbles from past binds would pile up in the container.
        ll_generic.removeAllViews();
        View content = LayoutInflater.from(mContext).inflate(R.layout.item_incoming_audio_message,null);

        ll_bubble = content.findViewById(R.id.bubble);
        txt_title = content.findViewById(R.id.txt_title);
        txt_duration = content.findViewById(R.id.txt_duration);

        // Subtracts 126 dp of margins from the screen width; if dip2px turns 126 dp into 378 px on
        // a 1080 px wide screen, the bubble is 702 px wide.
        int bubbleWidth = mContext.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(mContext,70+28+20+8);

        // Fresh RelativeLayout params are set first so the cast on the next line cannot fail,
        // whatever params inflation left on the bubble.
        ll_bubble.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) ll_bubble.getLayoutParams();
        contentParam.width = bubbleWidth;
        ll_bubble.setLayoutParams(contentParam);

        // Captured once so the click listener uses the URL of the message bound here.
        String url = message.getAudioUrl();
        // A null or blank attachment name shows as empty text instead of the word "null".
        txt_title.setText(StringUtils.isBlank(message.getAudioName()) ? "" : message.getAudioName());

        ll_bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to start the activity, such as no app handling audio or a null URL
                // that Uri.parse rejects, is caught and printed, so the tap does nothing.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ll_generic.addView(content);
    }
}
