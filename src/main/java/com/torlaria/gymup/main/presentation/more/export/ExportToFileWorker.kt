/*
 * Builds a text export of programs, workouts or body measurements through the fragment's
 * repositories. It writes that text to a file in the app's external cache directory and returns
 * either the file path with a toast message or Error. Only the workouts export receives the
 * handler and the shared cancel array, which are passed straight to the repository.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.os.Handler

import com.torlaria.gymup.R

import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

import timber.log.Timber

private class ExportToFileWorker(
    private val expType: PreferencesExportFragment.ExportToFileDataType,
    private val fragment: PreferencesExportFragment,
    private val handler: Handler,
    private val cancel: BooleanArray
) {

    fun run(): PreferencesExportFragment.ExportToFileResult {
        val text: String
        val file: String
        val toastMsg: String
        when (expType) {
            PreferencesExportFragment.ExportToFileDataType.PROGRAMS -> {
                text = fragment.programRepo.getUserProgramsAsText()
                toastMsg = fragment.getString(R.string.prefExcel_programs_msg)
                file = "programs.txt"
            }
            PreferencesExportFragment.ExportToFileDataType.WORKOUTS -> {
                // The first argument is true when the billing repo reports no full access.
                text = fragment.workoutRepo.getWorkoutsAsText(
                    !fragment.billingAggregatorRepo.isFullAccess(),
                    handler,
                    cancel
                )
                toastMsg = fragment.getString(R.string.prefExcel_workouts_msg)
                file = "workouts.txt"
            }
            PreferencesExportFragment.ExportToFileDataType.MEASURES -> {
                text = fragment.bParamRepo.getBParamsAsText()
                toastMsg = fragment.getString(R.string.prefExcel_bodyMeasurements_msg)
                file = "body.txt"
            }
        }

        // Each data type has a fixed file name, and FileOutputStream overwrites by default, so a
        // new export replaces the previous file of that type.
        val filePath = fragment.requireContext().externalCacheDir.toString() + "/" + file
        try {
            val fOut = FileOutputStream(filePath)
            // The text is encoded as windows-1251 rather than the platform default charset.
            val myOutWriter = BufferedWriter(OutputStreamWriter(fOut, "windows-1251"))
            myOutWriter.write(text)
            myOutWriter.close()
        } catch (e: IOException) {
            Timber.e(e)
            return PreferencesExportFragment.ExportToFileResult.Error
        }
        return PreferencesExportFragment.ExportToFileResult.Success(filePath, toastMsg)
    }
}
