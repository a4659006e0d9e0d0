/*
 * Shows the buttons for the panel's current category in a horizontally scrolling grid of at most
 * maxColumns lines, and marks locked paid actions with a key. populateActions builds one
 * KeyedActionButton per shown action and records buttonWidth. It then invalidates the layout, and
 * layoutButtons places the buttons and passes line length, gap and viewport to the scroll layout.
 * Clicking a locked button opens a rewarded-video dialog; an accepted result stores an unlock
 * timestamp, refreshes the key and selects the action.
 */
package app.landscape.actions

import device.DeviceType
import i18n.Localization
import kotlin.math.ceil
import landscapes.Landscape
import rs.core.MpLogger
import rs.lib.mp.pixi.UiEvent
import screens.WindowScreen
import threads.Threads
import time.Clock
import ui.RsButton
import ui.ScrollContainer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.ui.LandscapeAction

class ActionButtonsContainer(private val panel: LandscapeActionsPanel) : ScrollContainer() {
    private var selectedButton: KeyedActionButton? = null
    private var columnCount: Int = 1
    private var maxColumns = 2
    private val landscape: Landscape get() = panel.landscape
    private var buttonWidth: Float = 0f
    private var rowCount: Int = 0
    /**
     * Buttons per line as last computed by layoutButtons; indexOfButton divides by it, and the
     * start value of 1 keeps that modulo defined before the first layout.
     */
    private var rowButtonCount: Int = 1
    private var extraSpacing: Float = 0F

    private fun isActionLocked(actionId: String): Boolean {
        val info = landscape.getInfo()
        val categories = panel.availableActions.categories
        // When several categories hold the same id the last match wins; an id found in none counts
        // as unlocked.
        val action = categories
            .mapNotNull { category -> category.actions.find { a->a.id == actionId } }
            .lastOrNull()
        if (action == null) return false

        val ms = info.getTimestamp(action.unlockedTimestampKey)
        // An unlocked action stays available for 12 hours
        val tooEarly = ms != 0L && Clock.now() < ms + 12*60*60*1000
        // Locked only when all four hold: the action is paid, the license is free, the device has
        // not unlocked paid content, and the window is closed. For example, after an unlock at T,
        // a check at T+11h returns false and one at T+13h returns true; a stored 0 never opens the
        // window.
        return action.isPaid && YoModel.licenseManager.isFree && !DeviceType.isPaidContentUnlocked() && !tooEarly
    }

    private fun findButton(name: String) : KeyedActionButton? = getContent().children
        .firstOrNull { it.name == name } as KeyedActionButton?

    private fun getSpacing() = panel.spacing

    private fun showUnlockDialog(action: LandscapeAction) {
        val message = Localization.translate("The button is a part of Full Version.")
        val screen = panel.screen as WindowScreen
        val dialog = screen.getController().getDialogController().createRewardedVideoDialog(null, message, 1)
        dialog.setCancelable(true)
        dialog.prepare()
        dialog.setTimeText(Localization.formatHours(12))
        dialog.setOnResult { result ->
            // These results leave the action locked
            if (result.id == 6 || result.id == 2 || result.id == 5) {
                return@setOnResult
            }
            // On an accepted result the unlock is stored and applied first, so isActionLocked sees
            // the new timestamp when it recomputes the key, and only then is the action selected.
            this.threadController.post {
                val info = this.landscape.getInfo()
                info.setGmtTimestamp(action.unlockedTimestampKey)
                info.apply()
                findButton(action.id)?.showKey = isActionLocked(action.id)
                panel.selectAction(action)
            }
        }
        dialog.setShowCloseButton(false)
        dialog.setShowIcon(false)
        dialog.setShowTitle(false)
        dialog.setOnDismiss {}
    }

    override var isExpanded: Boolean
        get() = super.isExpanded
        set(value) {
            if (this.isExpanded == value) return
            if (!value) {
                super.isExpanded = false
            } else {
                // Expanding only focuses a button: the remembered one if it is still a child after
                // a repopulate, otherwise the first child.
                val button = selectedButton?.takeIf { this.getContent().children.contains(it) }
                    ?: this.getContent().children[0] as RsButton
                button.isFocused = true
            }
            this.invalidateLayout()
        }

    override fun doInit() {
        super.doInit()
        val layout = this.getLayout()
        layout.setName("LandscapeActions")
        layout.enabled = true
        layout.setHorizontal(true)
        layout.setVertical(false)
    }

