/*
 * Holds the vertical gap between stacked children, set from a whole number.
 */
package layout

class LayoutConfig {
    var gap = 0f

    fun setGap(value: Int) {
        gap = value.toFloat()
    }
}
