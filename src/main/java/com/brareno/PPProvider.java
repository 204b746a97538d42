package com.brareno;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.device.util.PPDeviceUtil;

/**
 * Shares this app's device UUID with the other PP apps on the device: content://<authority>/uuid
 * answers one row whose first column is the UUID, once this app has one.
 */
public class PPProvider extends ContentProvider {

    private static final String PATH_UUID = "/uuid";

    @Override
    public boolean onCreate() {
        PPDataCacheManager.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!PATH_UUID.equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"uuid"});
        String uuid = PPDataCacheManager.getString(PPDeviceUtil.KEY_DEVICE_UUID, null);
        if (uuid != null) {
            cursor.addRow(new Object[] {uuid});
        }
        return cursor;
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
