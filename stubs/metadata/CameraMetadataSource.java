// Stand-in for the camera library's camera-metadata interface.
package metadata;

public interface CameraMetadataSource {
}
