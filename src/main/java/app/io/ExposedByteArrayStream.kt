package app.io

import java.io.ByteArrayOutputStream

/**
 * The buffer can be longer than size(); only its first size() bytes hold data.
 */
internal class ExposedByteArrayStream(size: Int) : ByteArrayOutputStream(size) {
  // Hands out the internal buffer itself, without copying it.
  fun getBuffer(): ByteArray = buf
}
