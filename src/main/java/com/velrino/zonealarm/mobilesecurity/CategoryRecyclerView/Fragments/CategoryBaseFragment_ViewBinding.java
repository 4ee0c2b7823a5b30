package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

/**
 * Binds the three views every category screen has: the panel's drag handle, the row list and the
 * header text. The category bindings extend it.
 */
public class CategoryBaseFragment_ViewBinding implements Unbinder {
    private CategoryBaseFragment target;

    public CategoryBaseFragment_ViewBinding(CategoryBaseFragment target, View source) {
        this.target = target;

        target.dragView = Utils.findRequiredView(source, R.id.dragView, "field 'dragView'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.categoryRecyclerView, "field 'recyclerView'", RecyclerView.class);
        target.categoryHeaderTextView = Utils.findRequiredViewAsType(source, R.id.categoryHeaderTextView, "field 'categoryHeaderTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        CategoryBaseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dragView = null;
        target.recyclerView = null;
        target.categoryHeaderTextView = null;
    }
}
