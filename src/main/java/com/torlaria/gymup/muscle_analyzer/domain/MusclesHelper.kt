/*
 * Turns a program's exercise ids, the ids returned by WorkoutRepo.finishedThExercisesIds for a
 * workout, or an explicit id set into a MuscleScheme, and renders that scheme as text or as a
 * colored body image. Every getMuscleScheme overload collects ids and hands them to the LongArray
 * version. That version looks up each exercise, sorts its muscle ids into main, other or unknown,
 * and then removes from other any id already in main. The scheme colors muscles by passing the
 * seed points from getPointsForMuscle to MediaHelper.floodFill on a theme-specific asset, and
 * names them through the repository's muscle map. The object's repositories and Context are shared
 * by all calls and are resolved lazily from Koin.
 */
package com.torlaria.gymup.muscle_analyzer.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber
import java.io.IOException
import java.io.InputStream

object MusclesHelper {
    /**
     * Resolved lazily from the global Koin context on first access, so Koin must be started before
     * any member that reads these properties runs.
     */
    private val context: Context by inject(Context::class.java)
    internal val thExerciseRepo: ThExerciseRepo by inject(ThExerciseRepo::class.java)
    private val programRepo: ProgramRepo by inject(ProgramRepo::class.java)
    private val workoutRepo: WorkoutRepo by inject(WorkoutRepo::class.java)

    /**
     * @return MuscleScheme with mainMuscles, otherMuscles and unknown for [programId]
     */
    suspend fun getMuscleScheme(programId: Long): MuscleScheme {
        val thExIds = programRepo.getThExIdsForProgram(programId)
        return getMuscleScheme(thExIds.toLongArray())
    }

    /**
     * @return MuscleScheme with mainMuscles, otherMuscles and unknown for [workout]
     */
    suspend fun getMuscleScheme(workout: Workout): MuscleScheme {
        val list = workoutRepo.finishedThExercisesIds(workout)
        return getMuscleScheme(list.toLongArray())
    }

    /**
     * @return MuscleScheme with mainMuscles, otherMuscles and unknown for [thExercises]
     */
    suspend fun getMuscleScheme(thExercises: HashSet<Long>): MuscleScheme {
        // A HashSet holds no duplicate ids, but its iteration order is not defined, and neither is
        // the resulting order of muscles in the scheme.
        return getMuscleScheme(thExercises.toLongArray())
    }

    /**
     * @return MuscleScheme with mainMuscles, otherMuscles and unknown for [thExIdArray]
     */
    suspend fun getMuscleScheme(thExIdArray: LongArray): MuscleScheme {
        // The scheme is filled inside the withContext block and returned only after that block
        // completes, so callers never receive a half-built result.
        val scheme = MuscleScheme()
        // Runs the per-exercise lookups and string parsing on the Default dispatcher, off the
        // caller's thread.
        withContext(Dispatchers.Default) {
            // Other muscles are gathered across all exercises before filtering. A muscle listed as
            // other in an early exercise and as main in a later one is therefore still kept out of
            // otherMuscles.
            val otherMuscles = ArrayList<Int>()

            for (thEId in thExIdArray) {
                // Ids the repository cannot resolve yield null and are skipped, so they appear in
                // none of the three lists.
                val tEx = thExerciseRepo.getThExercise(thEId)
                if (tEx != null) {
                    // Only an exercise with neither field set counts as unknown. It is not
                    // deduplicated, so an id repeated in the array adds the same exercise again.
                    if (tEx.mainMuscleWorked == null && tEx.otherMuscles == null) {
                        scheme.unknown.add(tEx)
                    } else {
                        // process tEx.mainMuscleWorked
                        tEx.mainMuscleWorked?.let {
                            // Keeps first-seen order and avoids duplicates with a linear contains
                            // check.
                            if (!scheme.mainMuscles.contains(it))  //have not, add
                                scheme.mainMuscles.add(it)
                        }

                        // process tEx.otherMuscles
                        tEx.otherMuscles?.let {
                            // Entries must be semicolon-separated integers, and only trailing
                            // empty pieces are dropped. For example, "3;7;" splits to [3, 7, ""]
                            // and yields 3 and 7, while an empty or non-numeric piece elsewhere
                            // makes toInt throw NumberFormatException.
                            val muscleIds = it.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                            for (s in muscleIds) {
                                if (!otherMuscles.contains(s.toInt()))  //have not, add
                                    otherMuscles.add(s.toInt())
                            }
                        }

                    }
                }
            }

            // remove muscles from otherMuscles list if they're in main already
            for (m in otherMuscles)
                // Example: exercise A has otherMuscles "4;6" and exercise B has main muscle 4.
                // After the loop mainMuscles is [4] and otherMuscles becomes [6].
                if (!scheme.mainMuscles.contains(m))
                    scheme.otherMuscles.add(m)
        }
        return scheme
    }

