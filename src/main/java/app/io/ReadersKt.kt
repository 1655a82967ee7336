/*
 * Reader extensions that copy characters into a writer in fixed-size chunks, read everything into
 * a string, or walk the text line by line.
 */
package app.io

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
  var charsCopied: Long = 0
  val buffer = CharArray(bufferSize)
  var chars = read(buffer)
  // The loop ends only when read returns -1 at end of stream.
  while (chars >= 0) {
    out.write(buffer, 0, chars)
    charsCopied += chars
    chars = read(buffer)
  }
  return charsCopied
}


fun Reader.forEachLine(action: Function1<in String, Unit>) {
  // use closes the buffered reader after the last line or when action throws.
  buffered().use { reader ->
    for (line in reader.lineSequence()) action.invoke(line)
  }
}

/**
 * constrainOnce makes a second iteration throw, since the reader can be consumed only once.
 */
public fun BufferedReader.lineSequence(): Sequence<String> = LineSequence(this).constrainOnce()

public inline fun Reader.readText(): String {
  val buffer = StringWriter()
  copyTo(buffer)
  return buffer.toString()
}
