/*
 * Hands out the remote video screen; each call returns a new JellyBeanRemoteVideoFragment, so the
 * pre-Jelly Bean variant is not chosen here.
 */
package com.talvono.ica.ui.fragments.video;

public final class RemoteVideoFragmentFactory {

    private RemoteVideoFragmentFactory() {
        // private construction
    }

    public static RemoteVideoFragment createRemoteVideoFragment() {
        return new JellyBeanRemoteVideoFragment();
    }
}
