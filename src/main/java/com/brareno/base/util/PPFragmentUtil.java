/*
 * Creates a Fragment through the activity's FragmentManager factory, from a class name given
 * directly or read from an Intent's "content" extra, and attaches an argument Bundle when one is
 * present.
 */
package com.brareno.base.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import com.brareno.base.model.PPArguBundle;

public class PPFragmentUtil {
    private PPFragmentUtil() {

    }

    /**
     * Returns null without using the factory when the intent is null or its "content" extra is
     * null or empty; the "bundle" extra passes through PPArguBundle first.
     */
    public static Fragment instantiate(FragmentActivity fragmentActivity, Intent fromIntent) {
        if (fromIntent == null) {
            return null;
        }

        String targetContent = fromIntent.getStringExtra("content");
        if (TextUtils.isEmpty(targetContent)) {
            return null;
        }

        Bundle bundle = new PPArguBundle(fromIntent.getBundleExtra("bundle")).getBundle();
        return instantiate(fragmentActivity, targetContent, bundle);
    }

    public static Fragment instantiate(FragmentActivity fragmentActivity, String targetContent, Bundle targetBundle) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentFactory fragmentFactory = fragmentManager.getFragmentFactory();

        // targetContent must be a fully qualified Fragment class name that the activity's class
        // loader can load, or the factory throws. A null targetBundle leaves the arguments unset.
        Fragment fragment = fragmentFactory.instantiate(fragmentActivity.getClassLoader(), targetContent);
        if (targetBundle != null) {
            fragment.setArguments(targetBundle);
        }

        return fragment;
    }

}
