/*
 * Base control adding lazy layout, focus and hit testing to DisplayObject. Changing width, height,
 * padding or content marks it invalid, and validate then runs doLayout once before DisplayObject's
 * own validate. The stage holds one focused control. isFocused moves focus and tells the old and
 * new holders through their focus signals. isActive asks whether the holder is this control or
 * lies inside it. doInit runs on the first stageAdd only, while every stageAdd invalidates.
 */
package rs.lib.mp.ui

import rs.core.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.UiEvent
import threads.Threads

open class UiControl : DisplayObject() {
    private var invalid = true
    private var initialized = false
    private var focusable = false
    private var customHitArea = false
    private var content: DisplayObject? = null
    private val focusSignal = Signal<Boolean>()
    protected var padding = 0f
        private set
    var isBeingDisposed = false
        private set
    var isInteractive = false
    open var panelName = ""
    val threadController get() = Threads.getController()

    override var width: Float
        get() = super.width
        set(value) {
            if (super.width != value) invalidate()
            super.width = value
        }

    override var height: Float
        get() = super.height
        set(value) {
            if (super.height != value) invalidate()
            super.height = value
        }

    open var isVisible: Boolean
        get() = visible
        set(value) {
            visible = value
        }

    var isFocused: Boolean
        get() = stage?.focused === this
        set(value) {
            val s = stage ?: return
            // Ignored when off stage, when nothing would change, or when asked to focus a control
            // that was not made focusable.
            if (value == isFocused || value && !focusable) return
            val last = s.focused
            s.focused = if (value) this else null
            // The previous holder hears false before this one hears true; losing focus sends only
            // this control's false.
            if (value) last?.focusSignal?.dispatch(false)
            focusSignal.dispatch(value)
        }

    open var isActive: Boolean
        get() = generateSequence(stage?.focused as DisplayObject?) { it.parent }.any { it === this }
        set(value) {
            // False unfocuses whichever descendant holds focus and does nothing when focus is
            // elsewhere; true focuses this control itself.
            if (value) isFocused = true else if (isActive) stage?.focused?.isFocused = false
        }

    fun invalidate() {
        invalid = true
    }

    override fun validate() {
        if (invalid) {
            doLayout()
            // Cleared after doLayout, so size changes doLayout makes to this control, like the
            // height taken from content, do not call for another layout.
            invalid = false
        }
        super.validate()
    }

    protected open fun doLayout() {
        val c = content ?: return
        c.width = width
        c.validate()
        height = c.height
    }

    protected open fun doInit() {}

    protected open fun doDispose() {}

    fun dispose() {
        isBeingDisposed = true
        doDispose()
    }

    override fun stageAdd(s: Stage) {
        if (!initialized) {
            initialized = true
            doInit()
        }
        invalidate()
        super.stageAdd(s)
    }

    /**
     * JvmName keeps these functions apart from the JVM setters that the width, height and
     * isInteractive properties already generate under the same names.
     */
    @JvmName("setWidthValue")
    fun setWidth(value: Float) {
        width = value
    }

    @JvmName("setHeightValue")
    fun setHeight(value: Float) {
        height = value
    }

    fun setPadding(value: Float) {
        padding = value
        invalidate()
    }

    @JvmName("setInteractiveValue")
    fun setInteractive(value: Boolean) {
        isInteractive = value
    }

    fun setFocusable(value: Boolean) {
        focusable = value
    }

    fun getFocusSignal() = focusSignal

    fun setApplyCustomHitArea(value: Boolean) {
        customHitArea = value
    }

    fun setContent(c: DisplayObject) {
        content = c
        addChild(c)
        invalidate()
    }

    open fun canHandleEvent(e: UiEvent) = true

    override fun findTarget(e: UiEvent, px: Float, py: Float): DisplayObject? {
        if (!isVisible) return null
        if (canHandleEvent(e)) super.findTarget(e, px, py)?.let { return it }
        // Children are tried first unless canHandleEvent refuses. The control itself is hit only
        // when it is interactive, has no custom hit area, and the point lies in [0, width) by [0,
        // height), so x equal to width misses.
        return takeIf { isInteractive && !customHitArea && px >= 0 && py >= 0 && px < width && py < height }
    }
}
