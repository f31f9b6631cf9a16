// Stand-in for the camera library's ring-buffer removal callback; CallbackRelay closes the frame itself.
package callbacks

interface DiscardListener
