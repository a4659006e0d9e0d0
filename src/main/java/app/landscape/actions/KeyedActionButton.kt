/*
 * Extends RsButton with a key badge in the bottom-right corner, shown while showKey is true; the
 * badge takes the icon's color transform and the skin's alpha.
 */
package app.landscape.actions

import rs.lib.mp.pixi.Sprite
import ui.RsButton

class KeyedActionButton : RsButton() {
    private lateinit var keyIcon: Sprite
    var showKey: Boolean = false
        set(value) {
            if(field == value) return
            field = value
            invalidate()
        }

    protected override fun updateKeyIconStyle() {
        super.updateKeyIconStyle()
        if (isOnStage && this::keyIcon.isInitialized) {
            keyIcon.colorTransform = checkNotNull(this.getIcon()).colorTransform
            keyIcon.alpha = checkNotNull(this.getSkin()).alpha
        }
    }

    override fun doStageAdded() {
        // The key sprite is created and added each time the button joins a stage, before
        // super.doStageAdded() is called.
        keyIcon = requireStage().getUiAtlas().createSprite("key")
        addChild(keyIcon)
        super.doStageAdded()
    }

    override fun layoutKeyIcon() {
        super.layoutKeyIcon()
        if (!isOnStage) return
        keyIcon.visible = this.showKey
        val margin = requireStage().getUiMetrics().getMargin()
        // The badge is inset from the bottom-right by two margins, e.g. width 80, margin 4 and an
        // icon width of 16 give x = 80 - 8 - 16 = 56.
        keyIcon.x = this.width - 2*margin - keyIcon.width
        keyIcon.y = this.height - 2*margin - keyIcon.height
    }
}
