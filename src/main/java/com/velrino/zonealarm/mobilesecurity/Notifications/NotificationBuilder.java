/*
 * Holds the fields of a notification to be scheduled later, through chained setters, and converts
 * to and from a Bundle. Plain fields travel by Java serialization. The action's PendingIntent is
 * not Serializable, so it travels under its own Parcelable key and is put back by fromBundle.
 */
package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.PendingIntent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * This class represents notification data used for scheduling notification
 */
public class NotificationBuilder implements Serializable {
    private String title = null;
    private String contentText = null;
    private String bigText = null;
    private Integer icon = null;
    private Integer priority = null;
    private Action action = null;
    /**
     * Because this field is transient it is not serialized. A builder restored by fromBundle gets
     * the Java default of 0 rather than -1, so hasId returns true for it.
     */
    private transient int id = -1;

    public NotificationBuilder(int id) {
        this.id = id;
    }

    public NotificationBuilder() {
        this(-1);
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public String getBigText() {
        return bigText;
    }

    public Integer getIcon() {
        return icon;
    }

    public Integer getPriority() {
        return priority;
    }

    public Action getAction() {
        return action;
    }

    public int getId() {
        return id;
    }

    public NotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public NotificationBuilder setBigText(String bigText) {
        this.bigText = bigText;
        return this;
    }

    public NotificationBuilder setIcon(Integer icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setAction(Integer icon, String title, PendingIntent intent) {
        this.action = new Action(icon, title, intent);
        return this;
    }

    public boolean hasId() {
        return this.id != -1;
    }

    /**
     * Only title, content text and icon are required. Big text, priority and action may stay null.
     */
    public boolean isValid() {
        return this.title != null && this.contentText != null && this.icon != null;
    }

    /**
     * This method mutates the builder. After the call, this instance's action has a null intent
     * too, so getAction().getIntent() returns null on the original.
     */
    public Bundle toBundle() {
        Bundle extras = new Bundle();
        if (action != null) {
            extras.putParcelable("pending_intent_as_bundle", action.getIntent());
            action.intent = null; // The pending intent is passed under its own key
        }
        extras.putSerializable("builder_as_bundle", this);
        return extras;
    }

    public static NotificationBuilder fromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }

        // Reads the PendingIntent stored separately by toBundle. It is reattached only when the
        // restored builder has an action.
        PendingIntent intent = extras.getParcelable("pending_intent_as_bundle");
        NotificationBuilder builder = (NotificationBuilder) extras.getSerializable("builder_as_bundle");
        if (builder != null && builder.action != null) {
            builder.action.intent = intent;
        }
        return builder;
    }

    public static class Action implements Serializable {
        private Integer icon;
        private String title;
        /**
         * This field is transient because PendingIntent is Parcelable, not Serializable. It is
         * restored by fromBundle.
         */
        private transient PendingIntent intent;

        public Action(Integer icon, String title, PendingIntent intent) {
            // A null icon is stored as 0. TrialNotifier relies on this by passing null.
            this.icon = icon == null ? 0 : icon;
            this.title = title;
            this.intent = intent;
        }

        public Integer getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public PendingIntent getIntent() {
            return intent;
        }
    }
}
