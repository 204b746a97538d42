/*
 * Opens the system image picker as soon as the fragment is created, and returns the chosen image's
 * URI string as the "value" extra with RESULT_OK on the host activity, which is then finished. If
 * no app can handle a pick intent, an error dialog is shown instead, and confirming it finishes
 * the activity.
 */
package com.brareno.member.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.brareno.R;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;

/**
 * Media Fragment
 */
public class PPMediaFragment extends Fragment {

    private final PPLogger logger = PPLoggerFactory.getLogger(PPMediaFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!onAlbumActionStart()) {
            PPDialogUtil.makeConfirmDialog(requireContext(), getString(R.string.pp_profile_image_error_gallery), (dialog, which) -> requireActivity().finish());
        }
    }

    private boolean onAlbumActionStart() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The handler check runs on the bare pick intent, before the image data and type are set.
        if (intent.resolveActivity(requireContext().getPackageManager()) == null) {
            return false;
        }

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // The launcher is registered during onCreate and launched at once; every outcome, whether
        // cancelled, failed or successful, ends by finishing the host activity.
        registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                    if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                        try {
                            Uri photoUri = activityResult.getData().getData();
                            // A null URI leaves the activity result unset, so the caller receives
                            // whatever result was set before.
                            if (photoUri != null) {
                                requireActivity().setResult(Activity.RESULT_OK,
                                        new Intent().putExtra("value", photoUri.toString()));
                            }
                        } catch (Exception e) {
                            logger.e("onActivityResult error");
                        }
                        requireActivity().finish();
                    } else {
                        requireActivity().finish();
                    }
                }
        ).launch(intent);
        return true;
    }
}
