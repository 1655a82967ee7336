package app.bravono

/**
 * Base for popups registered with ScreenManager; the hooks default to no-op.
 */
abstract class PopupBase {

	open fun onShow() {
	}

	open fun onHide() {
	}

	open fun onPause() {
	}

	open fun onResume() {
	}
}
