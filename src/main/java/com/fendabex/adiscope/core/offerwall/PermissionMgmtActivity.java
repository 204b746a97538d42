/*
 * Transient activity that asks the user for runtime permissions and reports back by broadcast.
 * onCreate reads permission names from the "Permission" extra and requests only those not yet
 * granted. After the request is answered, or at once when nothing is missing, it broadcasts the
 * "BUNDLE_UNIT_ID" extra under an action named after OfferwallAdImpl, then closes. Both entry
 * points finish without doing anything when CoreController reports no activity.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.offerwallimpl.OfferwallAdImpl;

import java.util.ArrayList;

public class PermissionMgmtActivity extends Activity {

    ArrayList permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!CoreController.getInstance().hasActivity()) {
            finish();
            return;
        }

        permissions = getIntent().getStringArrayListExtra("Permission");
        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (!CoreController.getInstance().hasActivity()) {
            finish();
            return;
        }

        // The broadcast goes out whatever the user chose, because grantResults is not inspected;
        // receivers must check the permissions again themselves.
        String unitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");
        sendUnitIdBroadcast(unitId);
        finish();
    }

    void requestMissingPermissions() {
        ArrayList<String> missingPermissions = new ArrayList<>();

        // Example: with extras ["A", "B"] where only A is already granted, result becomes ["B"],
        // and only B is requested.
        for (String permission : (ArrayList<String>) permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        String[] result = new String[missingPermissions.size()];
        for (int i = 0; i < missingPermissions.size(); i++) {
            result[i] = missingPermissions.get(i);
        }

        // When nothing is missing no dialog is shown, so onRequestPermissionsResult is not called
        // and the broadcast is sent here instead.
        if (result.length != 0) {
            // Request code 0 is never read back, because onRequestPermissionsResult ignores
            // requestCode.
            requestPermissions(result, 0);
        } else {
            sendUnitIdBroadcast(getIntent().getStringExtra("BUNDLE_UNIT_ID"));
            finish();
        }

    }

    void sendUnitIdBroadcast(String unitId) {
        final Intent unitIdBroadcastIntent = new Intent(OfferwallAdImpl.class.getName());
        unitIdBroadcastIntent.putExtra("BUNDLE_UNIT_ID", unitId);
        // The receiver is not exported, so the broadcast names this app's package.
        unitIdBroadcastIntent.setPackage(getPackageName());
        sendBroadcast(unitIdBroadcastIntent);
    }
}
