package app.media.util

import java.io.InputStream
import java.nio.charset.Charset

/**
 * use closes the reader, and the stream with it, even when reading throws.
 */
object ResourceUtils {
    /** Reads the whole stream as text and closes it. */
    fun readStream(stream: InputStream, charset: Charset): String = stream.bufferedReader(charset).use { it.readText() }
}
