// Stand-in for chatkit's MessageHolders (the app's fork, not served): which holder and layout show each kind of
// message. The sender's own text and the incoming text use built-in views; the other kinds use the holder class
// and layout the app configures.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ButtonClickCallBack;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ItemClickCallBack;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.ref.WeakReference;

public class MessageHolders {

    static final int VIEW_TYPE_TEXT_OUTCOMING = 0;
    static final int VIEW_TYPE_TEXT_INCOMING = 1;
    static final int VIEW_TYPE_IMAGE = 2;
    static final int VIEW_TYPE_AUDIO = 3;
    static final int VIEW_TYPE_VIDEO = 4;
    static final int VIEW_TYPE_GENERIC_TEMPLATE = 5;
    static final int VIEW_TYPE_FLIGHT_TEMPLATE = 6;
    static final int VIEW_TYPE_BUTTON_TEMPLATE = 7;

    /** Holder class and layout by view type (the index); 0 and 1 are the built-in text views. */
    private final Class<?>[] holders = new Class<?>[8];
    private final int[] layouts = new int[8];

    public MessageHolders setIncomingImageConfig(Class<? extends IncomingImageMessageViewHolder> holder, int layout) {
        return set(VIEW_TYPE_IMAGE, holder, layout);
    }

    public MessageHolders setIncomingAudioConfig(Class<? extends IncomingAudioMessageViewHolder> holder, int layout) {
        return set(VIEW_TYPE_AUDIO, holder, layout);
    }

    public MessageHolders setIncomingVideoConfig(Class<? extends IncomingVideoMessageViewHolder> holder, int layout) {
        return set(VIEW_TYPE_VIDEO, holder, layout);
    }

    public MessageHolders setIncomingGenericTemplateConfig(Class<? extends IncomingGenericTemplateMessageViewHolder> holder, int layout) {
        return set(VIEW_TYPE_GENERIC_TEMPLATE, holder, layout);
    }

    public MessageHolders setIncomingFlightTemplateConfig(Class<? extends IncomingFlightTemplateMessageViewHolder> holder, int layout) {
        return set(VIEW_TYPE_FLIGHT_TEMPLATE, holder, layout);
    }

    public MessageHolders setIncomingButtonTemplateConfig(Class<? extends IncomingButtonTemplateMessageViewHolder> holder, int layout) {
        return set(VIEW_TYPE_BUTTON_TEMPLATE, holder, layout);
    }

    private MessageHolders set(int type, Class<?> holder, int layout) {
        holders[type] = holder;
        layouts[type] = layout;
        return this;
    }

    /** The sender's own messages show as outgoing text; the others by their respond type (1 text, 2-7 media and templates). */
    int getViewType(IMessage message, String senderId) {
        if (message.getUser() != null && senderId.equals(message.getUser().getId())) {
            return VIEW_TYPE_TEXT_OUTCOMING;
        }
        int type = message instanceof MessageContentType.RespondType
                ? ((MessageContentType.RespondType) message).getRespondType() : VIEW_TYPE_TEXT_INCOMING;
        return type >= VIEW_TYPE_IMAGE && type < holders.length && holders[type] != null ? type : VIEW_TYPE_TEXT_INCOMING;
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType, ImageLoader imageLoader,
                                 ButtonClickCallBack clickCallBack, ItemClickCallBack itemClickCallBack) {
        BaseMessageViewHolder holder;
        if (viewType == VIEW_TYPE_TEXT_OUTCOMING || viewType == VIEW_TYPE_TEXT_INCOMING) {
            holder = new TextMessageViewHolder(parent.getContext(), viewType == VIEW_TYPE_TEXT_OUTCOMING);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layouts[viewType], parent, false);
            try {
                // Only a public constructor taking a View is found here, so a holder class whose
                // constructor is not public ends in IllegalStateException; the library looks up
                // declared constructors and makes them accessible.
                holder = (BaseMessageViewHolder) holders[viewType].getConstructor(View.class).newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + holders[viewType], e);
            }
        }
        holder.imageLoader = new WeakReference<>(imageLoader);
        holder.clickCallBack = new WeakReference<>(clickCallBack);
        holder.itemClickCallBack = new WeakReference<>(itemClickCallBack);
        return holder;
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected WeakReference<ImageLoader> imageLoader;
        protected WeakReference<ButtonClickCallBack> clickCallBack;
        protected WeakReference<ItemClickCallBack> itemClickCallBack;
        boolean isSelected;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isSelected() {
            return isSelected;
        }

        public abstract void onBind(MESSAGE message);
    }

    /** An incoming message whose content the app's holder draws. */
    public static class IncomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public IncomingMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            itemView.setSelected(isSelected);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends IMessage> extends IncomingMessageViewHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class IncomingAudioMessageViewHolder<MESSAGE extends IMessage> extends IncomingMessageViewHolder<MESSAGE> {
        public IncomingAudioMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class IncomingVideoMessageViewHolder<MESSAGE extends IMessage> extends IncomingMessageViewHolder<MESSAGE> {
        public IncomingVideoMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class IncomingGenericTemplateMessageViewHolder<MESSAGE extends IMessage> extends IncomingMessageViewHolder<MESSAGE> {
        public IncomingGenericTemplateMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class IncomingFlightTemplateMessageViewHolder<MESSAGE extends IMessage> extends IncomingMessageViewHolder<MESSAGE> {
        public IncomingFlightTemplateMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class IncomingButtonTemplateMessageViewHolder<MESSAGE extends IMessage> extends IncomingMessageViewHolder<MESSAGE> {
        public IncomingButtonTemplateMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** A text bubble: the sender's own on the right, the other side's on the left with its sender's picture. */
    static class TextMessageViewHolder extends BaseMessageViewHolder<IMessage> {
        final boolean outcoming;
        final ImageView avatar;
        final TextView text;

        TextMessageViewHolder(Context context, boolean outcoming) {
            super(new LinearLayout(context));
            this.outcoming = outcoming;
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(outcoming ? Gravity.END : Gravity.START);
            int pad = dp(context, 8);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            avatar = new ImageView(context);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
            text = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad, 0, 0, 0);
            text.setLayoutParams(params);
            text.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
            text.setPadding(pad * 2, pad, pad * 2, pad);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setAutoLinkMask(Linkify.ALL);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(dp(context, 16));
            bubble.setColor(outcoming ? Color.rgb(0x1E, 0x5A, 0xA8) : Color.rgb(0xEE, 0xEE, 0xEE));
            text.setBackground(bubble);
            text.setTextColor(outcoming ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
            if (!outcoming) {
                row.addView(avatar);
            }
            row.addView(text);
        }

        /**
         * This stub sets only the text and, for incoming bubbles, the sender's picture; the
         * library's text holders also show the time from getCreatedAt.
         */
        @Override
        public void onBind(IMessage message) {
            itemView.setSelected(isSelected);
            text.setText(message.getMessage());
            if (!outcoming && message.getUser() != null && imageLoader != null && imageLoader.get() != null) {
                imageLoader.get().loadImage(avatar, message.getUser().getAvatar(), 0, 0, 0);
            }
        }

        private static int dp(Context context, int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
