/*
 * Test fixtures for the actions panel. By default a landscape's main category holds "a" and the
 * paid "paid", beside an "other" category with c and d. Host assembles stage, model, screen and
 * panel and frames once unless told not to. tap frames after the release, so tasks the panel
 * posts, such as dialog answers, run before assertions. reset restores every global the tests
 * change.
 */
package app.landscape.actions

import analytics.Analytics
import device.DeviceType
import i18n.Localization
import landscapes.Landscape
import landscapes.ScreenModel
import rs.core.MpLogger
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.UiEvent
import screens.Screen
import screens.WindowScreen
import threads.Threads
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

/**
 * Any id starting with "paid" is paid, e.g. "paid" and "paid2".
 */
fun actions(vararg ids: String) = ids.map { LandscapeAction(it, isPaid = it.startsWith("paid")) }

fun landscape(
    saved: Map<String, String> = emptyMap(),
    main: List<LandscapeAction> = actions("a", "paid"),
    more: List<LandscapeActionCategory> = emptyList(),
) = Landscape(
    LandscapeInfo(LandscapeManifest(LandscapeActions(listOf(
        LandscapeActionCategory("main", "home", main),
        LandscapeActionCategory("other", "star", actions("c", "d")),
    ) + more)), saved)
)

// Plays the host app as the example does: stage, screen model, screen, panel, frames.
class Host(val landscape: Landscape = landscape(), width: Float = 360f, window: Boolean = true, frames: Boolean = true) {
    val stage = Stage()
    val model = ScreenModel(landscape)
    val screen = if (window) WindowScreen(model) else Screen(model)
    val panel = LandscapeActionsPanel(screen)
    // Relies on the panel's first child holding the category bar at index 0 and the action row at
    // index 1; any other tree fails the cast.
    val categoryBar get() = panel.children[0].children[0] as CategoryButtonsContainer
    val row get() = panel.children[0].children[1] as ActionButtonsContainer

    init {
        screen.setWidth(width)
        screen.addChild(panel)
        stage.addChild(screen)
        // frames = false skips the first frame, so a test can observe the panel before it.
        if (frames) frame()
    }

    fun frame() {
        Threads.getController().runTasks()
        stage.validate()
    }

    fun categories() = categoryBar.getContent().children.map { it as KeyedActionButton }

    fun buttons() = row.getContent().children.map { it as KeyedActionButton }

    fun button(name: String) = buttons().first { it.name == name }

    fun send(type: String, o: DisplayObject, dx: Float = 0f) {
        var x = o.width / 2 + dx
        var y = o.height / 2
        // The sequence starts at o itself, so its own offset is added along with its ancestors':
        // centre 21.5 of a 43-wide button at x 8 in a row at x 20 gives 49.5.
        generateSequence(o) { it.parent }.forEach { x += it.x; y += it.y }
        stage.dispatch(UiEvent(type, x, y))
    }

    fun tap(o: DisplayObject) {
        send("press", o)
        send("release", o)
        frame()
    }

    companion object {
        fun reset() {
            // Drained first, so an answer posted in one test cannot run in the next.
            Threads.getController().runTasks()
            Analytics.events.clear()
            DeviceType.tv = false
            DeviceType.paidContentUnlocked = false
            MpLogger.rd = false
            Localization.isRtl = false
            YoModel.licenseManager.isFree = true
        }
    }
}
