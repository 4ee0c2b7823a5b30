package com.gallarix.core.components.jobs.scan;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.sms.SMSObserverManager;
import com.gallarix.core.sms.SMSProcessor;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * SmsObserverJobHandler processes the SMS messages and registers the SMS observer listener
 * (using SMSObserverManager) when the job is executed.
 */
public final class SmsObserverJobHandler implements IJobHandler {

  public static final Companion Companion = new Companion(null);

  @NotNull
  private final SMSProcessor smsProcessor;

  @NotNull
  private final SMSObserverManager smsObserverManager;

  /**
   * Both dependencies are null-checked here, so a missing one throws at construction rather than
   * at job time.
   */
  public SmsObserverJobHandler(@NotNull SMSProcessor mSMSProcessor, @NotNull SMSObserverManager mSMSObserverManager) {
    Intrinsics.checkParameterIsNotNull(mSMSProcessor, "mSMSProcessor");
    Intrinsics.checkParameterIsNotNull(mSMSObserverManager, "mSMSObserverManager");
    smsProcessor = mSMSProcessor;
    smsObserverManager = mSMSObserverManager;
  }

  /**
   * Processing runs before the listener is registered, so if processSMS throws, no listener is
   * registered in this run. Any exception gives RETRY rather than FAILURE.
   */
  @Override
  @NotNull
  public JobHandlerResult executeJob(
      @NotNull Map<String, ? extends Object> inputData,
      @NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(inputData, "inputData");
    Intrinsics.checkParameterIsNotNull(context, "context");
    JobHandlerResult result;
    LogFacade.logInfo("SMSObserverJobHandler: executeJob..");
    try {
      smsProcessor.processSMS(false);
      smsObserverManager.registerListener();
      result = JobHandlerResult.SUCCESS;
    } catch (Exception e) {
      LogFacade.logError("SMSObserverJobHandler: executeJob failed", e);
      result = JobHandlerResult.RETRY;
    }

    return result;
  }

  @Override
  public String getJobHandlerType() {
    return "SMS_OBSERVER_JOB";
  }

  /**
   * Empty holder with no members.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker arg) {
      this();
    }
  }
}
