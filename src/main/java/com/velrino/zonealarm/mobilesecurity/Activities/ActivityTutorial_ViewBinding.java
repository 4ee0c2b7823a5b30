package com.velrino.zonealarm.mobilesecurity.Activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

/**
 * Binds the tutorial's header icon, skip text and pager, and the skip click.
 */
public class ActivityTutorial_ViewBinding implements Unbinder {
    private ActivityTutorial target;

    private View skipView;

    public ActivityTutorial_ViewBinding(final ActivityTutorial target, View source) {
        this.target = target;

        target.iv_header = Utils.findRequiredViewAsType(source, R.id.image, "field 'iv_header'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.skip, "field 'skip' and method 'skipTutorial'");
        target.skip = Utils.castView(view, R.id.skip, "field 'skip'", TextView.class);
        skipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.skipTutorial();
            }
        });
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ActivityTutorial target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_header = null;
        target.skip = null;
        target.pager = null;

        skipView.setOnClickListener(null);
        skipView = null;
    }
}