    override fun canHandleEvent(e: UiEvent): Boolean {
        // Events are refused while the scroll layout is being dragged, so a drag across the
        // buttons does not also act as a tap.
        return super.canHandleEvent(e) && !getLayout().isDragging()
    }

    init {
        this.name = "actionsContainer"
        this.setInteractive(true)
        this.setFocusable(true)
    }

    fun indexOfButton(button: RsButton): Int {
        val index = this.getContent().children.indexOf(button)
        if (index == -1) return -1
        // Maps a child index to its slot along its line, e.g. lines of 6 put child 5 in item 5 and child 7 in item 1.
        return index%rowButtonCount
    }

    override fun layoutButtons() {
        if (width == 0f) return
        // Worked case: width 470, buttonWidth 60, spacing 10, 20 items and maxColumns 2 give
        // countPerRow 7, columnCount min(19/7+1, 2) = 2 and rowCount ceil(20/2) = 10.
        val countPerRow = (this.width / buttonWidth).toInt()
        columnCount = (this.getItemCount()-1)/countPerRow+1
        if (columnCount > maxColumns) columnCount = maxColumns
        rowCount = ceil(this.getItemCount().toFloat()/columnCount).toInt()

        extraSpacing = 0f
        // The gap is added only when a full line plus both spacings exceeds the width, and it
        // spreads what is left after one spacing and half a button over countPerRow gaps. Above,
        // 10+600+10 > 470, so extraSpacing = (470-10-30-420)/7 ≈ 1.43.
        if (getSpacing() + rowCount * buttonWidth + getSpacing() > width && rowCount != 1) {
            val x = width - getSpacing() - buttonWidth/2
            extraSpacing = (x - buttonWidth * countPerRow)/countPerRow
        }

        // With 13 items over 2 lines of 6, each line takes rowCount ceil(13 / 2) = 7 buttons; otherwise a
        // line holds countPerRow.
        rowButtonCount = if (this.getItemCount() > columnCount*countPerRow) rowCount else countPerRow
        val dir = if(Localization.isRtl) -1f else 1f
        var x = if (Localization.isRtl) getSpacing() * -1f else getSpacing()
        var y: Float = 0f
        val startX = x
        var index = 0
        for (b in this.getContent().children) {
            val button = b as RsButton
            button.validate()
            button.x = if(Localization.isRtl) x - buttonWidth else x
            button.y = y
            x += (buttonWidth + extraSpacing) * dir
            index++
            if (index == rowButtonCount) {
                y += buttonWidth
                x = startX
                index = 0
            }
        }

        val layout = this.getLayout()
        layout.setItemsPerRow(rowCount)
        layout.setItemSize(buttonWidth)
        layout.setItemGap(extraSpacing)
        layout.visibleItemCount = countPerRow
        layout.setViewportWidth(this.width - getSpacing() * 2)

        if (layout.getScrollPosition() < layout.getMinScrollPosition()) {
            layout.setScrollPosition(layout.getMinScrollPosition())
        }

        // The height covers columnCount lines, 2 × 60 = 120 in the case above.
        height = buttonWidth * columnCount
    }

    fun setMaxColumns(columns: Int) {
        maxColumns = columns
    }

    fun populateActions() {
        val categories = panel.availableActions.categories
        // When panel.categoryId names no category the old buttons are kept.
        val category = categories.firstOrNull { it.id == panel.categoryId } ?: return
        val actions = category.actions

        this.getContent().removeChildren()
        for (action in actions) {
            if (action.isDevelopment && !MpLogger.rd) continue
            if (!action.isAvailable) continue
            val button = panel.createButton(action.id)
            button.name = action.id
            button.showKey = isActionLocked(action.id)
            // A locked button under a free license posts the unlock dialog instead of selecting
            // the action; the WindowScreen check covers the cast in showUnlockDialog.
            button.onClick.add { e ->
                if (button.showKey && YoModel.licenseManager.isFree && panel.screen is WindowScreen) {
                    Threads.getController().post {
                        showUnlockDialog(action)
                    }
                } else {
                    panel.selectAction(action)
                }
            }
            button.getFocusSignal().add { isSelected ->
                if (isSelected) {
                    val index = indexOfButton(button)
                    this.getLayout().scrollToItem(index)
                    selectedButton = button
                }
            }
            button.validate()
            // buttonWidth ends up as the last button's width, and layoutButtons uses it for every
            // button.
            buttonWidth = button.width
            this.getContent().addChild(button)
        }

        this.invalidateLayout()
    }
}
