/*
 * File helpers that return false on failure rather than throwing: a channel-based byte copy and a
 * name swap of two existing files.
 */
package com.torlaria.gymup.core.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/** Copies [srcFile] if possible*/
fun copyFileIfPossible(srcFile: File?, dstFile: File?): Boolean {
    try {
        val inStream = FileInputStream(srcFile)
        val outStream = FileOutputStream(dstFile)
        inStream.channel.transferTo(0, inStream.channel.size(), outStream.channel)
        inStream.close()
        outStream.close()
        return true
    } catch (e: Exception) {
    }
    return false
}

/** Swaps file names if possible */
fun swapName(file1: File, file2: File): Boolean {
    if (file1.exists() && file2.exists()) {
        var tmpFile = File(file1.parent, "tmp")
        // Renames short-circuit in order: file1 to tmp, file2 to file1's path, tmp to file2's
        // path.
        if (file1.renameTo(tmpFile) && file2.renameTo(file1) && tmpFile.renameTo(file2)) {
            return true
        }
    }
    return false
}
