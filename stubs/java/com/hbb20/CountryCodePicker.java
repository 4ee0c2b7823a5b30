// Stand-in for com.hbb20.CountryCodePicker: Maven Central serves it only for AndroidX (2.5.1+), which
// doesn't fit this support-library app. A plain view that shows the default country code; the app
// calls none of its members.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+7");
    }
}
