/*
 * Shows the chosen media paths as thumbnail rows, each with a delete button. The adapter owns its
 * list: setNewData copies the paths in and redraws every row, and getData returns that same list.
 * A delete tap only reports the position; removing the item is left to the listener.
 */
package com.mellelor.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mellelor.common.glide.ImgLoader;
import com.mellelor.main.R;

import java.util.ArrayList;
import java.util.List;

public class PublishImageDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item layout given by the caller; it must contain views with the ids btn_del and img.
     */
    private final int mLayoutId;
    private final ArrayList<String> mData = new ArrayList<>();
    private OnImageDelClickListener mOnImageDelClickListener;

    public PublishImageDynamicAdapter(int layoutId) {
        mLayoutId = layoutId;
    }

    public List<String> getData() {
        return mData;
    }

    /**
     * Clears before copying, so passing getData() itself leaves the list empty.
     */
    public void setNewData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnImageDelClickListener(OnImageDelClickListener listener) {
        mOnImageDelClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false)) {
        };
        // The position is read at tap time, so it stays correct after earlier rows are removed;
        // the listener must be set before any tap.
        holder.itemView.findViewById(R.id.btn_del).setOnClickListener(v -> mOnImageDelClickListener.onDelete(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImgLoader.display(holder.itemView.getContext(), mData.get(position), holder.itemView.findViewById(R.id.img));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnImageDelClickListener {
        void onDelete(int position);
    }
}
