package com.gallarix.core.components.work_manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
* Content Provider to initialize the WorkManager as part of the content provider initialization flow.
*/
public final class WorkManagerInitializer extends ContentProvider {

	@Override
	public boolean onCreate() {
		// getContext() can be null. In that case WorkManager is not initialized here.
		Context context = getContext();
		if (context != null) {
			Log.i(WorkManagerInitializer.class.getSimpleName(), "Initializing work manager");
			// WorkManager.initialize throws if WorkManager is already initialized. The scheduler
			// limit caps how many jobs are handed to the system scheduler at once.
			WorkManager.initialize(context, new androidx.work.Configuration.Builder().setMaxSchedulerLimit(50).build());
		}

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		 // The provider exposes no data, so every query and change is a no-op.
		 return null;
	}

	@Override
	public String getType(Uri uri) {
		 return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		 return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		 return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		 return 0;
	}
}
