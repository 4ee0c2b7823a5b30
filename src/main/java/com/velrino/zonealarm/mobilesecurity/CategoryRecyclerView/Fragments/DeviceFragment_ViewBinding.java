/*
 * Wires DeviceFragment's views: the constructor finds loadingTextView and the close button in the
 * inflated view and fails if either is missing, then routes debounced close clicks to
 * closeFragment. unbind clears the field and listener before the superclass unbinds.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class DeviceFragment_ViewBinding extends CategoryBaseFragment_ViewBinding {
  private DeviceFragment target;

  private View closeCategoryView;

  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.loadingTextView = Utils.findRequiredViewAsType(source, R.id.loadingTextView, "field 'loadingTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.closeCategoryFragment, "method 'closeFragment'");
    closeCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFragment();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    // A null target marks the bindings as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingTextView = null;

    closeCategoryView.setOnClickListener(null);
    closeCategoryView = null;

    super.unbind();
  }
}
