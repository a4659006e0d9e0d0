/*
 * Behaviour tests for the actions panel, driven through Host. They cover what the category bar and
 * action row show, and what taps and index selection run and log. They also cover when the key
 * marks a locked paid action and how a rewarded-video answer unlocks it. The rest check grid
 * scrolling, landscape switches, window state, focus, dragging, and the end of updates once the
 * panel is off the stage or disposed.
 */
package app.landscape.actions

import analytics.Analytics
import device.DeviceType
import i18n.Localization
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import landscapes.Landscape
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import rs.core.MpLogger
import rs.lib.mp.pixi.UiEvent
import screens.WindowScreen
import time.Clock
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

class LandscapeActionsPanelTest {
    @BeforeEach
    fun reset() = Host.reset()

    /**
     * Counts lit buttons: RsButton gives alpha 1 to selected or focused buttons and 0.5 to the
     * rest.
     */
    private fun selected(buttons: List<KeyedActionButton>) = buttons.filter { it.getSkin().alpha == 1f }.map { it.name }

    /**
     * Only for hosts built with a window screen; a plain Screen fails the cast.
     */
    private val Host.dialogs get() = (screen as WindowScreen).getController().getDialogController()

    @Test
    fun showsCategoriesAndAvailableActions() {
        // One ordinary action, one development-only and one unavailable, so both filters are seen
        // at once.
        val main = actions("a") + LandscapeAction("dev", isDevelopment = true) + LandscapeAction("gone", isAvailable = false)
        val host = Host(landscape(main = main))
        assertEquals(listOf("home", "star"), host.categories().map { it.name })
        // Category buttons are named by icon name; "home" is lit because the default category is
        // "main".
        assertEquals(listOf("home"), selected(host.categories()))
        assertEquals(listOf("a"), host.buttons().map { it.name })
        assertEquals(43f, host.button("a").width)
        // With rd and TV mode both on, the development action shows while the unavailable one
        // still doesn't, and buttons grow from 43 to 68.
        MpLogger.rd = true
        DeviceType.tv = true
        val tv = Host(landscape(main = main))
        assertEquals(listOf("a", "dev"), tv.buttons().map { it.name })
        assertEquals(68f, tv.button("a").width)
    }

    @Test
    fun tappingACategoryShowsItsActionsAndStoresIt() {
        val host = Host()
        host.tap(host.categories()[1])
        assertEquals(listOf("star"), selected(host.categories()))
        assertEquals(listOf("c", "d"), host.buttons().map { it.name })
        // getString reads only applied values, so this also shows the choice was committed.
        assertEquals("other", host.landscape.requireInfo().getString("categoryId", ""))
    }

    @Test
    fun tappingOrSelectingAnActionRunsAndLogsIt() {
        val host = Host()
        host.tap(host.button("a"))
        host.tap(host.categories()[1])
        // Index 1 of the "other" row is d. Run ids join category and action with a slash, and the
        // same id is logged as land_action.
        host.panel.selectActionButton(1)
        assertEquals(listOf("main/a", "other/d"), host.landscape.ranActions)
        assertEquals(listOf("land_action" to mapOf("id" to "main/a"), "land_action" to mapOf("id" to "other/d")), Analytics.events)
    }

    @Test
    fun keyShowsOnlyOnLockedPaidActions() {
        // One hour in milliseconds; an unlock 11 hours old still holds and one 13 hours old has
        // lapsed.
        val hour = 60 * 60 * 1000L
        val key = LandscapeAction("paid").unlockedTimestampKey
        assertTrue(Host().button("paid").showKey)
        assertFalse(Host().button("a").showKey)
        assertFalse(Host(landscape(mapOf(key to "${Clock.now() - 11 * hour}"))).button("paid").showKey)
        assertTrue(Host(landscape(mapOf(key to "${Clock.now() - 13 * hour}"))).button("paid").showKey)
        DeviceType.paidContentUnlocked = true
        assertFalse(Host().button("paid").showKey)
        DeviceType.paidContentUnlocked = false
        YoModel.licenseManager.isFree = false
        assertFalse(Host().button("paid").showKey)
    }

