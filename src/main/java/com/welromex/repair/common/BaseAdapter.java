/*
 * Generic RecyclerView adapter: subclasses create the holders, while binding and click handling
 * are shared here. Each position's item goes to its holder's bindView, and a tap reports the
 * holder's current adapter position to one optional listener.
 */
package com.welromex.repair.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter that binds each item through its ViewHolder and reports item taps.
 */
public abstract class BaseAdapter<T, VH extends BaseAdapter.ViewHolder<T>> extends RecyclerView.Adapter<VH> {
    /**
     * May stay null, and the list then counts as empty.
     */
    private List<T> data;
    private OnItemClickListener itemClickListener;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // Only stores the reference and sends no change notification.
        this.data = data;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindView(data.get(position));
        // The position is read at click time, so it stays correct after items move. The listener
        // is also read at that time, so one set later still applies.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public abstract static class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindView(T item);
    }
}
