/*
 * A clickable control with a skin child sized to it and an optional icon centred in it. It counts
 * as lit when selected or focused: the skin's alpha becomes 1 instead of 0.5 and the icon is
 * tinted. Its handle fires onClick for release events.
 */
package ui

import rs.core.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.UiEvent
import rs.lib.mp.ui.UiControl

open class RsButton : UiControl() {
    val onClick = Signal<UiEvent>()
    private val skin = DisplayObject()
    private var icon: Sprite? = null
    private var selected = false

    init {
        isInteractive = true
        addChild(skin)
        // Restyles on every focus change, gained or lost, so a subclass's override of
        // updateKeyIconStyle runs then too.
        getFocusSignal().add { _ -> updateKeyIconStyle() }
    }

    fun setSelected(value: Boolean) {
        selected = value
        updateKeyIconStyle()
    }

    fun setStyleName(value: String) {
        skin.name = value
    }

    fun setIcon(value: Sprite) {
        icon = value
        addChild(value)
        updateKeyIconStyle()
        invalidate()
    }

    fun getIcon() = icon

    fun getSkin() = skin

    protected open fun updateKeyIconStyle() {
        val lit = selected || isFocused
        skin.alpha = if (lit) 1f else 0.5f
        icon?.colorTransform = if (lit) floatArrayOf(0.4f, 0.8f, 1f, 1f) else null
    }

    open fun layoutKeyIcon() {}

    override fun doLayout() {
        skin.width = width
        skin.height = height
        icon?.let {
            // Padding cancels out: 4 + (43 - 8 - 25) / 2 = 9, the same as (43 - 25) / 2.
            it.x = padding + (width - 2 * padding - it.width) / 2
            it.y = padding + (height - 2 * padding - it.height) / 2
        }
        layoutKeyIcon()
    }

    override fun handle(e: UiEvent) {
        // Listeners run before the event goes on to the base handling; a press alone never clicks.
        if (e.type == "release") onClick.dispatch(e)
        super.handle(e)
    }
}