    /**
     * Maps a muscle id to seed points on the image, and unlisted ids give an empty list. Ids 5,
     * 10, 11, 12, 13 and 16 have points only when isShowBackView is true, so with the back view
     * off they are never colored. For id 2, the back view adds four points to the two front ones,
     * returning six.
     */
    private fun getPointsForMuscle(
        muscleId: Int,
        isShowBackView: Boolean
    ): ArrayList<Point> {
        val points = ArrayList<Point>()
        when (muscleId) {
            1 -> {
                points.add(Point(170, 100))
            }
            2 -> {
                points.add(Point(135, 95))
                points.add(Point(205, 95))

                if (isShowBackView) {
                    points.add(Point(470, 75))
                    points.add(Point(490, 75))
                    points.add(Point(465, 120))
                    points.add(Point(490, 120))
                }
            }
            3 -> {
                points.add(Point(115, 110))
                points.add(Point(230, 110))

                if (isShowBackView) {
                    points.add(Point(400, 120))
                    points.add(Point(560, 120))
                    points.add(Point(420, 125))
                    points.add(Point(540, 125))
                }
            }
            4 -> {
                points.add(Point(140, 140))
                points.add(Point(200, 140))
            }
            5 -> {
                if (isShowBackView) {
                    points.add(Point(450, 180))
                    points.add(Point(515, 180))
                    points.add(Point(422, 154))
                    points.add(Point(543, 154))
                    points.add(Point(425, 137))
                    points.add(Point(540, 137))
                    points.add(Point(440, 135))
                    points.add(Point(525, 135))
                    points.add(Point(450, 150))
                    points.add(Point(515, 150))
                }
            }
            6 -> {
                points.add(Point(95, 180))
                points.add(Point(245, 180))
            }
            7 -> {
                points.add(Point(75, 180))
                points.add(Point(265, 180))

                if (isShowBackView) {
                    points.add(Point(385, 170))
                    points.add(Point(575, 170))
                    points.add(Point(400, 165))
                    points.add(Point(560, 165))
                    points.add(Point(400, 200))
                    points.add(Point(560, 200))
                }
            }
            8 -> {
                points.add(Point(45, 260))
                points.add(Point(295, 260))
                points.add(Point(65, 220))
                points.add(Point(275, 220))
                points.add(Point(80, 230))
                points.add(Point(260, 230))
                points.add(Point(70, 255))
                points.add(Point(270, 255))

                if (isShowBackView) {
                    points.add(Point(360, 228))
                    points.add(Point(600, 228))
                    points.add(Point(370, 245))
                    points.add(Point(590, 245))
                    points.add(Point(385, 245))
                    points.add(Point(575, 245))
                }
            }
            9 -> {
                points.add(Point(160, 180))
                points.add(Point(180, 180))
                points.add(Point(160, 200))
                points.add(Point(180, 200))
                points.add(Point(160, 220))
                points.add(Point(180, 220))
                points.add(Point(160, 250))
                points.add(Point(180, 250))
            }
            10 -> {
                if (isShowBackView) {
                    points.add(Point(470, 230))
                    points.add(Point(490, 230))
                }
            }
            11 -> {
                if (isShowBackView) {
                    points.add(Point(440, 245))
                    points.add(Point(515, 245))
                    points.add(Point(470, 260))
                    points.add(Point(490, 260))
                }
            }
            12 -> {
                if (isShowBackView) {
                    points.add(Point(440, 270))
                    points.add(Point(520, 270))
                    points.add(Point(450, 320))
                    points.add(Point(510, 320))
                }
            }
            13 -> {
                if (isShowBackView) {
                    points.add(Point(420, 330))
                    points.add(Point(540, 330))
                }
            }
            14 -> {
                points.add(Point(140, 310))
                points.add(Point(200, 310))
                points.add(Point(130, 360))
                points.add(Point(210, 360))
            }
            15 -> {
                points.add(Point(155, 355))
                points.add(Point(180, 355))

                if (isShowBackView) {
                    points.add(Point(470, 370))
                    points.add(Point(490, 370))
                }
            }
            16 -> {
                if (isShowBackView) {
                    points.add(Point(440, 360))
                    points.add(Point(450, 360))
                    points.add(Point(465, 400))
                    points.add(Point(500, 400))
                    points.add(Point(515, 400))
                    points.add(Point(530, 360))
                }
            }
            17 -> {
                points.add(Point(120, 545))
                points.add(Point(150, 525))
                points.add(Point(190, 525))
                points.add(Point(220, 525))

                if (isShowBackView) {
                    points.add(Point(430, 500))
                    points.add(Point(530, 500))
                    points.add(Point(450, 500))
                    points.add(Point(500, 500))
                }
            }
        }
        return points
    }

