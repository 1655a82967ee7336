/*
 * Shows a dialog telling the player that a network play limit was reached, with a title, a
 * subtitle saying when it resets, a description and an OK button. Each show call builds a new
 * Dialog and shows it on the screen manager's scene actor; no state is kept between calls. The OK
 * touch and any key press both hide and remove the dialog, then invoke the exit callback. All text
 * comes from English strings, and the title and subtitle read the current net limit config at the
 * moment the dialog is built.
 */
package app.bravono

import app.locale.Logger
import app.locale.LanguageManager
import app.multiplayer2.ResourcesManager
import app.multiplayer2.ScreenManager
import app.multiplayer2.ServiceManager
import app.multiplayer2.SoundPlayer
import app.netconfig.TimePeriod
import app.theme.BoardLayout
import app.theme.TypeScaleTable
import app.widgets.ButtonFactory
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.Align

class NetLimitDialog {

	/**
	 * exit is shared by the OK button and the key listener, so both close paths end the same way.
	 */
	private fun buildDialog(exit: () -> Unit) =
		Dialog("", ResourcesManager.getInstance().skin, "dialog")
			.apply {

				// titleBottom and descriptionTop both alias 40, so the content gets 40 of padding
				// at the top and bottom.
				val titleTop = 40f
				val titleBottom = titleTop
				val descriptionTop = titleBottom
				val padLR = 26f
				// With padLR at 26, the width is referenceWidth minus 52, the same as the left
				// plus right content padding.
				val dialogWidth = BoardLayout.referenceWidth - 2 * padLR

				setWidth(dialogWidth)
				setHeight(BoardLayout.referenceHeight.toFloat())
				// fillParent resizes the dialog to its parent on validation, replacing the width
				// and height set just above.
				setFillParent(true)

				align(Align.center)

				contentTable.padTop(titleTop)
				contentTable.padLeft(padLR)
				contentTable.padRight(padLR)
				contentTable.padBottom(descriptionTop)

				buttonTable.padBottom(BoardLayout.statusBarOffset.toFloat())

				//title
				val titleLabel = createTitleLabel(ResourcesManager.getInstance().skin)
				//subTitle
				val subTitleLabel = createSubTitleLabel(ResourcesManager.getInstance().skin)
				//description
				val descriptionLabel = createDescriptionLabel(ResourcesManager.getInstance().skin)

				// Every label gets the same fixed width, which is what lets its wrapping work.
				contentTable.add(titleLabel)
					.width(dialogWidth)
					.top()
					.row()
				contentTable.add(subTitleLabel)
					.width(dialogWidth)
					.padTop(20f)
					.row()
				// The top padding works out to 40.
				contentTable.add(descriptionLabel)
					.width(dialogWidth)
					.padTop(50f - 10f)
					.row()

				// The button takes the dialog itself so its handler can hide and remove it.
				val okButton = createOkButton(this, ResourcesManager.getInstance().skin, exit)
				buttonTable.add(okButton)
					.width(dialogWidth)
					.height(60f)

				// Any keyDown, not only back, closes the dialog: stop halts propagation, then
				// hide, remove and exit follow.
				addListener(
					object : EventListener {

						override fun handle(event: Event): Boolean {

							if(event is InputEvent){
								if(event.type == InputEvent.Type.keyDown){

									SoundPlayer.getInstance().playClick()

									event.stop()

									Logger.logLazy { "dialogPause back clicked" }

									SoundPlayer.getInstance().playClick()

									hide()
									remove()

									exit.invoke()

									return false
								}
							}
							return false
						}
					})
			}

	private fun createDescriptionLabel(skin: Skin): Label {

		val descriptionString = LanguageManager.getEng("dialog_mutliplayer_net_limit_reached_description")

		val label = Label(descriptionString, skin.get(Label.LabelStyle::class.java)).apply {
			setFontScale(TypeScaleTable.smallScale)
			setColor(Color.WHITE)
			setOrigin(Align.center)
			setWrap(true)
			setAlignment(Align.topLeft)
		}
		return label
	}

	/**
	 * The handler hides and removes the dialog before calling exit, the same order the key
	 * listener uses.
	 */
	private fun createOkButton(
		dialog: Dialog,
		skin: Skin,
		exit: () -> Unit
	): TextButton {

		val okString = LanguageManager.getEng("ok")
		val okButton = TextButton(okString, skin, "default")
			.apply {
				label.setFontScale(TypeScaleTable.cornerScale)
				label.color = Color.WHITE
				isTransform = true
				// A height of 60 matches the height of the button's cell in buildDialog.
				height = 60f
				addListener(
					object : ClickListener() {

						override fun touchDown(
							event: InputEvent?,
							x: Float,
							y: Float,
							pointer: Int,
							button: Int
						): Boolean {
							SoundPlayer.getInstance().playClick()
							SoundPlayer.getInstance().playClick()
							ButtonFactory.animateClick(this@apply)
							dialog.hide()
							dialog.remove()
							exit.invoke()
							return true
						}
					})
			}
		return okButton
	}

	private fun createSubTitleLabel(skin: Skin): Label {

		// TimePeriod.DAY gives the "tomorrow" string; every other period falls through to
		// "next_month".
		val timeObject = when (ServiceManager.getInstance().getNetLimits().getConfig().maxTimePeriod) {
			TimePeriod.DAY -> {
				LanguageManager.getEng("tomorrow")

			}
			else -> {
				LanguageManager.getEng("next_month")
			}
		}
		// The subtitle is built from four pieces: the base text, a space, the reset time and a
		// closing period.
		val subTitleString = LanguageManager.concatWords(LanguageManager.getEng("dialog_mutliplayer_net_limit_reached_sub_title"), " ", timeObject, ".")

		val label = Label(subTitleString, skin.get(Label.LabelStyle::class.java)).apply {
			setFontScale(TypeScaleTable.sheetScale)
			setColor(Color.WHITE)
			setOrigin(Align.center)
			setWrap(true)
			setAlignment(Align.topLeft)
		}

		return label
	}

	private fun createTitleLabel(skin: Skin): Label {

		// When the net limit config is enabled, the title says the player reached the limit;
		// otherwise it says the server did.
		val titleString = if (ServiceManager.getInstance().getNetLimits().getConfig().isEnabled) {
			LanguageManager.getEng("dialog_mutliplayer_net_limit_you_reached_title")
		} else {
			LanguageManager.getEng("dialog_mutliplayer_net_limit_server_reached_title")
		}
		return Label(titleString, skin.get(Label.LabelStyle::class.java))
			.apply {
				setFontScale(TypeScaleTable.sheetScale)
				// Color.valueOf parses the config's accent color as a hex string.
				color = Color.valueOf(ResourcesManager.getInstance().config.accentColor)
				setAlignment(Align.center)
				setOrigin(Align.center)
				setWrap(true)
			}
	}

	/**
	 * Each call builds a new dialog, so the config is read again every time.
	 */
	fun show(exit: () -> Unit) {
		val dialog = buildDialog(exit)
		dialog.show(ScreenManager.getInstance().getSceneActor())
	}
}
