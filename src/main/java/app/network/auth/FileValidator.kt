/*
 * Decides whether some data is valid given optional source and target files.
 */
package app.network.auth

import java.io.File

interface FileValidator {
    fun isValid(data: Any?, source: File?, target: File?): Boolean
}