    @Test
    fun lockedActionOpensTheAdAndOnlyARewardUnlocksIt() {
        val host = Host()
        // Answers 2, 5 and 6 each leave the action locked; tap frames, so the posted answer is
        // handled before the check.
        for (id in listOf(2, 5, 6)) {
            host.dialogs.resultId = id
            host.tap(host.button("paid"))
            assertTrue(host.button("paid").showKey)
        }
        assertTrue(host.landscape.ranActions.isEmpty())
        val dialog = host.dialogs.opened.last()
        assertEquals("The button is a part of Full Version.", dialog.message)
        assertEquals("12 hours", dialog.given["timeText"])
        // Only answer 1 rewards: it stores the unlock time, hides the key and runs the action.
        host.dialogs.resultId = 1
        host.tap(host.button("paid"))
        assertFalse(host.button("paid").showKey)
        assertTrue(host.landscape.requireInfo().getTimestamp("unlocked_paid") > 0)
        assertEquals(listOf("main/paid"), host.landscape.ranActions)
    }

    @Test
    fun lockedActionOnAPlainScreenRunsWithoutTheAd() {
        // A plain Screen has no dialog controller, and the paid action simply runs.
        val host = Host(window = false)
        host.tap(host.button("paid"))
        assertEquals(listOf("main/paid"), host.landscape.ranActions)
    }

    @Test
    fun gridKeepsToItsLinesAndScrollsAFocusedSlotIntoView() {
        val many = actions(*Array(13) { "x$it" })
        // Thirteen actions at width 300 are expected on two lines within an 86-high row, while the
        // category bar keeps one 43-high line.
        val host = Host(landscape(main = many), width = 300f)
        val row = host.row
        assertEquals(86f, row.height)
        assertTrue(host.buttons().all { it.y + it.width <= row.height })
        assertTrue(host.categories().all { it.y == 0f } && host.categoryBar.height == 43f)
        val layout = row.getLayout()
        // The seventh button's place on the row, x minus the scroll position, must fall between 4
        // and 296 − 43.
        host.buttons()[6].isFocused = true
        val slot = host.buttons()[6].x - layout.getScrollPosition()
        assertTrue(layout.getScrollPosition() > 0 && slot >= 4f && slot + 43f <= 296f)
        val ltr = host.buttons().map { it.x }
        Localization.isRtl = true
        row.invalidateLayout()
        host.frame()
        // In RTL each slot mirrors about the content origin: x becomes −x − 43, so 47 turns into
        // −90.
        assertEquals(ltr.map { -it - 43f }, host.buttons().map { it.x })
    }

    @Test
    fun switchRestoresTheStoredCategoryAndFollowsTheNewLandscape() {
        val host = Host()
        val old = host.landscape
        // The stored "third" wins over the default "main", and the switch applies without a frame.
        val next = landscape(mapOf("categoryId" to "third"), more = listOf(LandscapeActionCategory("third", "tri", actions("t1", "t2"))))
        host.model.setLandscape(next)
        assertEquals("third", host.panel.categoryId)
        assertEquals(listOf("home", "star", "tri"), host.categories().map { it.name })
        assertEquals(listOf("tri"), selected(host.categories()))
        assertEquals(listOf("t1", "t2"), host.buttons().map { it.name })
        next.requireInfo().manifest.requireActions.categories[2].actions[0].isAvailable = false
        // The old landscape's change is ignored; the new landscape's change removes the now
        // unavailable t1.
        old.onActionsChange.dispatch(null)
        assertEquals(listOf("t1", "t2"), host.buttons().map { it.name })
        next.onActionsChange.dispatch(null)
        assertEquals(listOf("t2"), host.buttons().map { it.name })
        host.model.setLandscape(landscape())
        assertEquals("main", host.panel.categoryId)
        assertEquals(listOf("a", "paid"), host.buttons().map { it.name })
        // An empty manifest still sets its default id "none" and shows no category buttons.
        host.model.setLandscape(Landscape(LandscapeInfo(LandscapeManifest(LandscapeActions(emptyList(), "none")))))
        assertEquals("none", host.panel.categoryId)
        assertEquals(emptyList(), host.categories())
    }

