/*
 * Connects the apps fragment's views after the base class binds its own. It looks up the two
 * no-threats titles and the close button in the source view, and sends debounced close taps to
 * closeFragment. unbind undoes this once by clearing the fields and the listener before the base
 * class unbinds.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class AppsFragment_ViewBinding extends CategoryBaseFragment_ViewBinding {
  private AppsFragment target;

  private View closeCategoryFragmentView;

  public AppsFragment_ViewBinding(final AppsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.noThreatsFirstTitle = Utils.findRequiredViewAsType(source, R.id.noThreatsFirstTitle, "field 'noThreatsFirstTitle'", TextView.class);
    target.noThreatsSecondTitle = Utils.findRequiredViewAsType(source, R.id.noThreatsSecondTitle, "field 'noThreatsSecondTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.closeCategoryFragment, "method 'closeFragment'");
    closeCategoryFragmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeFragment();
      }
    });
  }

  @Override
  public void unbind() {
    AppsFragment target = this.target;
    // A second unbind throws, because target was set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noThreatsFirstTitle = null;
    target.noThreatsSecondTitle = null;

    closeCategoryFragmentView.setOnClickListener(null);
    closeCategoryFragmentView = null;

    super.unbind();
  }
}
