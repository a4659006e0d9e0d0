// Stands in for the renderer: a display tree with no drawing; the host feeds pointer input to the Stage.
package rs.lib.mp.pixi

import rs.lib.mp.ui.UiControl

open class DisplayObject {
    var name: String? = null
    var x = 0f
    var y = 0f
    open var width = 0f
    open var height = 0f
    @set:JvmName("setShown")
    var visible = true
    var alpha = 1f
    var colorTransform: FloatArray? = null
    var parent: DisplayObject? = null
        private set
    var stage: Stage? = this as? Stage
        private set
    val isOnStage get() = stage != null
    val children = mutableListOf<DisplayObject>()

    fun requireStage() = checkNotNull(stage)

    fun addChild(child: DisplayObject) {
        children += child
        child.parent = this
        stage?.let { child.stageAdd(it) }
    }

    fun removeChildren() {
        for (child in children) {
            child.stageRemove()
            child.parent = null
        }
        children.clear()
    }

    internal open fun stageAdd(s: Stage) {
        if (stage != null) return
        stage = s
        doStageAdded()
        children.toList().forEach { it.stageAdd(s) }
    }

    private fun stageRemove() {
        if (stage == null) return
        children.forEach { it.stageRemove() }
        doStageRemoved()
        stage = null
    }

    protected open fun doStageAdded() {}

    protected open fun doStageRemoved() {}

    open fun validate() {
        children.toList().forEach { it.validate() }
    }

    internal open fun findTarget(e: UiEvent, px: Float, py: Float): DisplayObject? {
        if (!visible) return null
        for (child in children.asReversed()) child.findTarget(e, px - child.x, py - child.y)?.let { return it }
        return null
    }

    // The target takes the event first, then each of its parents.
    internal open fun handle(e: UiEvent) {
        parent?.handle(e)
    }
}

class Sprite(private val size: Float) : DisplayObject() {
    private var scale = 1f

    init {
        setScale(1f)
    }

    fun setScale(value: Float) {
        scale = value
        width = size * value
        height = size * value
    }

    fun getScale() = scale
}

class SpriteAtlas(private val size: Float) {
    fun createSprite(name: String) = Sprite(size).also { it.name = name }
}

class UiEvent(val type: String, val x: Float, val y: Float)

class UiMetrics(private val margin: Float) {
    fun getMargin() = margin
}

class UiManager(private val scale: Float) {
    fun getScale() = scale
}

class Stage(uiScale: Float = 1f, margin: Float = 4f) : DisplayObject() {
    private val uiAtlas = SpriteAtlas(16f)
    private val uiMetrics = UiMetrics(margin)
    private val uiManager = UiManager(uiScale)
    var focused: UiControl? = null

    fun getUiAtlas() = uiAtlas

    fun getUiMetrics() = uiMetrics

    fun getUiManager() = uiManager

    // Host input: type "press", "move" or "release" at stage coordinates.
    fun dispatch(e: UiEvent) {
        findTarget(e, e.x, e.y)?.handle(e)
    }
}