    @Test
    fun visibilityFollowsTheFirstUpdateTheWindowAndOptions() {
        // Without a frame the panel stays hidden after a switch, until the queued tasks run.
        val host = Host(frames = false)
        host.model.setLandscape(landscape())
        assertFalse(host.panel.isVisible)
        host.frame()
        assertTrue(host.panel.isVisible)
        val screen = host.screen as WindowScreen
        // The setters notify no one, so each change is followed by an options change and a frame;
        // state 1 or mode 2 hides the panel.
        screen.setState(1)
        YoModel.options.onChange.dispatch(null)
        host.frame()
        assertFalse(host.panel.isVisible)
        screen.setState(0)
        screen.getWindowController().setMode(2)
        YoModel.options.onChange.dispatch(null)
        host.frame()
        assertFalse(host.panel.isVisible)
        screen.getWindowController().setMode(0)
        YoModel.options.onChange.dispatch(null)
        host.frame()
        assertTrue(host.panel.isVisible)
    }

    @Test
    fun activationFocusesTheRememberedActionAndExpandingFocusesTheCategory() {
        val host = Host()
        // Activation focuses the first action, and later whichever action was focused before
        // deactivating.
        host.panel.isActive = true
        assertSame(host.button("a"), host.stage.focused)
        assertTrue(host.panel.isActive)
        host.button("paid").isFocused = true
        host.panel.isActive = false
        assertNull(host.stage.focused)
        assertFalse(host.panel.isActive)
        host.panel.isActive = true
        assertSame(host.button("paid"), host.stage.focused)
        // Expanding the category bar focuses its first category button rather than the bar.
        host.categoryBar.isExpanded = true
        assertSame(host.categories()[0], host.stage.focused)
    }

    @Test
    fun draggingScrollsTheRowAndItsReleaseClicksNothing() {
        val host = Host(landscape(main = actions(*Array(13) { "x$it" })), width = 300f)
        val layout = host.row.getLayout()
        val button = host.button("x0")
        host.send("press", button)
        // A 20-pixel move left passes the 5-pixel threshold: 0 − (−20) = 20.
        host.send("move", button, -20f)
        assertTrue(layout.isDragging())
        assertEquals(20f, layout.getScrollPosition())
        // A release anywhere over the row ends the drag and runs nothing.
        host.send("release", host.row)
        host.frame()
        assertFalse(layout.isDragging())
        assertTrue(host.landscape.ranActions.isEmpty())
        host.send("press", button)
        host.send("move", button, -20f)
        // This release lands off the row; the next tap's press resets the drag, so x2 still runs.
        host.stage.dispatch(UiEvent("release", 0f, 500f))
        host.frame()
        host.tap(host.button("x2"))
        assertEquals(listOf("main/x2"), host.landscape.ranActions)
    }

    @Test
    fun leavingTheStageStopsUpdatesAndDisposingDropsTheOptionsListener() {
        val host = Host()
        // Once off the stage, action changes and landscape switches are ignored.
        host.stage.removeChildren()
        host.landscape.requireInfo().manifest.requireActions.categories[0].actions[0].isAvailable = false
        host.landscape.onActionsChange.dispatch(null)
        host.model.setLandscape(landscape(mapOf("categoryId" to "other")))
        assertEquals("main", host.panel.categoryId)
        assertEquals(listOf("a", "paid"), host.buttons().map { it.name })
        // After dispose, state 1 with an options change no longer hides the panel, so its options
        // listener is gone.
        host.panel.dispose()
        host.frame()
        (host.screen as WindowScreen).setState(1)
        YoModel.options.onChange.dispatch(null)
        host.frame()
        assertTrue(host.panel.isVisible)
    }
}
