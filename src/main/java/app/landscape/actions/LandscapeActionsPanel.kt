/*
 * Builds a panel for landscape actions, with a category bar stacked above a row of action buttons
 * inside a vertical layout container. The panel stays subscribed to the screen model's landscape
 * changes and to the current landscape's action changes only while it is on stage, and it
 * refreshes its buttons when either one fires. The selected category is saved in the landscape
 * info and restored when the landscape switches. Visibility is computed only after the first
 * posted update and is evaluated again on every options change.
 */
package app.landscape.actions

import analytics.Analytics
import device.DeviceType
import kotlin.math.floor
import landscapes.Landscape
import landscapes.LandscapeSwitchEvent
import landscapes.ScreenModel
import layout.LayoutConfig
import rs.core.event.Event
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.lib.mp.ui.LayoutContainer
import rs.lib.mp.ui.UiControl
import screens.Screen
import screens.WindowScreen
import threads.Threads
import window.WindowController
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.ui.LandscapeAction

open class LandscapeActionsPanel(val screen: Screen) : UiControl() {
    private var landscapeReady: Boolean = false
    private val eventDispatcher = EventDispatcher()
    private val container: LayoutContainer
    private val categoryBar: CategoryButtonsContainer
    private val buttonRow: ActionButtonsContainer

    init {
        // The 7-unit gap spaces the category bar from the button row.
        container = LayoutContainer(LayoutConfig().also { it.setGap(7) })
        container.name = "verticalContainer"
        categoryBar = CategoryButtonsContainer(this)
        buttonRow = ActionButtonsContainer(this)
        name = "landscapeActionsContainer"
    }

    /**
     * Currently selected action category ID.
     */
    var categoryId = "main"
        set(value) {
            // Skip unchanged values. Only while the panel is on stage is the value stored in the
            // landscape info and are the category bar and action buttons rebuilt.
            if (field == value) return
            field = value
            if (stage != null) {
                landscape.requireInfo().also { it.setString("categoryId", value) }.apply()
                categoryBar.selectCurrentCategory()
                buttonRow.populateActions()
            }
        }

    private val refreshListener = EventListener { scheduleUpdate() }
    override var panelName = "LandscapeActionsPanel";

    private val model: ScreenModel
        get() = this.screen.getModel()

    private val windowController: WindowController
        get() = (this.screen as WindowScreen).getWindowController()

    /**
     * Listeners move from the old landscape to the new one before the category is read back,
     * because the landscape property always resolves through the screen model and already returns
     * the new landscape here.
     */
    private fun onLandscapeSwitch(e: Event?) {
        val event = e as LandscapeSwitchEvent
        val oldLandscape = event.oldLandscape;
        if (oldLandscape != null) {
            oldLandscape.onActionsChange?.remove(this::onAvailableActionsChange)
        }
        val newLandscape = event.newLandscape;
        if (newLandscape != null) {
            newLandscape.onActionsChange?.add(this::onAvailableActionsChange)
        }
        this.updateVisibility()
        categoryBar.rebuildButtons()
        // A category that was never saved falls back to the manifest's default category; assigning
        // it also writes it back to the info and rebuilds the children when the value changes.
        this.categoryId = this.landscape.requireInfo().getString("categoryId", this.availableActions.defaultCategoryId)
        buttonRow.populateActions()

    }

    private fun onAvailableActionsChange() {
        this.buttonRow.populateActions()
    }

    // Visibility is only evaluated once the panel has been initialized.
    private fun scheduleUpdate() {
        this.landscapeReady = true
        this.threadController.post { this.updateVisibility() }
    }

