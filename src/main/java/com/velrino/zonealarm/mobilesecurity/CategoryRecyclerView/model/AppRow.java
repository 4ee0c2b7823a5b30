/*
 * Category subtype for a single app, a single file or a section heading, each with an icon and a
 * display name. Three private constructors fill different fields and are reached through static
 * factories. File entries set a private kind of 2 and app entries 1, while headings leave it 0.
 * Adding a row recomputes the display name, and once one exists getName returns it in place of the
 * full name.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

import ru.megafon.antivzlom.R;

public class AppRow extends Category {

    /**
     * Separate from Category's kind, which is private there; this one only steers setTitleText.
     */
    private int kind = 0;
    private boolean toggled = false;
    private Drawable icon;
    private String path;
    private String title;
    private String text;

    private AppRow(String name, int kind, int count, String path, Context context) {
        // The subtitle passed up is the file's last path segment with a prefix; for example, a
        // path ending in x.apk gives file-x.apk.
        super(name, kind, count, "file-" + new File(path).getName());

        this.kind = 2;
        this.toggled = Boolean.FALSE;
        this.path = path;
        this.title = name;
        this.icon = context.getResources().getDrawable(R.drawable.apkIcon);
    }

    private AppRow(String name, int kind, int count, String packageName, boolean toggled, Drawable icon) {
        super(name, kind, count, "app-" + packageName);

        this.kind = 1;
        this.toggled = toggled;
        this.path = packageName;
        this.title = name;
        this.icon = icon;
    }

    private AppRow(String title, Context context, int kind, int count) {
        super(title, kind, count, "apps-title");

        // Headings use the warning icon for kinds 1 and 2 and another icon otherwise; createTitle
        // passes kind 0 and count 5, the holder's no-mute state.
        switch (kind) {
            case 1:
            case 2:
                this.icon = context.getResources().getDrawable(R.drawable.warning_icon_app_row);
                break;
            default:
                this.icon = context.getResources().getDrawable(R.drawable.v);
                break;
        }
    }

    public static AppRow createApp(String name, int kind, int count, String packageName, boolean toggled, Drawable icon) {
        return new AppRow(name, kind, count, packageName, toggled, icon);
    }

    public static AppRow createFile(String name, int kind, int count, String path, Context context) {
        return new AppRow(name, kind, count, path, context);
    }

    public static AppRow createTitle(String title, Context context) {
        return new AppRow(title, context, 0, 5);
    }

    public static AppRow createTitled(String title, Context context, int kind, int count) {
        return new AppRow(title, context, kind, count);
    }

    @Override
    public void addRow(RowBuilder row) {
        // The row is added first, so setTitleText can reach it as the first row.
        super.addRow(row);

        setTitleText(title);
    }

    // Shortens long titles for display; the full name is moved to the first row's footer
    private void setTitleText(String title) {
        // Names over the limit keep their first limit characters plus the ellipsis: a 30-character
        // app name becomes 27 characters and ..., and a file name keeps 22 characters followed by
        // ... .apk. Files always put their path in the first row's footer, while apps move the
        // full name there only when it is cut.
        String ellipsis = "...";
        int limit = 27;

        this.text = title;

        if (this.kind == 2) {
            limit = 22;

            ellipsis = ellipsis + " " + ".apk";
            rows.get(0).setFooter(path);
        }

        if (title != null && title.length() > limit) {
            this.text = title.substring(0, limit) + ellipsis;

            if (this.kind == 1) {
                if (rows != null && rows.size() > 0 && rows.get(0) != null) {
                    rows.get(0).setFooter(title);
                }
            }
        }
    }

    @Override
    public String getName() {
        if (text == null) {
            return super.getName();
        }

        return text;
    }

    public Drawable getIcon() {
        return icon;
    }
}
