/*
 * Shows a remote report page in a WebView with JavaScript on, reusing the About layout and hiding
 * everything else in it.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;

import ru.megafon.antivzlom.R;

public class CloudSecurityReporter extends MainActivityFragment {
    public static final String TAG = "com.velrino.zonealarm.mobilesecurity.fragments.CloudSecurityReporter";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.bind(this, rootView);

        WebView web = rootView.findViewById(R.id.webView);
        // JavaScript is enabled before the load call, so the page can run scripts from its first
        // load.
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("https://partner.example/app-report?app-key=APP_KEY_PLACEHOLDER");
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Hide everything in the layout except the web view
        if(rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)rootView;
            // Only the root's direct children are checked; each one that is not the web view
            // object itself is set to GONE, so the web view must be a direct child to stay
            // visible.
            for(int i = 0; i < vg.getChildCount(); ++i) {
                View v = vg.getChildAt(i);
                if(!v.equals(web)) ((View) v).setVisibility(View.GONE);
            }
        }else{
            AppLogger.warn("View isn't instance of ViewGroup");
        }

        return rootView;
    }

    @Override
    protected String getScreenName() {
        // The screen name is the full class-name string held in TAG.
        return TAG;
    }
}
