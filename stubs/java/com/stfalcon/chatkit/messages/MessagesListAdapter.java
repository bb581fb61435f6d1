// Stand-in for chatkit's MessagesListAdapter (the app's fork, not served): the chat's messages, newest first,
// each shown through the holder MessageHolders picks for it; a long press selects messages once selection
// mode is on.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.stfalcon.chatkit.commons.ButtonClickCallBack;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ItemClickCallBack;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final ButtonClickCallBack clickCallBack;
    private final ItemClickCallBack itemClickCallBack;
    private final List<MESSAGE> items = new ArrayList<>();
    private final Set<String> selected = new HashSet<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader,
                               ButtonClickCallBack clickCallBack, ItemClickCallBack itemClickCallBack) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
        this.clickCallBack = clickCallBack;
        this.itemClickCallBack = itemClickCallBack;
    }

    /** Adds the newest message; the list shows position 0 at its bottom. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void clear() {
        items.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.create(parent, viewType, imageLoader, clickCallBack, itemClickCallBack);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        holder.isSelected = selected.contains(message.getId());
        holder.itemView.setOnLongClickListener(v -> {
            if (selectionListener == null) {
                return false;
            }
            if (!selected.remove(message.getId())) {
                selected.add(message.getId());
            }
            notifyItemChanged(items.indexOf(message));
            selectionListener.onSelectionChanged(selected.size());
            return true;
        });
        holder.onBind(message);
        // The oldest message reached: the list asks for earlier ones, a page being one screen of messages.
        if (position == items.size() - 1 && loadMoreListener != null) {
            // Chatkit asks for older messages through a scroll listener on the list, while this
            // stub asks each time the last row is bound, with a fixed page size of 20: 45 messages
            // give page 45 / 20 + 1 = 3, and a total of 45.
            loadMoreListener.onLoadMore(items.size() / 20 + 1, items.size());
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
