/*
 * Tracks whether authorization should still be tried after failures. The time of the first failure
 * is persisted under "first_authorization_attempt_timestamp", where 0 means none is recorded. A
 * separate failed flag lives only in memory. The grace check needs both values.
 */
package com.gallarix.sdk.settings;

import android.content.SharedPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.ServerDownManager;
import com.gallarix.core.nativeapi.NativeApi;

import java.util.concurrent.TimeUnit;

public final class AuthorizationAttemptStore extends ServerDownManager {
   /**
    * Set in the static block to 86,400,000 ms.
    */
   private static final long ONE_DAY_MILLIS;
   /**
    * Not persisted, so a new instance starts false. After a restart with a stored timestamp, the
    * grace check returns true until markAuthorizationFailed runs again.
    */
   private boolean authorizationFailed;
   public static final AuthorizationAttemptStore.Companion Companion = new AuthorizationAttemptStore.Companion();

   public AuthorizationAttemptStore(SharedPreferences timeoutPrefs, NativeApi nativeApi) {
      super(timeoutPrefs, nativeApi);
   }

   // Authorization stays allowed unless it has failed and the first attempt is at least a day old.
   public final boolean isWithinAuthorizationGracePeriod() {
      // Example: first failure at T. A check at T+23h returns true. A check at T+25h returns false
      // while the flag is set.
      return this.isFirstAuthorizationAttempt()?true:(this.getCurrentTimestamp() - this.preferences.getLong("first_authorization_attempt_timestamp", 0L) >= ONE_DAY_MILLIS?!this.authorizationFailed:true);
   }

   private final long getCurrentTimestamp() {
      return (new DateTime(DateTimeZone.UTC)).getMillis();
   }

   public final boolean isFirstAuthorizationAttempt() {
      return this.preferences.getLong("first_authorization_attempt_timestamp", 0L) == 0L;
   }

   public final void markAuthorizationFailed() {
      LogFacade.logVerbose(new Object[]{"setAuthorizationFailed"});
      long now = this.getCurrentTimestamp();
      // Only the first failure sets the timestamp, so repeated failures do not push back the
      // one-day limit.
      if(this.preferences.getLong("first_authorization_attempt_timestamp", 0L) == 0L) {
         this.preferences.putLong("first_authorization_attempt_timestamp", now);
      }

      this.authorizationFailed = true;
   }

   public final void clearAuthorizationFailure() {
      // Writing 0 makes isFirstAuthorizationAttempt true again, which restores unconditional
      // grace.
      this.preferences.putLong("first_authorization_attempt_timestamp", 0L);
      this.authorizationFailed = false;
   }

   static {
      ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
