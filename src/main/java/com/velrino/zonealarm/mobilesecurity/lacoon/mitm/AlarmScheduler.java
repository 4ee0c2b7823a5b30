/*
 * Keeps one pending alarm per type string on top of AlarmManager. schedule turns a delay into an
 * absolute wall-clock time, stores the PendingIntent under its type and registers a one-shot
 * alarm. While a type holds a non-null entry, later schedule calls for that type are ignored until
 * cancel clears the entry. The map belongs to this object alone.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.mitm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class AlarmScheduler {
  private static AlarmScheduler instance;

  private Context context;
  private AlarmManager alarmManager;
  private Map<String, PendingIntent> pendingIntents;

  private AlarmScheduler(Context context) {
    pendingIntents = new HashMap<>();
    this.context = context;
    this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  /**
   * Each call replaces the static instance with a new object whose map is empty, so types
   * scheduled through an earlier instance don't count as pending here.
   */
  public static AlarmScheduler create(Context context) {
    instance = new AlarmScheduler(context);
    return instance;
  }

  public void cancel(String type) {
    if (pendingIntents.get(type) != null) {
      pendingIntents.put(type, null);
      AppLogger.logWithTag(
          "MTP", MessageFormat.format("Removing {0} from intents queue", type));
    }
  }

  public void schedule(PendingIntent pendingIntent, String type, long time, boolean wakeUp) {
    // MitmIntentService.createPendingIntent gives null where the service may not start (Android O+ in the background)
    if (pendingIntents.get(type) != null || pendingIntent == null) {
      // The intent is already been scheduled, no need to override it
      return;
    }

    // The caller passes a delay, and RTC alarms take epoch time: a delay of 600000 ms becomes now
    // plus ten minutes.
    time += System.currentTimeMillis();

    AppLogger.logWithTag(
        "MTP",
        MessageFormat.format(
            "Scheduled intent [{0}] request to {1}", type, new org.joda.time.DateTime(time).toString()));
    pendingIntents.put(type, pendingIntent);
    AppLogger.info("Schedule next network scan");

    if (wakeUp) {
      this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    } else {
      this.alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }
  }
}
