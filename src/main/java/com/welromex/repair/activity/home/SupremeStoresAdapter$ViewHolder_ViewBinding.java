/*
 * Fills the four widget fields of a SupremeStoresAdapter row holder from its item view, and clears
 * them again in unbind.
 */
package com.welromex.repair.activity.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welromex.repair.R;

public class SupremeStoresAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SupremeStoresAdapter.ViewHolder target;

    /**
     * Each lookup is required and type-checked, so an item layout missing any of these ids, or
     * holding the wrong widget class, throws here.
     */
    public SupremeStoresAdapter$ViewHolder_ViewBinding(SupremeStoresAdapter.ViewHolder target, View source) {
        this.target = target;

        target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
        target.distanceView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceView'", TextView.class);
        target.tagsLayout = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tagsLayout'", LinearLayout.class);
        target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", TextView.class);

    }

    @Override
    public void unbind() {
        SupremeStoresAdapter.ViewHolder target = this.target;
        // unbind works only once; a repeat call throws before any field is reset.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameView = null;
        target.distanceView = null;
        target.tagsLayout = null;
        target.addressView = null;

    }
}
