/*
 * Shows Advertisement items as images, inflating each row from item_repaire_screen and loading the
 * item's image path into it.
 */
package com.welromex.repair.activity.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welromex.repair.R;
import com.welromex.repair.common.BaseAdapter;
import com.welromex.repair.payload.Advertisement;
import com.facebook.drawee.view.SimpleDraweeView;

public class RepaireScreenAdapter extends BaseAdapter<Advertisement, RepaireScreenAdapter.ViewHolder> {
    private LayoutInflater layoutInflater;

    public RepaireScreenAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent only supplies layout parameters here; the row is not attached to it.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_repaire_screen, parent, false));
    }

    class ViewHolder extends BaseAdapter.ViewHolder<Advertisement> {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The cast requires the layout root to be a SimpleDraweeView, and String.valueOf turns a
         * null path into "null" before it reaches Uri.parse.
         */
        @Override
        public void bindView(Advertisement item) {
            ((SimpleDraweeView) itemView).setImageURI(Uri.parse(String.valueOf(item.getImgPath())));
        }
    }
}
