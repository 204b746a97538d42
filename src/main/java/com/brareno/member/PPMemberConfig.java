/*
 * Holds one member option, whether profile pictures may come from the camera or gallery, and
 * persists it. The option is set through Builder, either directly or from a config map. apply()
 * writes it into PPDataCacheManager, and enableCameraGalleryProfile() reads it back, giving true
 * when nothing has been stored.
 */
package com.brareno.member;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPMemberConfig implements PPConfigAdapter {

    public static final String ENABLE_CAMERA_GALLERY_PROFILE = "enable_camera_gallery_profile";

    private final Builder configBuilder;

    PPMemberConfig(Builder configBuilder) {
        this.configBuilder = configBuilder;
    }

    @Override
    public void apply() {
        // A null value means the option was never set, so apply leaves any previously stored value
        // untouched.
        if (configBuilder.mEnableCameraGallery != null) {
            PPDataCacheManager.putBoolean(ENABLE_CAMERA_GALLERY_PROFILE, configBuilder.mEnableCameraGallery);
        }
    }

    public static boolean enableCameraGalleryProfile() {
        return PPDataCacheManager.getBoolean(ENABLE_CAMERA_GALLERY_PROFILE, true);
    }

    public static class Builder extends PPConfigBuilder<PPMemberConfig> {

        /**
         * This is a boxed Boolean so that "not set" (null) can be told apart from false.
         */
        private Boolean mEnableCameraGallery;

        public Builder setEnableCameraGalleryProfile(boolean enable) {
            mEnableCameraGallery = enable;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configMap) {
            if (configMap.containsKey(ENABLE_CAMERA_GALLERY_PROFILE)) {
                // The map value must be a non-null Boolean. Another type fails the cast, and null
                // fails when unboxed to the boolean parameter.
                setEnableCameraGalleryProfile((Boolean) configMap.get(ENABLE_CAMERA_GALLERY_PROFILE));
            }
            return this;
        }

        @Override
        public PPMemberConfig build() {
            return new PPMemberConfig(this);
        }
    }
}
