/*
 * Gives every child the screen's width and lays it out; the screen's own height is left as set.
 */
package screens

import landscapes.ScreenModel
import rs.lib.mp.ui.UiControl

open class Screen(private val model: ScreenModel) : UiControl() {
    fun getModel() = model

    fun invalidateLayout() = invalidate()

    override fun doLayout() {
        for (child in children) {
            child.width = width
            child.validate()
        }
    }
}
