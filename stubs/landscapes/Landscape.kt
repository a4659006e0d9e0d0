// Stands in for the landscape scene engine: nothing is drawn; an action that it is asked to run is printed and kept.
package landscapes

import rs.core.event.EventDispatcher
import rs.lib.mp.pixi.SpriteAtlas
import yo.lib.mp.model.landscape.LandscapeInfo

class Landscape(private val info: LandscapeInfo) {
    private val spriteAtlas = SpriteAtlas(64f)
    val onActionsChange = EventDispatcher()
    val ranActions = mutableListOf<String>()

    fun getInfo() = info

    fun requireInfo() = info

    fun getSpriteAtlas() = spriteAtlas

    fun runAction(id: String) {
        println("landscape runs $id")
        ranActions += id
    }
}
