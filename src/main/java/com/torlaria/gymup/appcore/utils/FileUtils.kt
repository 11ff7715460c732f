/*
 * File helpers: copying one file's bytes into another through channels, and swapping two files'
 * names via a temporary file.
 */
package com.torlaria.gymup.appcore.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * @return true if file was successfully copied
 */
fun copyFileIfPossible(srcFile: File?, dstFile: File?): Boolean {
    try {
        //if file not exists, it will be created automatically:
        val inputStream = FileInputStream(srcFile)
        val outputStream = FileOutputStream(dstFile)
        val src = inputStream.channel
        val dst = outputStream.channel
        src.transferTo(0, src.size(), dst)
        inputStream.close()
        outputStream.close()
        return true

    } catch (e: Exception) {
        // Any failure while opening or copying, including a missing source, is reported as false
        // rather than thrown.
        return false
    }
}

fun swapName(file1: File, file2: File): Boolean {
    if (!file1.exists() || !file2.exists()) return false
    val tmpFile = File(file1.parent, "tmp")
    // Each rename runs only if the one before it succeeded.
    return file1.renameTo(tmpFile) && file2.renameTo(file1) && tmpFile.renameTo(file2)
}
