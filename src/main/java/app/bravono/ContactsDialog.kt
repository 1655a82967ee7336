/*
 * Builds and shows a full-screen contacts popup with a close image, a wrapped intro text, and two
 * rows, each an image plus a label, that open email or Telegram through the service API. show
 * stores the close callback, builds the dialog, registers this object as the screen manager's
 * overlay and shows the dialog on the given stage. Building loads the contacts atlas first, and
 * closing gives it back. A close tap or any key press clears the overlay state, runs the callback,
 * hides the dialog and disposes the atlas. The lateinit fields are set only by show, so close and
 * destroy need show to have run first.
 */
package app.bravono

import app.locale.LanguageManager
import app.multiplayer2.ResourcesManager
import app.multiplayer2.ScreenManager
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import app.widgets.ButtonFactory
import com.veldenix.shared.sam.CallbackResult
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align

/**
 * Extends PopupBase so that ScreenManager can hold it as the overlay; none of the base hooks are
 * overridden.
 */
class ContactsDialog: PopupBase() {

	/**
	 * Created in buildDialog; close and destroy read it, so calling either before show throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var dialog: Dialog
	/**
	 * Set in buildDialog before any label is made, because all three label creators read it.
	 */
	private lateinit var txtStyleMain: Label.LabelStyle
	private lateinit var callbackOnClose: CallbackResult<Unit>

	private fun createCloseButton() =
		Image(ResourcesManager.getInstance().contactsCloseRegion).apply {
			// Square size from badgeInset, the same value the title cell uses for its width and
			// height below.
			this.setSize(BoardLayout.badgeInset.toFloat(), BoardLayout.badgeInset.toFloat())
			this.setOrigin(Align.center)
			this.addListener(
				object : ClickListener() {

					// Acts on touchDown rather than on release, and returns true so this listener
					// takes the touch.
					override fun touchDown(
						event: InputEvent?,
						x: Float,
						y: Float,
						pointer: Int,
						button: Int
					): Boolean {
						SoundPlayer.getInstance().playClick()
						ButtonFactory.animateClick(this@apply)
						close()
						return true
					}
				})
		}



	private fun createEmailButton() =
		Image(ResourcesManager.getInstance().contactsEmailRegion).apply {
			// Unlike the other images, this one is not square: its width comes from badgeOffset
			// and its height from badgeSize.
			this.setSize(BoardLayout.badgeOffset.toFloat(), BoardLayout.badgeSize.toFloat())
			this.setOrigin(Align.center)
			this.addListener(
				object : ClickListener() {

					override fun touchDown(
						event: InputEvent?,
						x: Float,
						y: Float,
						pointer: Int,
						button: Int
					): Boolean {
						SoundPlayer.getInstance().playClick()
						ButtonFactory.animateClick(this@apply)
						openEmail()
						return true
					}
				})
		}

	private fun createTelegramButton() =
		Image(ResourcesManager.getInstance().telegramRegion).apply {
			this.setSize(BoardLayout.avatarSize.toFloat(), BoardLayout.avatarSize.toFloat())
			this.setOrigin(Align.center)
			this.addListener(
				object : ClickListener() {

					override fun touchDown(
						event: InputEvent?,
						x: Float,
						y: Float,
						pointer: Int,
						button: Int
					): Boolean {
						SoundPlayer.getInstance().playClick()
						ButtonFactory.animateClick(this@apply)
						openTelegram()
						return true
					}
				})
		}

	/**
	 * Bidi languages get the English string instead of the localized one; the other two label
	 * creators make the same choice.
	 */
	private fun createMainLabel() =
		Label(
			if(LanguageManager.isBidiLanguage())
				LanguageManager.getEng("contacts_main")
			else
				LanguageManager.getText("contacts_main"), txtStyleMain)
			.apply {
				this.setFontScale(TypeScaleTable.cellScale)
				this.setOrigin(Align.center)
				// Wrapping only takes effect because buildDialog gives this label's cell a fixed
				// width.
				this.setWrap(true)
			}

	/**
	 * The label is clickable too and opens Telegram, the same as the image next to it.
	 */
	private fun createTelegramLabel() =
		Label(
			if(LanguageManager.isBidiLanguage())
				LanguageManager.getEng("contacts_telegram")
			else
				LanguageManager.getText("contacts_telegram"), txtStyleMain)
			.apply {
				this.setFontScale(TypeScaleTable.cellScale)
				this.setOrigin(Align.center)
				this.addListener(
					object : ClickListener() {

						override fun touchDown(
							event: InputEvent?,
							x: Float,
							y: Float,
							pointer: Int,
							button: Int
						): Boolean {
							SoundPlayer.getInstance().playClick()
							ButtonFactory.animateClick(this@apply)
							openTelegram()
							return true
						}
					})
			}

