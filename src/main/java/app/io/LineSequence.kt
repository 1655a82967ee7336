package app.io

import java.io.BufferedReader

internal class LineSequence(private val reader: BufferedReader) : Sequence<String> {

  override fun iterator(): Iterator<String> = object : Iterator<String> {
    private var nextLine: String? = null
    private var done = false

    // Reads one line ahead; a null line from the reader ends the sequence for good.
    override fun hasNext(): Boolean {
      if (nextLine == null && !done) {
        nextLine = reader.readLine()
        if (nextLine == null) done = true
      }

      return nextLine != null
    }

    override fun next(): String {
      if (!hasNext()) throw NoSuchElementException()
      // Clearing the slot makes the next hasNext read a new line instead of returning this one
      // again.
      return nextLine!!.also { nextLine = null }
    }
  }
}
