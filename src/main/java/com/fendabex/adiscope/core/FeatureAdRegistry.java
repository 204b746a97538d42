package com.fendabex.adiscope.core;

/**
 * The object CoreController.getFeatureAd hands out, one per process. Nothing in the SDK calls a
 * member of it.
 */
public class FeatureAdRegistry {
}
