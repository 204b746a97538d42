/*
 * An empty AppGlideModule subclass, so Glide keeps its default configuration.
 */
package com.brareno.base.util;

import com.bumptech.glide.module.AppGlideModule;

public class PPGlideModule extends AppGlideModule {

}
