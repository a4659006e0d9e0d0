/*
 * Stores an integer window mode, 0 at first; setting it notifies no one.
 */
package window

class WindowController {
    private var mode = 0

    fun getMode() = mode

    fun setMode(value: Int) {
        mode = value
    }
}
