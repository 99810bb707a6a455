/*
 * Test helpers shared by the Robolectric tests. They locate the app's floating window through the
 * shadow window manager, collect the views of a given type from a tree, and close any window
 * through both classes that open one. A ContentProvider answers contacts and call-log queries from
 * a single in-memory SQLite table.
 */
package com.peldevex.CallingNumberSearch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: finds the floating window and its views; a phone provider for contacts and the call log. */
final class Overlay {
	/** The TYPE_PHONE window the app added, or null. */
	static ViewGroup find() {
		// Returns the first added view whose layout params type is TYPE_PHONE, so dialogs and
		// activity windows are passed over.
		Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) return (ViewGroup) v;
		}
		return null;
	}

	/**
	 * Depth-first, with the root before its children and children in order, so get(0) is the first
	 * match in that order.
	 */
	static <T> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	static void closeAll() {
		MainActivity.close_window();
		PopupWindowService.close_window();
	}

	/** Contacts or call log rows in an SQLite table, queried with the app's own selection. */
	public static class PhoneProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override public boolean onCreate() {
			// create(null) gives an in-memory database that lasts only as long as this provider
			// instance.
			db = SQLiteDatabase.create(null);
			// One untyped table holds the column names the app queries for both contacts and the
			// call log; columns an insert leaves out stay null.
			db.execSQL("create table t (display_name, name, number, data1)");
			return true;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The Uri is ignored and the selection passes straight to SQLite, so the app's
			// selection must name these columns.
			return db.query("t", projection, selection, args, null, null, order);
		}
		@Override public Uri insert(Uri uri, ContentValues values) {
			db.insert("t", null, values);
			return uri;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
