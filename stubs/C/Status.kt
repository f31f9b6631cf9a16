// Stand-in for camera-pipe's camera status events: available, priorities changed, unavailable.
package C

sealed class p_2

data class l_2(val cameraId: String) : p_2()

object m_2 : p_2()

data class n_2(val cameraId: String) : p_2()
