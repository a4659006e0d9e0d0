/*
 * Builds a landscape with a main category (lights, paid rain) and a birds category (crow,
 * unavailable owl, paid eagle), puts the actions panel on a 360-wide window screen, then drives it
 * by hand and prints each button's place and key. A frame runs the queued tasks and then validates
 * layout. A tap is a press and a release at a button's centre in stage coordinates, followed by a
 * frame, so answers posted in the meantime, such as the dialog's, are handled.
 */
package example

import analytics.Analytics
import app.landscape.actions.KeyedActionButton
import app.landscape.actions.LandscapeActionsPanel
import landscapes.Landscape
import landscapes.ScreenModel
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.UiEvent
import screens.WindowScreen
import threads.Threads
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

// Plays the host app: one screen with the panel, frames run by hand, taps given as pointer input.
fun main() {
    val main = LandscapeActionCategory("main", "home", listOf(LandscapeAction("lights"), LandscapeAction("rain", isPaid = true)))
    val birds = listOf(LandscapeAction("crow"), LandscapeAction("owl", isAvailable = false), LandscapeAction("eagle", isPaid = true))
    val actions = LandscapeActions(listOf(main, LandscapeActionCategory("birds", "bird", birds)))
    val landscape = Landscape(LandscapeInfo(LandscapeManifest(actions)))
    val stage = Stage()
    val screen = WindowScreen(ScreenModel(landscape))
    screen.setWidth(360f)
    screen.addChild(LandscapeActionsPanel(screen))
    stage.addChild(screen)
    frame(stage)
    printButtons(stage)
    tap(stage, find(stage, "bird"))
    printButtons(stage)
    tap(stage, find(stage, "eagle"))
    // single() throws unless exactly one dialog was opened, so this also checks that tapping the
    // paid eagle asked for one.
    val dialog = screen.getController().getDialogController().opened.single()
    println("dialog: ${dialog.message} ${dialog.given["timeText"]}; eagle key shown: ${find(stage, "eagle").showKey}")
    tap(stage, find(stage, "crow"))
    println("landscape ran ${landscape.ranActions}; analytics logged ${Analytics.events}")
}

fun frame(stage: Stage) {
    // Tasks run before layout, so state they change is laid out in the same frame.
    Threads.getController().runTasks()
    stage.validate()
}

/**
 * Sums the offsets of the object and all its ancestors: x 8 in a row at x 20 on a screen at x 0
 * gives 28.
 */
fun stageX(o: DisplayObject): Float = o.x + (o.parent?.let { stageX(it) } ?: 0f)

fun stageY(o: DisplayObject): Float = o.y + (o.parent?.let { stageY(it) } ?: 0f)

fun find(o: DisplayObject, name: String) = buttons(o).first { it.name == name }

/**
 * Searches depth-first in child order and never looks inside a KeyedActionButton; find throws
 * NoSuchElementException when no name matches.
 */
fun buttons(o: DisplayObject): List<KeyedActionButton> = o.children.flatMap { if (it is KeyedActionButton) listOf(it) else buttons(it) }

fun printButtons(stage: Stage) {
    for (b in buttons(stage)) println("${b.name} x=${stageX(b)} y=${stageY(b)} width=${b.width} key=${b.showKey}")
}

fun tap(stage: Stage, o: DisplayObject) {
    val x = stageX(o) + o.width / 2
    val y = stageY(o) + o.height / 2
    println("tap ${o.name}")
    stage.dispatch(UiEvent("press", x, y))
    stage.dispatch(UiEvent("release", x, y))
    frame(stage)
}
