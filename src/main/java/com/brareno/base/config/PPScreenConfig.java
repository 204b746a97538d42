/*
 * Holds the orientations for the general screen and for the csboard and personcert screens.
 * Builder normalizes codes from setters or a string-keyed map, build wraps it, and apply writes
 * only the set values into PPDataCacheManager under fixed keys. The static getters read those
 * entries back, so they reflect what apply last stored rather than the builder's state.
 */
package com.brareno.base.config;

import android.content.pm.ActivityInfo;

import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPScreenConfig implements PPConfigAdapter {
    private final Builder configBuilder;

    /**
     * These keys are shared by the setConfigMap input and the cache entries that apply writes.
     */
    public static final String ORIENTATION = "android_screen_orientation";
    public static final String CSBOARD_ORIENTATION = "android_csboard_orientation";
    public static final String PERSONCERT_ORIENTATION = "android_personcert_orientation";

    PPScreenConfig(Builder configBuilder) {
        this.configBuilder = configBuilder;
    }

    @Override
    public void apply() {
        // An unset field skips its write, leaving any value stored earlier.
        if(configBuilder.mOrientation != null)  PPDataCacheManager.putInt(ORIENTATION, configBuilder.mOrientation);
        if(configBuilder.mCsboardOrientation != null) PPDataCacheManager.putInt(CSBOARD_ORIENTATION, configBuilder.mCsboardOrientation);
        if(configBuilder.mPersonCertOrientation != null)  PPDataCacheManager.putInt(PERSONCERT_ORIENTATION, configBuilder.mPersonCertOrientation);
    }

    /**
     * Returns 0, which is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, when no value was stored; the
     * other two getters share this default.
     */
    public static int getOrientation() {
        return PPDataCacheManager.getInt(ORIENTATION, 0);
    }

    public static int getCsboardOrientation() {
        return PPDataCacheManager.getInt(CSBOARD_ORIENTATION, 0);
    }

    public static int getPersonCertOrientation() {
        return PPDataCacheManager.getInt(PERSONCERT_ORIENTATION, 0);
    }

    // Besides ActivityInfo values, the SDK's shorthand codes 2, 3 and 4 are accepted.
    public static class Builder extends PPConfigBuilder<PPScreenConfig> {
        /**
         * Each field stays null until its setter runs, and apply skips null fields.
         */
        private Integer mOrientation;
        private Integer mCsboardOrientation;
        private Integer mPersonCertOrientation;

        public Builder setOrientation(int orientation) {
            // Landscape (0) and portrait (1) are kept as they are, 2 becomes SENSOR_LANDSCAPE (6),
            // and anything else, including 3 and 4, is stored unchanged.
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else if(2 == orientation || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation)
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            else mOrientation = orientation;
            return this;
        }

        public Builder setCsboardOrientation(int orientation) {
            // Unlike the other two setters, this one also turns 3 into SENSOR_PORTRAIT (7) and 4
            // into FULL_SENSOR (10); for example 4 stores 10 here, while setOrientation(4) stores
            // 4.
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else if(2 == orientation || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation)
                mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            else if(3 == orientation || ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == orientation)
                mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            else if(4 == orientation || ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR == orientation)
                mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            else mCsboardOrientation = orientation;
            return this;
        }

        public Builder setPersonCertOrientation(int orientation) {
            // Same mapping as setOrientation: only 2 is translated, to 6.
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) mPersonCertOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) mPersonCertOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else if(2 == orientation || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation)
                mPersonCertOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            else mPersonCertOrientation = orientation;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configs) {
            if(configs.containsKey(ORIENTATION)){
                Object orientation = configs.get(ORIENTATION);
                // Non-Integer values are skipped, so a Long or String orientation leaves the field
                // as it was.
                if( orientation instanceof Integer) this.setOrientation((Integer) orientation);
            }
            if(configs.containsKey(CSBOARD_ORIENTATION)){
                Object csboardOrientation = configs.get(CSBOARD_ORIENTATION);
                if( csboardOrientation instanceof Integer) this.setCsboardOrientation((Integer) csboardOrientation);
            }
            if(configs.containsKey(PERSONCERT_ORIENTATION)){
                Object personcertOrientation = configs.get(PERSONCERT_ORIENTATION);
                if( personcertOrientation instanceof Integer) this.setPersonCertOrientation((Integer) personcertOrientation);
            }
            return this;
        }

        @Override
        public PPScreenConfig build() {
            // The config keeps a reference to this builder, so setter calls made after build still
            // change what apply writes.
            return new PPScreenConfig(this);
        }
    }
}
