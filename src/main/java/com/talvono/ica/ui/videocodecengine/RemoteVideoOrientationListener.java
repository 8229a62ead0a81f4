/*
 * Single-method callback interface that is handed an int camera rotation.
 */
package com.talvono.ica.ui.videocodecengine;

public interface RemoteVideoOrientationListener {
  public void onRemoteVideoOrientationChanged(int cameraRotation);
}
