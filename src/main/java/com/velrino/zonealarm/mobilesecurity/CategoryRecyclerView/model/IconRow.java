/*
 * Sub-row carrying a label, an icon and an enabled flag alongside the inherited click listener.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model;

import android.graphics.drawable.Drawable;
import android.view.View;

public class IconRow extends SubRow {

    /**
     * CategoryViewHolder compares the first sub-row's type with this constant to pick the app-row
     * adapter.
     */
    public static final String TYPE = "d";

    private Drawable icon;

    private String label;
    private boolean enabled;

    public IconRow(String label, Drawable icon, boolean enabled, View.OnClickListener listener) {
        super(listener);
        this.label = label;
        this.icon = icon;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