	/**
	 * Also clickable: a tap on the label opens email, the same as the email image.
	 */
	private fun createEmailLabel() =
		Label(
			if(LanguageManager.isBidiLanguage())
				LanguageManager.getEng("contacts_email")
			else
				LanguageManager.getText("contacts_email"), txtStyleMain)
			.apply {
				this.setFontScale(TypeScaleTable.cellScale)
				this.setOrigin(Align.center)
				this.addListener(
					object : ClickListener() {

						override fun touchDown(
							event: InputEvent?,
							x: Float,
							y: Float,
							pointer: Int,
							button: Int
						): Boolean {
							SoundPlayer.getInstance().playClick()
							ButtonFactory.animateClick(this@apply)
							openEmail()
							return true
						}
					})
			}

	/**
	 * The atlas must load before the image creators read its regions, and txtStyleMain must be set
	 * before the label creators run.
	 */
	private fun buildDialog() {
		ResourcesManager.getInstance().loadContactsAtlas()
		val skin = ResourcesManager.getInstance().skin
		txtStyleMain = Label.LabelStyle().apply {
			this.font = ResourcesManager.getInstance().config.font
			this.fontColor = Color.WHITE
		}
		dialog = Dialog("", skin, "default").apply {
			setWidth(BoardLayout.referenceWidth.toFloat())
			setHeight(BoardLayout.referenceHeight.toFloat())
			align(Align.center)
			// With fillParent, the dialog resizes to its parent or stage on validation, so the
			// reference width and height apply only until then.
			setFillParent(true)
			// The title label is removed, leaving the title row holding only the close image.
			titleLabel.remove()
			titleTable.top()
			contentTable.center()
			buttonTable.bottom()

			val bl = BoardLayout
			titleTable.add(createCloseButton())
				.align(Align.right)
				.padRight(bl.getAnimationOffset().toFloat())
				.padTop((BoardLayout.menuOffsetA + bl.getAnimationOffset()).toFloat())
				.width(BoardLayout.badgeInset.toFloat())
				.height(BoardLayout.badgeInset.toFloat())
				.row()
			// The width is the reference width minus one cardCornerRadius on each side, which
			// gives the wrapped text a margin.
			contentTable.add(createMainLabel())
				.width((BoardLayout.referenceWidth - bl.cardCornerRadius * 2).toFloat())
				.padTop(20f)
			.row()
			// The buttons are made ahead of time so their setSize values can set their cell sizes.
			val telegramButton = createTelegramButton()
			val emailButton = createEmailButton()
			// button telegram
			buttonTable.add(telegramButton).width(telegramButton.width).height(telegramButton.height)
			buttonTable.add(createTelegramLabel())
				.padLeft(30f)
				.row()
			// button email
			buttonTable.add(emailButton).width(emailButton.width).height(emailButton.height).padTop(bl.cardShadow.toFloat())
			buttonTable.add(createEmailLabel()).padLeft(30f).padTop(bl.cardShadow.toFloat()).row()

			buttonTable.padBottom((BoardLayout.lowerOffset + 30).toFloat())
		}

		// Any keyDown reaching the dialog, not only back, closes it; event.stop halts further
		// propagation.
		dialog.addListener(
			object : EventListener {

				override fun handle(event: Event): Boolean {

					if (event is InputEvent) {
						if (event.type == InputEvent.Type.keyDown) {

							SoundPlayer.getInstance().playClick()

							event.stop()

							SoundPlayer.getInstance().playClick()

							close()

							return false
						}
					}
					return false
				}
			})

		// Lays out the tables now, so cell sizes are computed before the dialog is shown.
		dialog.layout()
	}

	/**
	 * Overlay state is cleared and the callback runs before the dialog is hidden and torn down.
	 */
	private fun close() {
		ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.NONE)
		ScreenManager.getInstance().setOverlay(null)

		callbackOnClose.onResult(Unit)

		dialog.hide()
		// destroy disposes the atlas and removes the dialog at once, right after hide is called.
		destroy()
	}

	private fun openEmail() {
		ServiceManager.getInstance().serviceApi.openEmail()
	}

	private fun openTelegram() {
		ServiceManager.getInstance().serviceApi.openTelegram()
	}

	/**
	 * Public, but it needs the dialog that show creates.
	 */
	fun destroy() {
		ResourcesManager.getInstance().disposeContactsAtlas()

		dialog.clear()
		dialog.remove()
	}

	/**
	 * The callback is stored before building, so any close path afterwards can reach it; the
	 * overlay is registered before the dialog appears.
	 */
	fun show(stage: Stage, callbackOnClose: CallbackResult<Unit>) {
		this.callbackOnClose = callbackOnClose
		buildDialog()
		ScreenManager.getInstance().setOverlayType(ScreenManager.DialogState.CONTACTS)
		ScreenManager.getInstance().setOverlay(this)
		dialog.show(stage)
	}
}
