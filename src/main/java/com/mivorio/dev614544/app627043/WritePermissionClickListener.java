/*
 * Handles the buttons of the storage-permission rationale dialog. The positive button asks the
 * system for write access with the gallery's stored request code, so the answer reaches its
 * onRequestPermissionsResult; other buttons do nothing.
 */
package com.mivorio.dev614544.app627043;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class WritePermissionClickListener implements DialogInterface.OnClickListener {
    final Gallery93809 owner;

    WritePermissionClickListener(Gallery93809 activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(owner, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, owner.permissionRequestCode);
                break;
        }
    }
}
