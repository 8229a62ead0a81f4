/*
 * Returns a new JellyBeanLocalVideoFragment, so callers depend only on LocalVideoFragment.
 */
package com.talvono.ica.ui.fragments.video;

public final class LocalVideoFragmentFactory {
    private LocalVideoFragmentFactory() {
    }

    public static LocalVideoFragment createLocalVideoFragment() {
        return new JellyBeanLocalVideoFragment();
    }
}
