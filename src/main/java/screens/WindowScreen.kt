/*
 * A screen that also owns a window controller, a screen controller holding the dialog controller,
 * and an integer state, all created with it.
 */
package screens

import dialogs.DialogController
import landscapes.ScreenModel
import window.WindowController

class WindowScreen(model: ScreenModel) : Screen(model) {
    private val windowController = WindowController()
    private val controller = ScreenController()
    private var state = 0

    fun getWindowController() = windowController

    fun getController() = controller

    // 0 while nothing covers the screen.
    fun getState() = state

    /**
     * Only stores the value and notifies no one, so callers must signal the change themselves.
     */
    fun setState(value: Int) {
        state = value
    }
}

class ScreenController {
    private val dialogController = DialogController()

    fun getDialogController() = dialogController
}
