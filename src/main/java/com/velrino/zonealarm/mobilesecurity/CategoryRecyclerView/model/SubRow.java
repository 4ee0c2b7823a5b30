/*
 * Base for the entries in a category's nested list: each holds a click listener and a type string,
 * and one pixel height is shared by every subclass.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model;

import android.content.Context;
import android.view.View;

import ru.megafon.antivzlom.R;

public abstract class SubRow {

    /**
     * Static, so there is one value for all sub-rows; it is 0 until loadDimensions runs, and the
     * float sum is truncated to int.
     */
    private static int height;

    private View.OnClickListener listener = null;

    public SubRow(View.OnClickListener listener) {
        this.listener = listener;
    }

    public abstract String getType();

    public static void loadDimensions(Context context) {
        height = (int) (context.getResources().getDimension(R.dimen.sub_row_height) + context.getResources().getDimension(R.dimen.sub_row_margin_bottom));
    }

    public static int getHeight() {
        return height;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
