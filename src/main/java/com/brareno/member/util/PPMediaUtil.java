package com.brareno.member.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.brareno.PPTransActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.model.FileInfo;
import com.brareno.member.fragment.PPMediaFragment;

/**
 * Picking an image from the gallery and reading what was picked.
 */
public final class PPMediaUtil {

    private PPMediaUtil() {
    }

    /**
     * Opens the gallery; the callback gets the picked image's uri as a string.
     */
    public static void openMediaChooser(Activity activity, PPCallback<Object> callback) {
        Intent intent = new Intent(activity, PPTransActivity.class);
        intent.putExtra("content", PPMediaFragment.class.getName());
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(callback));
    }

    /**
     * The display name and size of the content at the uri.
     */
    public static FileInfo getMediaFileInfoFromUri(Activity activity, Uri uri) {
        String filename = uri.getLastPathSegment();
        long size = 0;
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    filename = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }
        return new FileInfo(filename, size);
    }
}
