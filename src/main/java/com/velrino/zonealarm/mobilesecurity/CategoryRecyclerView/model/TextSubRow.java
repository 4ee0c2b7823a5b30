/*
 * Text sub-row with a subtitle and a count; its type is also the default when a holder gets an
 * empty or null sub-row list.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model;

import android.view.View;

public class TextSubRow extends SubRow {
    /**
     * Any type other than IconRow's selects the text sub-row layout in the holder.
     */
    public static final String TYPE = "f";

    private String text;
    private String subtitle;
    private int count;

    public TextSubRow(String text, String subtitle, int count, View.OnClickListener listener) {
        super(listener);
        this.text = text;
        this.subtitle = subtitle;
        this.count = count;
    }

    public String getText() {
        return text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
