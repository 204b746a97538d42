package com.fendabex.adiscope.core.view;

/**
 * A row whose image is loaded in the background. The generation changes when the row is reused,
 * so an image that arrives for an older generation is dropped.
 */
public class ImageRequestInfo {
    public int generation;
}