    /**
     * Example with uiScale 2 and scale 1.2: the icon scale is 2*0.4*1.2 = 0.96, or 2*0.6*1.2 =
     * 1.44 on TV or large screens. The button size is floor(36*2*1.2) = 86, or floor(86*1.6) = 137
     * on TV or large screens. The padding is 8.
     */
    fun createButton(imageName: String, scale: Float = 1.2f): KeyedActionButton {
        val result = KeyedActionButton()
        result.setFocusable(true)
        val atlas = this.landscape.getSpriteAtlas()
        result.setStyleName("transparent-round-button")
        val icon = atlas.createSprite(imageName)
        if (icon != null) {
            icon.setScale(this.uiScale * 0.4F)
            if (DeviceType.isLargeScreen() || DeviceType.isTv()) {
                icon.setScale(this.uiScale * 0.6F)
            }
            icon.setScale(icon.getScale() * scale)
            result.setIcon(icon)
        }
        result.validate()
        var size = floor(36.0F * this.uiScale * scale)
        if (DeviceType.isTv()) {
            size = floor(size * 1.6F)
        } else if (DeviceType.isLargeScreen()) {
            size = floor(size * 1.6F)
        }
        result.setWidth(size)
        result.setHeight(size)
        result.name = imageName
        result.setPadding(4.0F * this.uiScale)
        return result
    }

    val availableActions: LandscapeActions
        get() = this.landscape.requireInfo().manifest.requireActions

    /**
     * Read from the stage's UI manager on each access, so it depends on the panel being on a
     * stage.
     */
    val uiScale: Float
        get() = requireStage().getUiManager().getScale()

    val spacing: Float
        get() = 4.0F * this.uiScale

    // Activation is handed to the action buttons row; deactivation goes to the base control.
    override var isActive: Boolean
        get() = super.isActive
        set(value) {
            if (this.isActive == value) return

            if (!value) {
                super.isActive = false
            } else {
                buttonRow.setExpanded(true)
            }
            // Runs only after a real change, because the early return above skips equal values.
            invalidate()

        }

    /**
     * The dispatched ID joins the current category and the action ID, for example "main/" +
     * action.id, and the same ID is sent with the analytics event.
     */
    fun selectAction(action: LandscapeAction) {
        val id = this.categoryId + "/" + action.id
        this.landscape.runAction(id)

        val extras = HashMap<String, String>()
        extras["id"] = id
        Analytics.logEvent("land_action", extras)
    }

    fun selectActionButton(index: Int) {
        buttonRow.selectButton(index)
    }

    override var isVisible: Boolean
        get() = super.isVisible
        set(value) {
            // The screen layout is invalidated only when visibility actually changes.
            if (super.isVisible == value) return
            super.isVisible = value
            this.screen.invalidateLayout();

        }

    /**
     * The panel is visible only once the first update has run and the landscape manifest declares
     * actions. On a window screen it also needs state 0 and a window mode other than 2.
     */
    protected open fun updateVisibility() {
        val visible =
            if (landscapeReady) {
                this.landscape.getInfo()?.manifest?.getActions() != null
            } else {
                false
            }
        isVisible = visible
        val currentScreen = this.screen
        if (currentScreen is WindowScreen) {
            this.isVisible = this.isVisible && currentScreen.getState() == 0 && this.windowController.getMode() != 2
        }
    }

    override fun doDispose() {
        // The options listener is removed on the thread controller, the same thread that added it
        // in doInit.
        if (this.isBeingDisposed) {
            Threads.getController().post {
                YoModel.options.onChange.remove(refreshListener)
            }
        }
    }

    override fun doInit() {
        this.isInteractive = true
        setFocusable(false)
        setApplyCustomHitArea(true)
        container.addChild(categoryBar)
        container.addChild(buttonRow)
        setContent(container)
        // Posting defers the first visibility check and the options subscription until after
        // initialization, so every later options change reschedules the update.
        Threads.getController().post {
            scheduleUpdate()
            YoModel.options.onChange.add(refreshListener)
        }

    }

    override fun doStageAdded() {
        super.doStageAdded()
        categoryBar.rebuildButtons()
        buttonRow.populateActions()
        // Each subscription here is undone in doStageRemoved. Removal depends on bound references
        // to the same method on this panel comparing equal.
        this.model.onLandscapeChange.add(this::onLandscapeSwitch)

        this.landscape.onActionsChange.add(this::onAvailableActionsChange)
    }

    override fun doStageRemoved() {
        this.model.onLandscapeChange.remove(this::onLandscapeSwitch);

        this.landscape.onActionsChange.remove(this::onAvailableActionsChange);
    }

    /**
     * Resolved through the screen model on every access rather than cached, so it always reflects
     * the current landscape.
     */
    val landscape : Landscape
    get() {
        return this.screen.getModel().getLandscape();
    }
}
