/*
 * Works out which muscles a set of exercises trains and paints the result onto a body image. Each
 * getMuscleScheme overload turns its input (a program id, a workout or an id set) into a LongArray
 * of exercise ids and passes it to the LongArray version. That version looks up each exercise in
 * thExerciseRepo and sorts the muscle ids into the main, other and unknown lists of a
 * MuscleScheme. The scheme opens an asset image and flood-fills fixed seed points from
 * getPointsForMuscle, red for main muscles and yellow for other muscles. Its text properties join
 * muscle names from thExerciseRepo.muscleMap, and exercise names, into comma-separated strings.
 */
package com.torlaria.gymup.feature.muscleanalyzer.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.usecase.GetFinishedThExercisesIdsUseCase
import com.google.common.primitives.Longs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber
import java.io.IOException

/**
 * Calculates and show color muscles scheme
 */
object MusclesHelper {

    /**
     * Resolved lazily through Koin on first access, like the fields below. Only getFilledBitmap
     * uses it, to open asset images.
     */
    private val context: Context by inject(Context::class.java)
    /**
     * Serves two purposes: exercise lookup by id in getMuscleScheme, and the muscleMap that
     * MuscleScheme.getMusclesStr uses to turn muscle ids into names.
     */
    internal val thExerciseRepo: ThExerciseRepo by inject(ThExerciseRepo::class.java)
    /**
     * Used only to list the exercise ids that belong to a program.
     */
    private val dExerciseRepo: DExerciseRepo by inject(DExerciseRepo::class.java)
    /**
     * Invoked with a workout; only the exercise ids it returns are counted for that workout.
     */
    private val getFinishedThExercisesIdsUseCase:
            GetFinishedThExercisesIdsUseCase by inject(GetFinishedThExercisesIdsUseCase::class.java)

    /**
     * Duplicate ids from the program add no extra muscles. An exercise without muscle data would,
     * however, appear twice in unknown.
     */
    suspend fun getMuscleScheme(programId: Long): MuscleScheme {
        val thExerciseIds = dExerciseRepo.getThExIdsForProgram(programId).toLongArray()
        return getMuscleScheme(thExerciseIds)
    }

    /**
     * Exercises in the workout that the use case does not return are ignored.
     */
    suspend fun getMuscleScheme(workout: Workout): MuscleScheme {
        val thExIdsArray = getFinishedThExercisesIdsUseCase(workout).toLongArray()
        return getMuscleScheme(thExIdsArray)
    }

    /**
     * Guava's Longs.toArray unboxes the set. A HashSet has no defined iteration order, so the
     * order of muscles in the result follows whatever order the set yields.
     */
    suspend fun getMuscleScheme(thExercises: HashSet<Long>): MuscleScheme {
        return getMuscleScheme(Longs.toArray(thExercises))
    }

    /**
     * Runs the lookups on Dispatchers.Default and returns the scheme once the block completes. Ids
     * the repo returns null for are skipped silently. An exercise goes to unknown only when both
     * muscle fields are null. Example: exercise A has main 1 and other "4;2", exercise B has main
     * 2 and other "1". The result is mainMuscles [1, 2] and otherMuscles [4].
     */
    suspend fun getMuscleScheme(thExIdArray: LongArray): MuscleScheme {
        val muscleScheme = MuscleScheme()
        withContext(Dispatchers.Default) {
            // Secondary ids are gathered here and filtered only after every exercise has been
            // seen. A muscle that is secondary for an early exercise can become main through a
            // later one.
            val tmpOtherMuscles = mutableListOf<Int>()
            thExIdArray.forEach { thExId ->
                thExerciseRepo.getThExercise(thExId)?.let { thExercise ->
                    if (thExercise.mainMuscleWorked == null && thExercise.otherMuscles == null) {
                        muscleScheme.unknown.add(thExercise)
                    } else {
                        // Main muscles keep first-seen order without duplicates, because of the
                        // contains check.
                        thExercise.mainMuscleWorked?.let {
                            if (!muscleScheme.mainMuscles.contains(it)) muscleScheme.mainMuscles.add(it)
                        }
                        // trailing empty entries are dropped, as String.split does
                        thExercise.otherMuscles?.split(";".toRegex())?.dropLastWhile { it.isEmpty() }
                            ?.toTypedArray()?.forEach { muscleId ->
                                val muscleIdInt = muscleId.toInt()
                                // toInt throws NumberFormatException for any non-numeric entry,
                                // which ends the whole call. That includes an empty entry in the
                                // middle, as in "3;;4". The contains check keeps this list free of
                                // duplicates in first-seen order.
                                if (!tmpOtherMuscles.contains(muscleIdInt)) tmpOtherMuscles.add(muscleIdInt)
                            }
                    }
                }
            }
            // At this point a secondary muscle is dropped if any exercise in the set has it as its
            // main muscle. In the example above, 2 and 1 are removed and only 4 remains.
            tmpOtherMuscles.forEach { muscleId ->
                if (!muscleScheme.mainMuscles.contains(muscleId)) muscleScheme.otherMuscles.add(muscleId)
            }
        }
        // An empty id array yields a scheme with all three lists empty.
        return muscleScheme
    }

