package app.theme

/** A board's look: the file name of its background art. */
class BoardStyle(val gameBoardFilename: String)
