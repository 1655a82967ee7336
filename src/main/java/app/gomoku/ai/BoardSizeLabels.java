package app.gomoku.ai;

import app.board.BoardSize;
import app.locale.LanguageManager;

/** Button and title text for a board choice: "7x7", or the localized "all boards". */
public final class BoardSizeLabels {
	private BoardSizeLabels() {
	}

	public static String getLabel(BoardSize board) {
		// BOARD_ALL has zero dimensions, so it gets the localized text rather than "0x0".
		return board == BoardSize.BOARD_ALL ? LanguageManager.getText("all_boards") : board.getDisplayName();
	}
}
