package com.velrino.zonealarm.mobilesecurity.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class AboutFragment_ViewBinding implements Unbinder
{
    private AboutFragment target;

    /**
     * Kept only so unbind can detach the click listener.
     */
    private View zoneAlarmImageView;

    public AboutFragment_ViewBinding(final AboutFragment target, View source)
    {
        this.target = target;

        View view;
        // Required lookups: a missing id or a wrong view type throws at bind time instead of
        // leaving a null field.
        target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
        view = Utils.findRequiredView(source, R.id.zone_alarm_image, "method 'supportTitleClicked'");
        zoneAlarmImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.supportTitleClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        AboutFragment target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.copyright = null;

        zoneAlarmImageView.setOnClickListener(null);
        zoneAlarmImageView = null;
    }
}
