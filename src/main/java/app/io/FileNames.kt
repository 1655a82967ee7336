/*
 * Strips the text after the last dot from a file's name.
 */
package app.io

import java.io.File

internal open class FileNames {

  companion object {

    @JvmStatic
    fun nameWithoutExtension(file: File): String {
      val name = file.name
      // With no dot the whole name comes back; "a.tar.gz" gives "a.tar".
      return name.substringBeforeLast('.')
    }
  }
}
