/*
 * Marks the app's Glide module so Glide's annotation processor generates the app-wide Glide API
 * with default options.
 */
package com.talvono.shared.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class D2AppGlideModule extends AppGlideModule {
    // Leave empty
}
