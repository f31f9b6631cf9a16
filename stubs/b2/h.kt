// Stand-in for the camera-library owner passed to CameraConfigFactory(h); nothing of it is used.
package b2

class h
