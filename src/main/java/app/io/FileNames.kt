package app.io

import app.text.partAtLastDelimiter
import java.io.File

internal open class FileNames : PathBase() {

  companion object {

    @JvmStatic
    fun nameWithoutExtension(file: File): String {
      // Only the last path segment is used, so dots in directory names never count.
      val name = file.name
      return name.partAtLastDelimiter('.', "")
    }
  }
}
