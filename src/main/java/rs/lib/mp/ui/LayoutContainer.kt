/*
 * Stacks children top to bottom, each set to the container's width and laid out before it is
 * placed.
 */
package rs.lib.mp.ui

import layout.LayoutConfig

class LayoutContainer(private val config: LayoutConfig) : UiControl() {
    override fun doLayout() {
        var y = 0f
        for (child in children) {
            child.width = width
            child.validate()
            child.y = y
            y += child.height + config.gap
        }
        // Two 43-high children with gap 4 sit at 0 and 47 and give 90; with no children the height
        // is 0.
        height = maxOf(0f, y - config.gap)
    }
}
