// Stand-in for the camera library's Consumer<T>.
package o0

fun interface a_2<T> {
    fun accept(value: T)
}