    /**
     * Result of getMuscleScheme: main and other muscle ids kept disjoint, plus exercises with no
     * muscle data. The lists are public vars, and nothing re-checks that they stay disjoint if
     * callers change them.
     */
    class MuscleScheme() {
        var mainMuscles: MutableList<Int> = ArrayList()
        var otherMuscles: MutableList<Int> = ArrayList()
        var unknown: MutableList<ThExercise> = ArrayList()

        /**
         * @return `Bitmap` where:
         * - worked main muscles are colored with red
         * - worked other muscles are colored with yellow
         * If error occurs, returns null.
         */
        fun getFilledBitmap(isShowBackView: Boolean, isLightTheme: Boolean): Bitmap? {
            // The asset chosen depends only on the theme; isShowBackView changes only which seed
            // points are filled.
            val filePath: String = if (isLightTheme) {
                "muscles/light/all.png"
            } else {
                "muscles/dark/all.png"
            }
            val inputStream: InputStream
            try {
                // A missing or unreadable asset is logged and turns into a null result instead of
                // an exception.
                inputStream = context.assets.open(filePath)
            } catch (e: IOException) {
                Timber.e(e)
                return null
            }
            // Decoded bitmaps are immutable by default, so a mutable ARGB_8888 copy is made for
            // the fill calls to write into.
            val bitmap = BitmapFactory
                .decodeStream(inputStream)
                .copy(Bitmap.Config.ARGB_8888, true)
            try {
                // The stream is closed only after decoding. A failure to close is just logged, and
                // the bitmap is still returned.
                inputStream.close()
            } catch (ioe: IOException) {
                Timber.e(ioe)
            }
            // colorize muscles on bitmap
            val mColorRedARGB: Int = Color.RED
            val colorYellowARGB: Int = Color.YELLOW
            // Main muscles are filled red first, then other muscles yellow. The two id lists are
            // disjoint when built by getMuscleScheme.
            for (muscle in mainMuscles) {
                val planPoints = getPointsForMuscle(muscle, isShowBackView)
                for (p in planPoints) MediaHelper.floodFill(bitmap, p, 0, mColorRedARGB)
            }
            for (muscle in otherMuscles) {
                val planPoints = getPointsForMuscle(muscle, isShowBackView)
                for (p in planPoints) MediaHelper.floodFill(bitmap, p, 0, colorYellowARGB)
            }
            return bitmap
        }

        /**
         * Both text getters return an empty string when the list is empty or when no id has a name
         * in the muscle map.
         */
        fun getMainMusclesText(): String = getMusclesStr(mainMuscles)

        fun getOtherMusclesText(): String = getMusclesStr(otherMuscles)

        /**
         * Joins the best names of unknown exercises with ", ". For example, two exercises named A
         * and B give "A, B", and an empty list gives an empty string.
         */
        fun getUnknownThExercises(): String {
            var s = ""
            for (tEx in unknown)
                s += (if (s == "") "" else ", ") + getBestName(tEx)
            return s
        }

        /**
         * @return comma-separated names of the muscles in [muscleList]
         */
        private fun getMusclesStr(muscleList: List<Int>): String {
            // The separator depends on whether anything has been written yet, so ids skipped for
            // lacking a map entry leave no stray comma. For example, ids [3, 99] with only 3
            // mapped give just the name for 3.
            var res = ""
            for (m in muscleList)
                thExerciseRepo.getMuscleMap()[m]?.let {
                    res += (if (res == "") "" else ", ") + it
                }
            return res
        }
    }
}
