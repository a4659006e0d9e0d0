/*
 * Shows one button per action category in a single horizontally scrolling line and tracks which
 * category is selected. rebuildButtons creates the buttons in category order and then calls
 * selectCurrentCategory, which relies on that order to map panel.categoryId to a child index. A
 * click moves the selection and writes the category id back to the panel. layoutButtons places the
 * buttons edge to edge and reports the whole line as one row to the scroll layout.
 */
package app.landscape.actions

import device.DeviceType
import i18n.Localization
import ui.RsButton
import ui.ScrollContainer
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

class CategoryButtonsContainer(private val panel: LandscapeActionsPanel) : ScrollContainer() {
    private var selectedButton: KeyedActionButton? = null
    /**
     * The last button that gained focus, used by isExpanded when no button is selected.
     */
    private var focusedButton: KeyedActionButton? = null
    private var buttonWidth: Float = 0f
    private fun getSpacing() = panel.spacing
    override var isExpanded: Boolean
        get() = super.isExpanded
        set(value) {
            if (this.isExpanded == value) return
            if (!value) {
                super.isExpanded = false
            } else {
                // Expanding focuses the selected button, else the last focused one, else the first
                // child.
                val button = selectedButton ?: focusedButton ?: this.getContent().children[0] as RsButton
                button.isFocused = true
            }
            this.invalidateLayout()
        }

    override fun doInit() {
        super.doInit()
        val layout = this.getLayout()
        layout.setName("LandscapeActionsCategory")
        layout.enabled = true
        layout.setHorizontal(true)
        layout.setVertical(false)
    }

    init {
        this.setInteractive(true)
        this.setFocusable(true)
    }

    fun rebuildButtons() {
        val categories = panel.availableActions.categories
        this.getContent().removeChildren()
        // An empty category list leaves no buttons and skips selectCurrentCategory.
        if (categories.isEmpty()) return

        for (category in categories) {
            // Category buttons are scaled by 1.4 on large screens and by 1.2 otherwise.
            val size = if (DeviceType.isLargeScreen()) 1.4f else 1.2f
            val button = panel.createButton(category.iconName, size)
            button.onClick.add { e -> onCategorySelected(button, category, e) }
            button.getFocusSignal().add { isSelected -> scrollToButton(button, isSelected) }
            button.validate()
            buttonWidth = button.width
            this.getContent().addChild(button)
        }
        selectCurrentCategory()
        this.invalidateLayout()
    }

    fun selectCurrentCategory() {
        val categories = panel.availableActions.categories
        // Falls back to the first category when panel.categoryId matches none. The child index
        // matches the category index because rebuildButtons adds one button per category in order;
        // with no categories there is no button and none is selected.
        val index = categories.indexOfFirst { it.id == panel.categoryId }.takeIf { it >= 0 } ?: 0
        // The previous button is cleared before the new one is set, so at most one button shows as
        // selected.
        selectedButton?.setSelected(false)
        val button = (this.getContent().children.getOrNull(index) as KeyedActionButton?)?.apply {
            setSelected(true)
        }
        selectedButton = button
    }

    override fun layoutButtons() {
        val dir = if(Localization.isRtl) -1f else 1f
        var x = if (Localization.isRtl) getSpacing() * -1f else getSpacing()
        for (b in this.getContent().children) {
            val button = b as RsButton
            button.validate()
            button.x = if(Localization.isRtl) x - buttonWidth else x
            button.y = 0f
            // Buttons touch with no gap. In right-to-left locales x runs negative, and each button
            // is placed by its right edge.
            x += buttonWidth * dir
        }

        this.height = buttonWidth
        val layout = this.getLayout()
        // All items form one row and all count as visible, scrolled within the width less both
        // spacings.
        layout.setItemsPerRow(this.getItemCount())
        layout.setItemSize(buttonWidth)
        layout.setItemGap(0f)
        layout.visibleItemCount = this.getItemCount()
        layout.setViewportWidth(this.width - getSpacing()*2)

        if (layout.getScrollPosition() < layout.getMinScrollPosition()) {
            layout.setScrollPosition(layout.getMinScrollPosition())
        }
    }

    private fun onCategorySelected(button: KeyedActionButton, category: LandscapeActionCategory, e: Any?) {
        // The selection is swapped on the buttons before panel.categoryId changes.
        selectedButton?.setSelected(false)
        button.setSelected(true)
        selectedButton = button
        panel.categoryId = category.id
    }

    private fun scrollToButton(button: KeyedActionButton, isSelected: Boolean) {
        // Losing focus is ignored; gaining it scrolls to the button's child index and records the
        // button as focusedButton.
        if (isSelected) {
            val index = this.getContent().children.indexOf(button)
            this.getLayout().scrollToItem(index)
            focusedButton = button
        }
    }
}
