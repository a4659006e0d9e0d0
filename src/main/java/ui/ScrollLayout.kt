/*
 * Keeps a scroll position along one axis and moves the container's content to show it. The
 * position is clamped between 0 and the length of itemsPerRow slots minus the viewport, so the
 * sizes must be set before a position is applied. While enabled, drag turns press and move
 * sequences that pass 5 pixels into scrolling.
 */
package ui

import i18n.Localization
import kotlin.math.abs
import rs.lib.mp.pixi.UiEvent

// Scrolls the content over itemsPerRow slots of itemSize plus gap; position 0 shows the first slot.
class ScrollLayout(private val container: ScrollContainer) {
    private var name = ""
    private var horizontal = true
    private var itemsPerRow = 0
    private var itemSize = 0f
    private var itemGap = 0f
    private var viewportWidth = 0f
    private var position = 0f
    private var pressed: UiEvent? = null
    private var pressPosition = 0f
    private var dragging = false
    var enabled = false
    var visibleItemCount = 0

    fun setName(value: String) {
        name = value
    }

    fun setHorizontal(value: Boolean) {
        horizontal = value
    }

    fun setVertical(value: Boolean) {
        horizontal = !value
    }

    fun setItemsPerRow(value: Int) {
        itemsPerRow = value
    }

    fun setItemSize(value: Float) {
        itemSize = value
    }

    fun setItemGap(value: Float) {
        itemGap = value
    }

    fun setViewportWidth(value: Float) {
        viewportWidth = value
    }

    fun getScrollPosition() = position

    fun getMinScrollPosition() = 0f

    /**
     * With itemsPerRow 7, itemSize 43, gap 4 and viewport 296: 7 × 47 − 4 − 296 = 29; content that
     * fits gives 0.
     */
    private fun getMaxScrollPosition() = maxOf(0f, itemsPerRow * (itemSize + itemGap) - itemGap - viewportWidth)

    fun setScrollPosition(value: Float) {
        position = value.coerceIn(getMinScrollPosition(), getMaxScrollPosition())
        // In RTL the content's origin is the container's right edge and its slots run leftward.
        val content = container.getContent()
        if (!horizontal) content.y = -position
        else content.x = if (Localization.isRtl) container.width + position else -position
    }

    fun scrollToItem(index: Int) {
        val start = index * (itemSize + itemGap)
        // With those sizes, item 6 spans 282 to 325, past 296, so the position becomes 29. Item 0
        // then starts before 29 and brings it back to 0. A slot already in view changes nothing.
        if (start < position) setScrollPosition(start)
        else if (start + itemSize > position + viewportWidth) setScrollPosition(start + itemSize - viewportWidth)
    }

    fun isDragging() = dragging

    internal fun drag(e: UiEvent) {
        val press = pressed
        // Measured from the stored press; only move uses it.
        val delta = if (press == null) 0f else if (horizontal) e.x - press.x else e.y - press.y
        when (e.type) {
            "press" -> {
                pressed = e
                pressPosition = position
                // A drag released off the row never ended; a new press starts none.
                dragging = false
            }
            "move" -> if (press != null && enabled && (dragging || abs(delta) > 5f)) {
                // Starts once a move is more than 5 pixels from the press, then follows every
                // move, even back inside that distance.
                dragging = true
                // Moving 20 left gives delta −20 and position 0 + 20 = 20; in RTL the sign flips,
                // and −20 clamps to 0.
                setScrollPosition(pressPosition - if (horizontal && Localization.isRtl) -delta else delta)
            }
            else -> {
                // Release and any other event type end the gesture.
                pressed = null
                dragging = false
            }
        }
    }
}
