package app.bravono

/**
 * Base for popups registered with ScreenManager; both hooks default to no-op.
 */
abstract class PopupBase {

	open fun onShow() {
	}

	open fun onHide() {
	}
}
