/*
 * Wraps the app's HTTP calls to its backend through CiderServer: Wi-Fi ranks, stored settings,
 * client versions, trial length, license keys, gzipped Wi-Fi uploads, whitelisted certificates,
 * push tokens and URL checks. Each public method builds a JSON or gzip body, wraps the outcome in
 * a loopj response handler and hands both to CiderServer. Results come back through the caller's
 * callback or are written to the shared preferences file. The one shared mutable state is the
 * header token: requestToken and fetchToken use tokenLock and tokenRequestBusy so that only one
 * thread fetches it while others wait. init must run before getInstance returns anything.
 */
package com.velrino.zonealarm.mobilesecurity.remote.activation;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.TrialNotifier;
import com.velrino.zonealarm.mobilesecurity.callbacks.LinkCheckCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.RequestCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppStartManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.DeviceIdProvider;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;
import com.velrino.zonealarm.mobilesecurity.wifidb.WifiInfoDatabase;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi
{
	/**
	 * Set only by init; getInstance returns null until init has run, and each later init call
	 * replaces the instance.
	 */
	private static ServerApi instance;
	/**
	 * Used for preferences, the device id, the Wi-Fi database and every CiderServer call.
	 */
	private Context context;
	/**
	 * Set to true in the constructor and never changed, so every request below passes true to
	 * CiderServer.
	 */
	private boolean useHttps;

	/**
	 * Read and written only while holding tokenLock; true while one thread is fetching a token, so
	 * other callers of requestToken wait instead of fetching too.
	 */
	private boolean tokenRequestBusy = false;
	/**
	 * Monitor for tokenRequestBusy and for the wait/notifyAll handshake between requestToken and
	 * notifyTokenRequestDone.
	 */
	private final Object tokenLock = new Object();

	private ServerApi(Context context)
	{
		this.context = context;
		useHttps = true;
	}

	/**
	 * Must run before any getInstance call, since the singleton is not created lazily.
	 */
	public static void init(Context context)
	{
		instance = new ServerApi(context);
	}

	public static ServerApi getInstance()
	{
		return instance;
	}

	/**
	 * Posts the BSSID list and reports the JSON reply through callback.onSuccess, or onFailure on
	 * any failure overload or on a body-building error; a null callback is allowed and simply
	 * skipped.
	 */
	public void getWifiRanks(String[] macArray, final RequestCallback callback)
	{
		try
		{
			// A JSONException or encoding error here skips the request and goes straight to the
			// catch, which still reports onFailure.
			ByteArrayEntity request = buildBssidRequest(macArray);
			JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);

					if (callback != null)
					{
						callback.onSuccess(response);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
				{
					super.onFailure(statusCode, headers, string, throwable);
					AppLogger.error("getWifiRanks - Failed to Post - String - " + statusCode);

					if (callback != null)
					{
						callback.onFailure();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
				{
					super.onFailure(statusCode, headers, throwable, response);
					AppLogger.error("getWifiRanks - Failed to Post - status code: " + statusCode + ", JSONObject: " + response);

					if (callback != null)
					{
						callback.onFailure();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response)
				{
					super.onFailure(statusCode, headers, throwable, response);
					AppLogger.error("getWifiRanks - Failed to Post - JSONArray - " + statusCode);

					if (callback != null)
					{
						callback.onFailure();
					}
				}
			};

			// The entity's own Content-Type header value is passed on, so it matches whatever
			// createJsonEntity set.
			CiderServer.getInstance().postWithTokenSync(context, 1, useHttps, "/v1/wifi/ranks/", request, request.getContentType().getValue(), AsyncHttpResponseHandler);
		}
		catch (JSONException | UnsupportedEncodingException e)
		{
			AppLogger.error("Exception getWifiRanksSync - ", e);
			if (callback != null)
			{
				callback.onFailure();
			}
		}
	}

	/**
	 * Builds {"bssidList":[...]} in input order; for example ["aa","bb"] gives
	 * {"bssidList":["aa","bb"]}, and an empty array gives an empty list rather than an error.
	 */
	private ByteArrayEntity buildBssidRequest(String[] macArray) throws UnsupportedEncodingException, JSONException
	{
		JSONArray jsonArray = new JSONArray();
		for (String bssid : macArray)
		{
			jsonArray.put(bssid);
		}
		// The JSON object is built twice, once for the log line and once for the entity; both hold
		// the same array.
		AppLogger.verbose("getWifiRanks - sent: " + new JSONObject().put("bssidList", jsonArray).toString());
		return AppUtils.getInstance().createJsonEntity(new JSONObject().put("bssidList", jsonArray));
	}


	/**
	 * Fetches stored map settings with the token; callback is called without a null check, so it
	 * must not be null.
	 */
	public void getStoredSettings(final boolean isAnonymous, boolean requiredCustomTTL, final RequestCallback callback)
	{
		JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				AppLogger.verbose("!@#$%^ getStoredSettings Response: " + response);
				callback.onSuccess(response);
			}

			// A JSON array reply counts as a failure, because only an object is passed on to the
			// caller.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response)
			{
				super.onSuccess(statusCode, headers, response);
				AppLogger.error("1 Failed to fetch getStoredSettings - " + statusCode);

				callback.onFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
			{
				super.onFailure(statusCode, headers, response, throwable);
				AppLogger.error("2 Failed to fetch getStoredSettings - " + statusCode + "Throwable: " + throwable);

				callback.onFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, e, errorResponse);
				AppLogger.error("3 Failed to fetch getStoredSettings - " + statusCode + "Throwable: " + e);

				callback.onFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				AppLogger.error("4 Failed to fetch getStoredSettings - " + statusCode + "Throwable: " + throwable);

				callback.onFailure();
			}

		};

		CiderServer.getInstance().getWithToken(context, 1, useHttps, "/v1/getStoredMapSettings", null, AsyncHttpResponseHandler);
	}

	/**
	 * Reads the older, top-level reply format; the two blocks are parsed in separate try blocks so
	 * a missing or malformed first object does not stop the second from being stored.
	 */
	private void parseLatestVersions(JSONObject response, SharedPreferences preferences)
	{
		SharedPreferences.Editor editor = preferences.edit();

		try
		{
			JSONObject jsonObject = response.getJSONObject("androidClientVersion");

			// The version is read as a double and stored as a float, so for example 3.5 is kept as
			// 3.5f in preferences.
			double versionName = jsonObject.getDouble("version");
			int versionCode = jsonObject.getInt("build");

			editor.putInt(PreferenceKeys.versionCodeKey, versionCode);
			editor.putFloat(PreferenceKeys.versionNameKey, (float) versionName);

			// Records in the events database whether this app matches the server's version, using
			// the same float and build just stored.
			EventsDbHelper.getInstance().addVersionCheckEvent(AppUtils.getInstance().isAppLatestVersion((float) versionName, versionCode));
			AppLogger.debug("versionName: " + versionName + ", versionCode: " + versionCode + " (the current version at the server)");
		}
		catch (Exception e)
		{
			AppLogger.error("Error parsing JSON - " + e.toString());
		}

		// Independent of the first block; if latestSupportedClientVersionAndroid is absent, only
		// its log line is written and the earlier values are still committed.
		try
		{
			JSONObject jsonObject = response.getJSONObject("latestSupportedClientVersionAndroid");

			int versionCode = jsonObject.getInt("code");

			editor.putInt(PreferenceKeys.latestClientVersionKey, versionCode);

			AppLogger.debug("versionCode: " + versionCode);
		}
		catch (Exception e)
		{
			AppLogger.error("Error parsing JSON - " + e.toString());
		}
		// Writes whatever either block managed to put; if both failed, the commit changes nothing.
		editor.commit();
	}

	/**
	 * Same steps as parseLatestVersions but for the newer nested format, whose keys are
	 * androidClientVer and supportedClientVersionAndroid; both write the same preference keys, so
	 * later code need not know which format arrived.
	 */
	private void parseSupportedVersions(JSONObject response, SharedPreferences preferences)
	{
		SharedPreferences.Editor editor = preferences.edit();

		try
		{
			JSONObject jsonObject = response.getJSONObject("androidClientVer");

			double versionName = jsonObject.getDouble("version");
			int versionCode = jsonObject.getInt("build");

			editor.putInt(PreferenceKeys.versionCodeKey, versionCode);
			editor.putFloat(PreferenceKeys.versionNameKey, (float) versionName);

			EventsDbHelper.getInstance().addVersionCheckEvent(AppUtils.getInstance().isAppLatestVersion((float) versionName, versionCode));
			AppLogger.debug("versionName: " + versionName + ", versionCode: " + versionCode + " (the current version at the server)");
		}
		catch (Exception e)
		{
			AppLogger.error("Error parsing JSON - " + e.toString());
		}

		try
		{
			JSONObject jsonObject = response.getJSONObject("supportedClientVersionAndroid");

			int versionCode = jsonObject.getInt("code");

			editor.putInt(PreferenceKeys.latestClientVersionKey, versionCode);

			AppLogger.debug("versionCode: " + versionCode);
			AppLogger.info("### Got the new details - supportedClientVersionAndroid");
		}
		catch (Exception e)
		{
			AppLogger.error("Error parsing JSON - " + e.toString());
		}
		editor.commit();
	}

	/**
	 * Requests client version details without a token, with partnerID added to the query as it is,
	 * and stores the results in preferences; no callback, so failures are only logged.
	 */
	public void getClientDetails(final String partnerID)
	{
		JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

				AppLogger.verbose("Response: " + response);
				// A reply holding clientDetails uses the newer nested format; any other object is
				// read as the older top-level format.
				if (response.has("clientDetails"))
				{
					try
					{
						AppLogger.info("Got new clientDetails");
						JSONObject resObj = response.getJSONObject("clientDetails");
						if (resObj != null)
						{
							// getJSONObject throws rather than returning null when the value is
							// not an object, so a wrong type ends in the catch below.
							parseSupportedVersions(resObj, prefs);
						}
					}
					catch (JSONException e)
					{
						AppLogger.error("Error parsing JSON - " + e.toString());
					}
				}
				else
				{
					AppLogger.info("Got old clientDetails");
					parseLatestVersions(response, prefs);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response)
			{
				super.onSuccess(statusCode, headers, response);
				AppLogger.error("1 Failed to fetch getClientDetails - " + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
			{
				super.onFailure(statusCode, headers, response, throwable);
				AppLogger.error("2 Failed to fetch getClientDetails - " + statusCode + "Throwable: " + throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, e, errorResponse);
				AppLogger.error("3 Failed to fetch getClientDetails - " + statusCode + "Throwable: " + e);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				AppLogger.error("4 Failed to fetch getClientDetails - " + statusCode + "Throwable: " + throwable);
			}
		};

		CiderServer.getInstance().get(context, useHttps, "/v1/getClientDetails?vendor=" + partnerID, AsyncHttpResponseHandler);
	}

	/**
	 * Posts the device id and OS to learn the trial length in hours, then saves it and schedules
	 * trial-end notifications; failures are only logged and leave earlier trial settings in place.
	 */
	public void getTrialDuration()
	{
		JsonObject json = new JsonObject();
		json.addProperty("deviceId", DeviceIdProvider.getDeviceId(context));
		json.addProperty("os", "Android");
		try
		{
			ByteArrayEntity request = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			request.setContentType(new BasicHeader("Content-Type", "application/json"));

			JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					AppLogger.info("getTrialDuration - OnSuccess, Response: " + response);

					try
					{
						// A missing or non-numeric hours field throws here, so none of the steps
						// below run and nothing is marked as coming from the server.
						int trialDurationHoursNum = response.getInt("hours");
						SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// The trial hours are handed to LicenseManager first, so that the
						// onLicenseUpdate call at the end sees the new value.
						LicenseManager.getInstance().setTrialHours(trialDurationHoursNum, true);
						// The flag is committed in its own edit; the editor is used for nothing
						// else.
						editor.putBoolean(PreferenceKeys.trialDurationFromServerKey, true).commit();
						// Zero or negative hours still update the license and the flag, but no
						// end-of-trial notifications are scheduled.
						if (trialDurationHoursNum > 0)
						{
							TrialNotifier.getInstance().scheduleTrialEndNotifications(context, trialDurationHoursNum);
						}

						AppStartManager.getInstance().onLicenseUpdate();
					}
					catch (JSONException e)
					{
						AppLogger.error("Can't get trialDuration from server...");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					AppLogger.error("1 getTrialDuration - onFailure - " + statusCode + ", throwable: " + throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					AppLogger.error("2 getTrialDuration - onFailure - " + statusCode + ", throwable: " + throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					AppLogger.error("3 getTrialDuration - onFailure - " + statusCode + ", throwable: " + throwable);
				}
			};
			CiderServer.getInstance().postWithToken(context, 1, useHttps, "/v1/getClientTrialDuration", request, "application/json", AsyncHttpResponseHandler);
		}
		catch (Exception e)
		{
			AppLogger.error("Exception getTrialDuration - ", e);
		}
	}

	/**
	 * Asks the server to validate enteredKey and reports a tri-state result: true if verified,
	 * false if rejected or mismatched, null if the request failed or the reply could not be read.
	 */
	public void checkLicenseKey(final String enteredKey, final ActivationCallback callback)
	{
		JsonObject json = new JsonObject();
		json.addProperty("licenseKey", enteredKey);

		try
		{
			ByteArrayEntity request = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			request.setContentType(new BasicHeader("Content-Type", "application/json"));

			JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					AppLogger.info("checkIfLicenseKeyIsValid - OnSuccess");
					// Starts as null, so any exception before an assignment leaves null, which the
					// finally block reports as "unknown" instead of "invalid".
					Boolean isKeyVerified = null;

					try
					{
						// A server result of false skips the hash check and reports false
						// directly.
						boolean result = response.getBoolean("result");
						if (result)
						{
							String serverKey = response.getString("licenseKey");
							AppUtils.getInstance();
							// The server's licenseKey must equal the SHA-1 hex of the entered key
							// followed by CiderServer.salt; a true result with a different value
							// still yields false.
							if (serverKey.equals(AppUtils.sha1Hex(enteredKey + CiderServer.salt)))
							{
								AppLogger.info("Activation key verified");
								isKeyVerified = true;
							}
							else
							{
								AppLogger.info("Activation key is not verified 1");
								isKeyVerified = false;
							}

						}
						else
						{
							AppLogger.info("Activation key is not verified 2");
							isKeyVerified = false;
						}
					}
					catch (JSONException e)
					{
						AppLogger.error("Can't get result from server...");
					}
					catch (NoSuchAlgorithmException e)
					{
						e.printStackTrace();
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Runs on every path through the success handler, so the caller always
						// gets exactly one onResult from this handler, even after an exception.
						if (callback != null)
						{
							callback.onResult(isKeyVerified);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					AppLogger.error("1 checkIfLicenseKeyIsValid - onFailure - " + statusCode + ", throwable: " + throwable);

					if (callback != null)
					{
						callback.onResult(null);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					AppLogger.error("2 checkIfLicenseKeyIsValid - onFailure - " + statusCode + ", throwable: " + throwable);

					if (callback != null)
					{
						callback.onResult(null);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					AppLogger.error("3 checkIfLicenseKeyIsValid - onFailure - " + statusCode + ", throwable: " + throwable);

					if (callback != null)
					{
						callback.onResult(null);
					}
				}
			};

			CiderServer.getInstance().postWithToken(context, 1, useHttps, "/v1/checkLicenseKey", request, "application/json", AsyncHttpResponseHandler);
		}
		catch (Exception e)
		{
			// Covers failures while building the request, such as encoding errors, so the callback
			// still hears null when no request was sent.
			AppLogger.error("Exception checkIfLicenseKeyIsValid - ", e);

			if (callback != null)
			{
				callback.onResult(null);
			}
		}
	}

	/**
	 * Gzips the given Wi-Fi message and posts it with the token; on success the local Wi-Fi
	 * database is emptied and the send time is saved.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void sendWdus(final JsonObject message)
	{
		// Below API 19 the method returns before compressing or sending, so the local rows stay in
		// place.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			AppLogger.error("Can't use GZip with " + Build.VERSION.SDK_INT + " , lower than KitKat, returning.");
			return;
		}

		AppLogger.info("Start sending WDUs");
		try
		{
			String jsonToZip = message.toString();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The try-with-resources closes the gzip stream before toByteArray below, which writes
			// the gzip trailer; reading the buffer inside the block would give incomplete data.
			try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream))
			{
				gzipOutputStream.write(jsonToZip.getBytes("UTF-8"));
			}
			byte[] zippedJson = byteArrayOutputStream.toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(zippedJson);
			// The Content-Encoding header tells the server the body is gzip, while Content-Type
			// still describes the JSON inside it.
			entity.setContentEncoding(new BasicHeader("Content-Encoding", "gzip"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));

			TextHttpResponseHandler responseHandler = new TextHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					AppLogger.info("sendWDUs - OnSuccess, statusCode" + statusCode + ", Response: " + responseString);

					// Rows are deleted only after a successful reply, so on failure they stay and
					// can be sent again later.
					WifiInfoDatabase.getInstance(context).deleteAll();

					// The timestamp is saved only on success, so lastTimeWdusSentKey marks the
					// last upload the server accepted.
					context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit().putLong(PreferenceKeys.lastTimeWdusSentKey, System.currentTimeMillis()).commit();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					AppLogger.error("sendWDUs - onFailure, statusCode" + statusCode + ", Response: " + responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable)
				{
					// The byte-array failure overload logs the array object rather than decoding
					// its contents.
					AppLogger.error("sendWDUs - onFailure, statusCode" + statusCode + ", Response: " + responseBody);
				}
			};
			CiderServer.getInstance().postWithToken(context, 1, useHttps, "/v1/wifi", entity, "application/json", responseHandler);
		}
		catch (Exception e)
		{
			AppLogger.error("Exception sendWDUs: " + e.toString(), e);
		}
	}

	/**
	 * Fetches whitelisted certificates for all partners with the token and passes the JSON object
	 * to the callback; every failure overload calls onFailure, and a null callback is skipped.
	 */
	public void validateCertificate(final RequestCallback callback)
	{
		JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);

				if (callback != null)
				{
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
			{
				super.onFailure(statusCode, headers, string, throwable);
				AppLogger.error("validateCertificate - Failed to Post - String - " + statusCode);

				if (callback != null)
				{
					callback.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
			{
				super.onFailure(statusCode, headers, throwable, response);
				AppLogger.error("validateCertificate - Failed to Post - status code: " + statusCode + ", JSONObject: " + response);

				if (callback != null)
				{
					callback.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response)
			{
				super.onFailure(statusCode, headers, throwable, response);
				AppLogger.error("validateCertificate - Failed to Post - JSONArray - " + statusCode);

				if (callback != null)
				{
					callback.onFailure();
				}
			}
		};

		String getVal = "/v1/getWhiteListedCertificates?partnerId=" + "all";
		CiderServer.getInstance().getWithToken(context, 1, useHttps, getVal, null, AsyncHttpResponseHandler);
	}

	/**
	 * Posts the push token with the device id and vendor; returns early with only a warning if the
	 * token or device id is null.
	 */
	public void sendFcmToken(final String newToken)
	{
		AppLogger.debug("Starting sendFCMTokenToServer...");
		// The device id is read before the null token check, so it is fetched even when the method
		// then returns early.
		String deviceId = DeviceIdProvider.getDeviceId(context);

		if (newToken == null)
		{
			AppLogger.warn("got null token in sendFCMTokenToServer, returning");
			return;
		}
		if (deviceId == null)
		{
			AppLogger.warn("Got null deviceId in sendFCMTokenToServer, returning");
			return;
		}
		JsonObject json = new JsonObject();
		json.addProperty("token", newToken);
		json.addProperty("userId", deviceId);

		json.addProperty("vendor", "examplevendor");

		try
		{
			ByteArrayEntity request = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			request.setContentType(new BasicHeader("Content-Type", "application/json"));
			JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					AppLogger.info("sendFCMTokenToServer - OnSuccess, saving token.");
					// The send flag is cleared only on success, so after any failure
					// shouldSendFcmTokenKey keeps its earlier value and the token can be sent
					// again.
					context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit().putBoolean(PreferenceKeys.shouldSendFcmTokenKey, false).commit();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					AppLogger.error("1 sendFCMTokenToServer - onFailure - " + statusCode + ", responseString: " + responseString + ", throwable: " + throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					AppLogger.error("2 sendFCMTokenToServer - onFailure - " + statusCode + ", throwable: " + throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					AppLogger.error("3 sendFCMTokenToServer - onFailure - " + statusCode + ", throwable: " + throwable);
				}
			};
			// With synchronous mode the handler runs its callbacks on the calling thread instead
			// of posting them to a Looper.
			AsyncHttpResponseHandler.setUseSynchronousMode(true);

			CiderServer.getInstance().postWithToken(context, 1, useHttps, "/v1/fcmToken", request, "application/json", AsyncHttpResponseHandler);
		}
		catch (Exception e)
		{
			AppLogger.error("Exception sendFCMTokenToServer - ", e);
		}
	}

	/**
	 * requestToken can block in tokenLock.wait and in a synchronous HTTP call, so from the main
	 * thread it runs on a new worker thread; from any other thread it runs in place.
	 */
	public void requestTokenAsync(final boolean hasLock)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			(new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ServerApi.this.requestToken(hasLock);
				}
			})).start();
		}
		else
		{
			requestToken(hasLock);
		}
	}

	/**
	 * Only the first caller fetches; callers arriving while tokenRequestBusy is true wait on
	 * tokenLock and then return without fetching, relying on the token the first caller stored.
	 */
	private void requestToken(boolean hasLock)
	{
		try
		{
			synchronized (tokenLock)
			{
				// Test and set happen under one lock, so two threads cannot both see false and
				// both start a fetch.
				if (tokenRequestBusy)
				{
					AppLogger.info("Thread " + Thread.currentThread().getName() + " wait");
					// Released by notifyAll in notifyTokenRequestDone; an interrupt lands in the
					// catch, which also clears the busy flag and wakes the others.
					tokenLock.wait();
					AppLogger.debug("Thread " + Thread.currentThread().getName() + " wakeup, and exit token request");
					return;
				}
				AppLogger.debug("Token request is busy");
				tokenRequestBusy = true;
			}

			fetchToken(hasLock, 0);

			// Clears the busy flag once fetchToken returns; with synchronous handlers that is
			// after all retries have finished.
			notifyTokenRequestDone();
		}
		catch (Exception e)
		{
			AppLogger.error("Failed to acquire lock", e);
			notifyTokenRequestDone();
		}
	}

	/**
	 * Fetches a token if none is stored, retrying on failure; retryCount is the number of attempts
	 * already made.
	 */
	private void fetchToken(final boolean hasLock, final int retryCount)
	{
		final int tryNumber = retryCount + 1;
		// At most five attempts: a call with retryCount 4 gives tryNumber 5 and sends; if that
		// fails, the retry passes 5, which gives tryNumber 6 and stops here.
		if (tryNumber > 5)
		{
			AppLogger.info("Failed to retrieve token from server");
			notifyTokenRequestDone();
			return;
		}

		AppLogger.debug("Token try number = " + tryNumber);

		final SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		// A stored token skips the network entirely and only releases waiting threads.
		final String token = prefs.getString(PreferenceKeys.zaHeaderTokenKey, null);

		if (token == null)
		{
			JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					AppLogger.info("getTokenFromServer - OnSuccess");

					String responseToken = null;
					try
					{
						// A reply without a token string throws here, so nothing is stored, no
						// retry is made, and the lock is still released in the catch.
						responseToken = response.getString("token");
						prefs.edit().putString(PreferenceKeys.zaHeaderTokenKey, responseToken).commit();
						AppLogger.info("Token has saved");

						notifyTokenRequestDone();
					}
					catch (Exception e)
					{
						AppLogger.error("Failed receiving token from server", e);
						// release the lock
						notifyTokenRequestDone();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
				{
					super.onFailure(statusCode, headers, string, throwable);
					AppLogger.error("getTokenFromServer - Failed to Get - status code: " + statusCode + ", responseString: " + string + ", throwable: " + throwable);
					scheduleRetry();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
				{
					super.onFailure(statusCode, headers, throwable, response);
					AppLogger.error("getTokenFromServer - Failed to Get - status code: " + statusCode + ", JSONObject: " + response + ", throwable: " + throwable);
					scheduleRetry();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response)
				{
					super.onFailure(statusCode, headers, throwable, response);
					AppLogger.error("getTokenFromServer - Failed to Get - status code: " + statusCode + ", JSONArray: " + response + ", throwable: " + throwable);
					scheduleRetry();
				}

				// Waits half a second and calls fetchToken again with this attempt's number, which
				// counts the attempt toward the limit checked at the top.
				private void scheduleRetry()
				{
					if (tryNumber <= 5)
					{
						try
						{
							// The sleep runs on whatever thread delivers the failure callback; in
							// synchronous mode that is the thread that made the request.
							Thread.sleep(500L);
						}
						catch (InterruptedException e)
						{
							AppLogger.error("sendTokenRequest, thread sleep failed", e);
						}
						// retry request
						fetchToken(hasLock, tryNumber);
					}
				}
			};

			if (hasLock)
			{
				// Synchronous mode is turned on only off the main thread, so the retry sleep and
				// the waits above never block the main Looper.
				AsyncHttpResponseHandler.setUseSynchronousMode(Looper.myLooper() != Looper.getMainLooper());

				CiderServer.getInstance().get(context, useHttps, "/v1/generateToken", AsyncHttpResponseHandler);
			}
			else
			{
				// Without hasLock the request goes through getWithParams with no parameters and
				// the handler keeps its default mode.
				CiderServer.getInstance().getWithParams(context, useHttps, "/v1/generateToken", null, AsyncHttpResponseHandler);
			}
		}
		else
		{
			AppLogger.info("Token request - token already been retrieved");
			notifyTokenRequestDone();
		}
	}

	/**
	 * Wakes every thread waiting in requestToken and clears the busy flag, both under tokenLock so
	 * a waiter cannot miss the notify; it may be called more than once per fetch, which only
	 * repeats the wake-up.
	 */
	private void notifyTokenRequestDone()
	{
		synchronized (tokenLock)
		{
			AppLogger.info("Wakeup threads - token request");
			tokenLock.notifyAll();
			AppLogger.debug("Token request not busy");
			tokenRequestBusy = false;
		}
	}

	// service: checkUrls
	public void sendUrlsForCheck(final List<String> urls, final LinkCheckCallback callback)
	{
		// Sends the URL list for analysis and passes the server's JSON object to callback;
		// callback is used without a null check, so it must not be null.
		AppLogger.debug("Starting sendSmsToServer...");

		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// A null list throws here, before the try, so the caller gets an exception rather than
		// onFailure.
		for (String url : urls)
		{
			jsonArray.put(url);
		}

		// analyze request
		try
		{
			json.put("urls", jsonArray);

			String jsonStr = json.toString();
			jsonStr = jsonStr.replace("\\", "");

			AppLogger.debug("Json to server = " + jsonStr);

			ByteArrayEntity request = new ByteArrayEntity(jsonStr.getBytes("UTF-8"));
			request.setContentType(new BasicHeader("Content-Type", "application/json"));

			JsonHttpResponseHandler AsyncHttpResponseHandler = new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					AppLogger.info("sendSmsToServer - OnSuccess, link has been analyzed");

                    callback.onSuccess(response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
				{
					super.onFailure(statusCode, headers, string, throwable);
					AppLogger.error("1 sendSmsToServer - onFailure - " + statusCode + ", responseString: " + string + ", throwable: " + throwable);

                    callback.onFailure();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					String responseString = errorResponse != null ? errorResponse.toString() : "null";
					AppLogger.error("2 sendSmsToServer - onFailure - " + statusCode + ", throwable: " + throwable + ", errorResponse: " + responseString);

                    callback.onFailure();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					AppLogger.error("3 sendSmsToServer - onFailure - " + statusCode + ", throwable: " + throwable);

                    callback.onFailure();
				}
			};
			// Synchronous mode makes the callback run on the calling thread once the reply is
			// handled, instead of being posted to a Looper.
			AsyncHttpResponseHandler.setUseSynchronousMode(true);

			CiderServer.getInstance().postWithToken(context, 2, useHttps, "/v1/checkUrls", request, "application/json", AsyncHttpResponseHandler);
		}
		catch (Exception e)
		{
			// Errors while building the body are only logged, so in that case the callback is
			// never called.
			AppLogger.error("Exception sendSmsToServer - ", e);
		}
	}
}