    /**
     * Maps a muscle id to seed pixel coordinates in the asset image, which serve as flood-fill
     * starting points. The list is fresh and mutable on each call.
     */
    private fun getPointsForMuscle(mainMuscleWorked: Int, isShowBackView: Boolean): MutableList<Point> {
        val output = mutableListOf<Point>()

        // Ids outside 1..17 match no branch and return an empty list. Points added without a
        // condition all have x of 295 or less, and back-view points all have x of 360 or more. The
        // back view adds points and never removes the unconditional ones.
        when (mainMuscleWorked) {
            1 -> { // chest
                output.add(Point(170,100)) // грудные
            }
            2 -> { // c5/c6
                output.add(Point(135,95)) // дельты
                output.add(Point(205,95)) // дельты
                // The empty false branches add nothing, so with back view off, id 2 yields only
                // its two unconditional points. The same pattern holds for every id below.
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(470,75)) // дельты
                        output.add(Point(490,75)) // дельты
                        output.add(Point(465,120)) // трапеция
                        output.add(Point(490,120)) // трапеция
                    }
                }
            }
            3 -> { // c7/t1
                output.add(Point(115,110)) // дельты
                output.add(Point(230,110)) // дельты
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(400,120)) // задние дельты
                        output.add(Point(560,120)) // задние дельты
                        output.add(Point(420,125)) // трапеция
                        output.add(Point(540,125)) // трапеция
                    }
                }
            }
            4 -> { // biceps
                output.add(Point(140,140)) // бицепс левый
                output.add(Point(200,140)) // бицепс правый
            }
            5 -> { // trapezius
                // Ids 5, 10, 11, 12, 13 and 16 have points only in their true branch, so they
                // produce an empty list when isShowBackView is false.
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(450,180)) // левая широчайшая мышца спины
                        output.add(Point(515,180)) // правая широчайшая мышца спины
                        output.add(Point(422,154)) // левая большая круглая мышца
                        output.add(Point(543,154)) // правая большая круглая мышца
                        output.add(Point(425,137)) // трапеция
                        output.add(Point(540,137)) // трапеция
                        output.add(Point(440,135)) // трапеция
                        output.add(Point(525,135)) // трапеция
                        output.add(Point(450,150)) // трапеция
                        output.add(Point(515,150)) // трапеция
                    }
                }
            }
            6 -> { // бицепс
                output.add(Point(95,180))
                output.add(Point(245,180))
            }
            7 -> { // широчайшие + нижняя часть спины
                output.add(Point(75,180))
                output.add(Point(265,180))
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(385, 170)) // левая широчайшая мышца спины
                        output.add(Point(575, 170)) // правая широчайшая мышца спины
                        output.add(Point(400, 165)) // левая задняя дельта
                        output.add(Point(560, 165)) // правая задняя дельта
                        output.add(Point(400, 200)) // нижняя часть спины левая
                        output.add(Point(560, 200)) // нижняя часть спины левая
                    }
                }
            }
            8 -> { // triceps (full)
                output.add(Point(45,260))// t mid левый
                output.add(Point(295,260))// t mid правый
                output.add(Point(65,220))// t lat левый
                output.add(Point(275,220))// t lat правый
                output.add(Point(80,230))// t long левый
                output.add(Point(260,230))// t long правый
                output.add(Point(70,255))// t major белое
                output.add(Point(270,255))// t major белое

                when(isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(360, 228)) // трицепс внешний
                        output.add(Point(600, 228)) // трицепс внешний
                        output.add(Point(370, 245)) // трицепс внутренний
                        output.add(Point(590, 245)) // трицепс внутренний
                        output.add(Point(385, 245)) // трицепс длинная головка
                        output.add(Point(575, 245)) // трицепс длинная головка
                    }
                }
            }
            9 -> { // abs
                output.add(Point(160,180))
                output.add(Point(180,180))
                output.add(Point(160,200))
                output.add(Point(180,200))
                output.add(Point(160,220))
                output.add(Point(180,220))
                output.add(Point(160,250))
                output.add(Point(180,250))
            }
            10 -> { // нижняя часть спины
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(470, 230))
                        output.add(Point(490, 230))
                    }
                }
            }
            11 -> { //широчайшие + задние дельты
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(440, 245)) // широчайшая левая
                        output.add(Point(515, 245)) // широчайшая правая
                        output.add(Point(470, 260)) // задняя дельта левая
                        output.add(Point(490, 260)) // задняя дельта правая
                    }
                }
            }
            12 -> { // трапеция снизу, часть широчайших + часть средней дельты + рвр
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(440, 270)) // широчайшая левая
                        output.add(Point(520, 270)) // широчайшая правая
                        output.add(Point(450, 320)) // средняя дельта
                        output.add(Point(510, 320)) // средняя дельта
                    }
                }
            }
            13 -> { // бока + жопа
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(420, 330)) // бок
                        output.add(Point(540, 330)) // бок
                    }
                }
            }
            14 -> { // quadriceps
                output.add(Point(140,310))// quadriceps левый
                output.add(Point(200,310))// quadriceps правый
                output.add(Point(130,360))// quadriceps левый
                output.add(Point(210,360))// quadriceps правый
            }
            15 -> { // calves front
                output.add(Point(155,355))// calves front левый
                output.add(Point(180,355))// calves front правый

                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(470, 370)) // calves задние левый
                        output.add(Point(490, 370)) // calves задние правый
                    }
                }
            }
            16 -> { // hamstrings (only back)
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(440, 360)) // седалищная левая
                        output.add(Point(450, 360)) // седалищная правая

                        output.add(Point(465, 400)) // бицепс левый
                        output.add(Point(500, 400)) // бицепс правый
                        output.add(Point(515, 400)) // бицепс левый
                        output.add(Point(530, 360)) // бицепс правый
                    }
                }
            }
            17 -> { // calves
                output.add(Point(120,545))// calves левый
                output.add(Point(150,525))// calves левый
                output.add(Point(190,525))// calves правый
                output.add(Point(220,525))// calves правый
                when (isShowBackView) {
                    false -> {

                    }
                    true -> {
                        output.add(Point(430,500)) // calves левый
                        output.add(Point(530,500)) // calves правый
                        output.add(Point(450,500)) // soleus левый
                        output.add(Point(500,500)) // soleus правый
                    }
                }
            }
        }

        return output
    }

    /**
     * Holds the result of getMuscleScheme. The lists are public vars, and getFilledBitmap and the
     * text properties read their current contents each time they are called.
     */
    class MuscleScheme {
        var mainMuscles = mutableListOf<Int>() // главные мышцы в нагрузке
        /**
         * When built by getMuscleScheme, this list never contains an id that is also in
         * mainMuscles.
         */
        var otherMuscles = mutableListOf<Int>() // остальные мышцы в нагрузке
        /**
         * Can hold the same exercise more than once if its id was passed more than once.
         */
        var unknown = mutableListOf<ThExercise>() // неизвестные упр-я (нет информации о муслах)

        /**
         * @return null if failed
         */
        fun getFilledBitmap (isShowBackView: Boolean, isLightTheme: Boolean) : Bitmap? {
            // The theme only chooses which image is opened. The same seed points are used for both
            // images.
            val fileName = if (isLightTheme) "muscles/light/all.png" else "muscles/dark/all.png"
            // A failure to open the asset is logged and ends the call with null, which is the
            // documented failure result.
            val inStream = try {
                context.assets.open(fileName)
            } catch (e: IOException) {
                Timber.e(e)
                return null
            }
            // copy with mutable set to true gives a writable ARGB_8888 bitmap for floodFill to
            // paint on. A bitmap from decodeStream without options is immutable.
            val bitmap = BitmapFactory.decodeStream(inStream).copy(Bitmap.Config.ARGB_8888, true)

            try {
                // Close failures are only logged. The bitmap is already decoded, so the result is
                // unaffected.
                inStream.close()
            } catch (e: IOException) {
                Timber.e(e)
            }

            // Each seed point of each main muscle is passed to MediaHelper.floodFill with
            // Color.TRANSPARENT and Color.RED. Main muscles are processed before other muscles.
            mainMuscles.forEach { muscle ->
                getPointsForMuscle(muscle, isShowBackView).forEach {
                    MediaHelper.floodFill(bitmap, it, Color.TRANSPARENT, Color.RED)
                }
            }

            // The same seeding is used for secondary muscles, with Color.YELLOW. A muscle whose
            // points list is empty, such as a back-only id with the front view, paints nothing.
            otherMuscles.forEach { muscle ->
                getPointsForMuscle(muscle, isShowBackView).forEach {
                    MediaHelper.floodFill(bitmap, it, Color.TRANSPARENT, Color.YELLOW)
                }
            }
            // The returned bitmap is the painted copy. The asset stream has already been closed.
            return bitmap
        }

        /**
         * Names follow the list order. Ids that are missing from muscleMap are skipped and add no
         * separator.
         */
        val mainMusclesText get() = getMusclesStr(mainMuscles)

        val otherMusclesText get() = getMusclesStr(otherMuscles)

        /**
         * Joins bestName of each unknown exercise with ", ". An empty list gives an empty string.
         */
        val unknownThExercises: String get() {
            var text = ""
            unknown.forEach {
                val separator = if (text == "") "" else ", "
                text += "$separator${it.bestName}"
            }
            return text
        }

        /**
         * Example: for [1, 4] where both ids are in muscleMap, the result is the name for 1, then
         * ", ", then the name for 4. The separator is added only once text is non-empty.
         */
        private fun getMusclesStr(muscleList: List<Int>): String {
            var text = ""
            muscleList.forEach { muscleId ->
                thExerciseRepo.muscleMap[muscleId]?.let { muscle ->
                    val separator = if (text == "") "" else ", "
                    text += "$separator$muscle"
                }
            }
            return text
        }
    }
}
