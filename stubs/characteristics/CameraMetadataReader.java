// Stand-in for the camera library's metadata reader over a camera's CameraCharacteristics.
package characteristics;

import android.hardware.camera2.CameraCharacteristics;

import metadata.CameraMetadataSource;

public final class CameraMetadataReader implements CameraMetadataSource {
    private final CameraCharacteristics characteristics;

    public CameraMetadataReader(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
