/*
 * A scrollable list whose items live in an inner content control that the ScrollLayout moves.
 * Every event it handles goes to the layout's drag first, and expanding it means activating it.
 */
package ui

import rs.lib.mp.pixi.UiEvent
import rs.lib.mp.ui.UiControl

open class ScrollContainer : UiControl() {
    private val content = UiControl()
    private val layout = ScrollLayout(this)

    init {
        addChild(content)
    }

    fun getContent() = content

    fun getItemCount() = content.children.size

    fun getLayout() = layout

    open var isExpanded: Boolean
        get() = isActive
        set(value) {
            isActive = value
        }

    @JvmName("setExpandedValue")
    fun setExpanded(value: Boolean) {
        isExpanded = value
    }

    fun invalidateLayout() = invalidate()

    open fun layoutButtons() {}

    fun selectButton(index: Int) {
        val button = content.children[index] as RsButton
        button.isFocused = true
        // Clicks straight through onClick at the button's own position, bypassing hit testing and
        // the drag state; focus is taken only if the button is focusable. A bad index or a child
        // that is not an RsButton throws.
        button.onClick.dispatch(UiEvent("release", button.x, button.y))
    }

    override fun doLayout() {
        layoutButtons()
        // Reapplies the position so it is clamped to the sizes layoutButtons just set and the
        // content is placed for the current direction.
        layout.setScrollPosition(layout.getScrollPosition())
    }

    override fun handle(e: UiEvent) {
        layout.drag(e)
        super.handle(e)
    }
}
