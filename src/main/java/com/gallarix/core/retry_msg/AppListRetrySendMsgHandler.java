/*
 * Interface adding no members to RetryMsgHandler, typing the app-list handler.
 */
package com.gallarix.core.retry_msg;

public interface AppListRetrySendMsgHandler extends RetryMsgHandler {
}
