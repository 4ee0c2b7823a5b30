package com.velrino.zonealarm.mobilesecurity.fragments;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Logger.SendLogActivity;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Calendar;
import java.util.Locale;

import ru.megafon.antivzlom.R;

public class AboutFragment extends MainActivityFragment
{
    //region Member Variables

    @BindView(R.id.copyright)
    TextView copyright;

    /**
     * Counts taps since the last report screen was opened; it lives only in this fragment
     * instance, so it starts again at zero when the fragment is recreated.
     */
    private int clickCount = 0;

    //endregion

    //region Fragment Methods

    @Override
    public void onResume()
    {
        super.onResume();

        AnalyticsRegistry.getInstance().setTimeout(0);
        AppLogger.info("AboutFragment - onResume");
    }

    /**
     * initialize the webView component of the activity.
     * sets all web view properties and loads the correct html page
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.bind(this, rootView);

        // The year is read from the device calendar each time the view is created.
        copyright.setText(String.format(activity.getResources().getString(R.string.copyright_massage), Calendar.getInstance().get(Calendar.YEAR)));

        // Scroll bars and overscroll effects are switched off before any page is loaded.
        WebView web = rootView.findViewById(R.id.webView);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        loadAboutPage(web);

        TextView version = rootView.findViewById(R.id.app_version);
        try
        {
            String appVersion = utils.getVersionName();
            // The QA suffix is added after formatting, so it always ends the text wherever the
            // resource places the version.
            String text = String.format(activity.getResources().getString(R.string.version_text), appVersion) + (utils.isFlagSet() ? " QA" : "");
            version.setText(text);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package name leaves the version line blank instead of failing the whole
            // screen.
            version.setText("");
            AppLogger.error("Exception: " + e.toString());
        }

        return rootView;
    }

    @Override
    protected String getScreenName()
    {
        return "About Screen";
    }

    /**
     * load the suitable About page
     *
     * @param webView      view to load the html into
     */
    private void loadAboutPage(WebView webView)
    {
        // This flag wins over every locale: the default page loads and the locale is never read.
        if (ZaApplication.hasFlag(722))
        {
            webView.loadUrl("file:///android_asset/about.html");
            return;
        }

        // Android N and later read the first entry of the locale list; older versions use the
        // single deprecated locale field.
        Locale loc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            loc = getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            loc = getResources().getConfiguration().locale;
        }

        //region Examine Client Locale Information

        String country = loc.getISO3Country();
        // Matching uses three-letter ISO codes. Each check accepts a match on either country or
        // language, and the checks run in order, so the first hit wins.
        String language = loc.getISO3Language();

        AppLogger.debug("ISO country = " + country);
        AppLogger.debug("ISO languages = " + language);

        //endregion

        //region Handle About In Pre-Defined Languages Based On Client Configuration

        if (ZaApplication.hasFlag(32))
        {
            // Russian, then English, otherwise Romanian
            if (country.equals(new Locale("ru", "RU").getISO3Country()) ||
                language.equals(new Locale("ru", "RU").getISO3Language()))
            {
                // Russian is tested first, so a Russian-language locale in the US (ru_US, language
                // rus) still gets this page.
                webView.loadUrl("file:///android_asset/about_ru.html");
            }
            else if (country.equals(Locale.US.getISO3Country()) ||
                     country.equals(Locale.UK.getISO3Country()) ||
                     language.equals(Locale.ENGLISH.getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_en.html");
            }
            else
            {
                // Any locale that is neither Russian nor English lands here; for example fr_FR
                // (FRA, fra) gets the Romanian page under this flag.
                webView.loadUrl("file:///android_asset/about_ro.html");
            }
        }
        else if (ZaApplication.hasFlag(256))
        {
            // Same French, Italian, German order as the default branch, but with no Spanish, Greek
            // or Chinese pages; for example es_ES falls through to about.html here.
            if (country.equals(Locale.FRANCE.getISO3Country()) ||
                language.equals(Locale.FRENCH.getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_fr.html");
            }
            else if (country.equals(Locale.ITALY.getISO3Country()) ||
                     language.equals(Locale.ITALIAN.getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_it.html");
            }
            else if (country.equals(Locale.GERMANY.getISO3Country()) ||
                     language.equals(Locale.GERMAN.getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_de.html");
            }
            else
            {
                webView.loadUrl("file:///android_asset/about.html");
            }
        }
        else
        {
            // Country is tested alongside language, so the country can decide the page. en_FR
            // matches FRA here and gets the French page, while en_US matches nothing and falls
            // through to about.html.
            if (country.equals(Locale.FRANCE.getISO3Country()) ||
                language.equals(Locale.FRENCH.getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_fr.html");
            }
            else if (country.equals(Locale.ITALY.getISO3Country()) ||
                     language.equals(Locale.ITALIAN.getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_it.html");
            }
            else if (country.equals(Locale.GERMANY.getISO3Country()) ||
                     language.equals(Locale.GERMAN.getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_de.html");
            }
            else if (country.equals(new Locale("es", "ES").getISO3Country()) ||
                     language.equals(new Locale("es", "ES").getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_es.html");
            }
            else if (country.equals(new Locale("el", "GR").getISO3Country()) ||
                     language.equals(new Locale("el", "GR").getISO3Language()))
            {
                webView.loadUrl("file:///android_asset/about_el.html");
            }
            else if (language.equals(Locale.CHINESE.getISO3Language()))
            {
                // Chinese pages need both the Chinese language and a known country: zh_CN gives
                // CHN and the simplified page, zh_TW gives TWN and the traditional page, and zh_HK
                // gets the default page.
                if (country.equals(Locale.SIMPLIFIED_CHINESE.getISO3Country()))
                {
                    webView.loadUrl("file:///android_asset/about_zh-rCN.html");
                }
                else if (country.equals(Locale.TRADITIONAL_CHINESE.getISO3Country()))
                {
                    webView.loadUrl("file:///android_asset/about_zh-rTW.html");
                }
                else
                {
                    webView.loadUrl("file:///android_asset/about.html");
                }
            }
            else
            {
                webView.loadUrl("file:///android_asset/about.html");
            }
        }

        //endregion
    }

    //endregion

    //region Onclick Methods

    //region Hidden Functionality For Client To Send Logs And Bugs In 8 Taps

    @OnClick(R.id.zone_alarm_image)
    public void supportTitleClicked()
    {
        //The hidden taps only work when report-a-bug is not offered on the settings screen
        if (activity.getResources().getBoolean(R.bool.report_a_bug_enabled_on_setting_screen))
            return;

        clickCount++;

        // Taps 1 to 7 only count. The 8th sends the analytics event, opens the report screen and
        // resets the count, so the 9th tap counts as 1 again.
        if (clickCount == 8)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Report A Bug")
                    .setAction("About Screen")
                    .build());

            SendLogActivity.openReportBug(activity);

            clickCount = 0;
            AnalyticsRegistry.getInstance().resetCounters();
        }
    }

    //endregion

    //endregion
}
