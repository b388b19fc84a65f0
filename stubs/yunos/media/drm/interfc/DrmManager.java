/*
 * Plain stand-in of the device's DRM service; this build plays no DRM streams.
 */
package yunos.media.drm.interfc;

public class DrmManager {

    public String getDeviceId() {
        return "";
    }
}
