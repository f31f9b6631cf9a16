// Stand-in for a camera-library value the app's factory creates; nothing of it is used.
package u

class d0_2
