package app.board;

/**
 * Game boards. The constant names are the stats and database keys ("BOARD_3x3-EASY"), the id is
 * the per-board count key, and requiredWins is the number of wins on the preceding board that
 * unlocks this one. 5x5 and 6x6 are no longer offered; BOARD_ALL is the all-boards aggregate.
 */
public enum BoardSize {
	BOARD_3x3(3, 3, 3, 0),
	BOARD_5x5(5, 5, 5, 10),
	BOARD_6x6(6, 6, 6, 10),
	BOARD_7x7(7, 7, 7, 10),
	BOARD_8x8(8, 8, 8, 10),
	BOARD_9x9(9, 9, 9, 10),
	BOARD_10x10(10, 10, 10, 10),
	BOARD_ALL(0, 0, 0, 0);

	/**
	 * AVAILABLE leaves out 5x5, 6x6 and BOARD_ALL, and its order is the unlock order. count()
	 * reports its length, not values().length.
	 */
	private static final BoardSize[] AVAILABLE = {BOARD_3x3, BOARD_7x7, BOARD_8x8, BOARD_9x9, BOARD_10x10};

	private final int id;
	private final int width;
	private final int height;
	private final int requiredWins;

	BoardSize(int id, int width, int height, int requiredWins) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.requiredWins = requiredWins;
	}

	/** The boards a player can play, in unlock order. */
	public static BoardSize[] getAvailable() {
		// Returns a copy, so callers cannot reorder the shared array.
		return AVAILABLE.clone();
	}

	public static int count() {
		return AVAILABLE.length;
	}

	public int getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRequiredWins() {
		return requiredWins;
	}

	public String getDisplayName() {
		return width + "x" + height;
	}
}
