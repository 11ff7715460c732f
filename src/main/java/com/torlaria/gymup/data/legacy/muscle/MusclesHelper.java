/*
 * Works out which muscles a group of handbook exercises trains and paints them on a body scheme
 * image. Program, workout and set inputs are each reduced to an array of exercise ids, and the
 * array overload loads every exercise and sorts it into main muscles, secondary muscles that are
 * not also main, or exercises with no muscle data. The resulting MuscleScheme turns those lists
 * into comma-separated titles through ThExerciseManager, and into a bitmap by flood-filling
 * regions from fixed seed points per muscle id, red for main muscles and then yellow for secondary
 * ones.
 */
package com.torlaria.gymup.data.legacy.muscle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.appcore.utils.FloodFill;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

public class MusclesHelper {

    /**
     * Returns MuscleScheme of selected program.
     */
    public static MuscleScheme getMuscleScheme(Program program) {
        // Copies the program's exercise ids in list order into a primitive array for the array
        // overload; no de-duplication happens here, so a repeated id with unknown muscles is
        // listed in unknown once per occurrence.
        List<Long> thExerciseIds = program.getThExercisesIds();
        long[] thExerciseIdsArr = new long[thExerciseIds.size()];
        int i = 0;
        for (Long id : thExerciseIds) {
            thExerciseIdsArr[i] = id;
            i++;
        }
        return getMuscleScheme(thExerciseIdsArr);
    }

    /**
     * Returns MuscleScheme of selected training.
     */
    public static MuscleScheme getMuscleScheme(Workout workout) {
        // Same conversion as for a program, but only the exercises the workout reports as finished
        // are counted.
        List<Long> thExerciseIds = workout.getFinishedThExercisesIds();
        long[] thExerciseIdsArr = new long[thExerciseIds.size()];
        int i = 0;
        for (Long id : thExerciseIds) {
            thExerciseIdsArr[i] = id;
            i++;
        }
        return getMuscleScheme(thExerciseIdsArr);
    }

    /**
     * Returns MuscleScheme of thExerciseIds.
     */
    public static MuscleScheme getMuscleScheme(HashSet<Long> thExerciseIdsSet) {
        // A HashSet has no fixed order, so the order of muscles and unknown exercises in the
        // result follows the set's iteration order.
        long[] thExerciseIds = Longs.toArray(thExerciseIdsSet);
        return getMuscleScheme(thExerciseIds);
    }

    /**
     * Returns muscle scheme of thExerciseIds;
     * i.e. list of main/involved muscles and list of unknown th_exercises.
     */
    public static MuscleScheme getMuscleScheme(long[] thExerciseIds) {
        // For each id the exercise is loaded and classified; the order of ids decides the order of
        // muscles in the lists, since each list keeps first-seen order.
        MuscleScheme scheme = new MuscleScheme();
        // Secondary ids are gathered here first and filtered only after all exercises are read, so
        // a muscle that is secondary for one exercise and main for another ends up only in
        // mainMuscles whatever the order.
        List<Integer> involvedMuscles = new ArrayList<>();
        for (long thExId : thExerciseIds) {
            ThExercise thEx;
            try {
                thEx = new ThExercise(thExId);
            } catch (NoEntityException e) {
                continue;
            }
            // filling up of scheme data:
            if (thEx.mainMuscleWorked == -1 && thEx.otherMuscles == null) { // muscles are unknown
                scheme.unknown.add(thEx);
                continue;
            }
            if (thEx.mainMuscleWorked != -1 && !scheme.mainMuscles.contains(thEx.mainMuscleWorked)) { // уникальные main мышцы thEx
                scheme.mainMuscles.add(thEx.mainMuscleWorked);
            }
            if (thEx.otherMuscles != null) { // уникальные other coupling мышцы thEx
                // Secondary muscles are stored as semicolon-separated integer ids, for example
                // "3;7" gives 3 and 7. Empty pieces, as from an empty string, are skipped.
                for (String muscleId : thEx.otherMuscles.split(";")) {
                    if (muscleId.isEmpty()) {
                        continue;
                    }
                    // A piece that is not a plain integer, such as " 3" with a space, makes
                    // parseInt throw NumberFormatException, which is not caught in this method.
                    if (!involvedMuscles.contains(Integer.parseInt(muscleId))) {
                        involvedMuscles.add(Integer.parseInt(muscleId));
                    }
                }
            }
        }

        // Example: main muscles [5] and collected secondary ids [3, 5, 7] give otherMuscles [3,
        // 7], so the two lists never share an id.
        for (int muscleId : involvedMuscles) {
            if (!scheme.mainMuscles.contains(muscleId)) {
                scheme.otherMuscles.add(muscleId);
            }
        }
        return scheme;
    }

    /**
     * Points of muscle on the scheme image.
     */
    private static List<Point> getPointsForMuscle(int muscleId, boolean enhanced) {
        // Returns seed pixels on the scheme image for the given muscle id; ids outside 1 to 17 get
        // an empty list. Points mostly come in pairs with the same y, one on each side. Enhanced
        // mode adds seeds with x from 360 to 600, and ids 5, 10, 11, 12, 13 and 16 have seeds only
        // in enhanced mode, so without it they paint nothing.
        List<Point> list = new ArrayList<>();
        switch (muscleId)
        {
            case 1:
                list.add(new Point(170, 100));
                break;
            case 2:
                list.add(new Point(135, 95));
                list.add(new Point(205, 95));
                if (enhanced) {
                    list.add(new Point(470, 75));
                    list.add(new Point(490, 75));
                    list.add(new Point(465, 120));
                    list.add(new Point(490, 120));
                }
                break;
            case 3:
                list.add(new Point(115, 110));
                list.add(new Point(230, 110));
                if (enhanced) {
                    list.add(new Point(400, 120));
                    list.add(new Point(560, 120));
                    list.add(new Point(420, 125));
                    list.add(new Point(540, 125));
                }
                break;
            case 4:
                list.add(new Point(140, 140));
                list.add(new Point(200, 140));
                break;
            case 5:
                if (enhanced) {
                    list.add(new Point(450, 180));
                    list.add(new Point(515, 180));
                    list.add(new Point(422, 154));
                    list.add(new Point(543, 154));
                    list.add(new Point(425, 137));
                    list.add(new Point(540, 137));
                    list.add(new Point(440, 135));
                    list.add(new Point(525, 135));
                    list.add(new Point(450, 150));
                    list.add(new Point(515, 150));
                }
                break;
            case 6:
                list.add(new Point(95, 180));
                list.add(new Point(245, 180));
                break;
            case 7:
                list.add(new Point(75, 180));
                list.add(new Point(265, 180));
                if (enhanced) {
                    list.add(new Point(385, 170));
                    list.add(new Point(575, 170));
                    list.add(new Point(400, 165));
                    list.add(new Point(560, 165));
                    list.add(new Point(400, 200));
                    list.add(new Point(560, 200));
                }
                break;
            case 8:
                list.add(new Point(45, 260));
                list.add(new Point(295, 260));
                list.add(new Point(65, 220));
                list.add(new Point(275, 220));
                list.add(new Point(80, 230));
                list.add(new Point(260, 230));
                list.add(new Point(70, 255));
                list.add(new Point(270, 255));
                if (enhanced) {
                    list.add(new Point(360, 228));
                    list.add(new Point(600, 228));
                    list.add(new Point(370, 245));
                    list.add(new Point(590, 245));
                    list.add(new Point(385, 245));
                    list.add(new Point(575, 245));
                }
                break;
            case 9:
                list.add(new Point(160, 180));
                list.add(new Point(180, 180));
                list.add(new Point(160, 200));
                list.add(new Point(180, 200));
                list.add(new Point(160, 220));
                list.add(new Point(180, 220));
                list.add(new Point(160, 250));
                list.add(new Point(180, 250));
                break;
            case 10:
                if (enhanced) {
                    list.add(new Point(470, 230));
                    list.add(new Point(490, 230));
                }
                break;
            case 11:
                if (enhanced) {
                    list.add(new Point(440, 245));
                    list.add(new Point(515, 245));
                    list.add(new Point(470, 260));
                    list.add(new Point(490, 260));
                }
                break;
            case 12:
                if (enhanced) {
                    list.add(new Point(440, 270));
                    list.add(new Point(520, 270));
                    list.add(new Point(450, 320));
                    list.add(new Point(510, 320));
                }
                break;
            case 13:
                if (enhanced) {
                    list.add(new Point(420, 330));
                    list.add(new Point(540, 330));
                }
                break;
            case 14:
                list.add(new Point(140, 310));
                list.add(new Point(200, 310));
                list.add(new Point(130, 360));
                list.add(new Point(210, 360));
                break;
            case 15:
                list.add(new Point(155, 355));
                list.add(new Point(180, 355));
                if (enhanced) {
                    list.add(new Point(470, 370));
                    list.add(new Point(490, 370));
                }
                break;
            case 16:
                if (enhanced) {
                    list.add(new Point(440, 360));
                    list.add(new Point(530, 360));
                    list.add(new Point(450, 360));
                    list.add(new Point(500, 360));
                    list.add(new Point(465, 400));
                    list.add(new Point(500, 400));
                }
                break;
            case 17:
                list.add(new Point(120, 545));
                list.add(new Point(150, 525));
                list.add(new Point(190, 525));
                list.add(new Point(220, 525));
                if (enhanced) {
                    list.add(new Point(430, 500));
                    list.add(new Point(530, 500));
                    list.add(new Point(450, 500));
                    list.add(new Point(500, 500));
                }
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Result holder whose lists start empty and are filled by getMuscleScheme(long[]); mainMuscles
     * and otherMuscles hold muscle ids without repeats, and unknown holds exercises with no muscle
     * data.
     */
    public static class MuscleScheme {
        public List<Integer> mainMuscles;
        public List<Integer> otherMuscles;
        public List<ThExercise> unknown;

        public MuscleScheme() {
            mainMuscles = new ArrayList<>();
            otherMuscles = new ArrayList<>();
            unknown = new ArrayList<>();
        }


        public String getMainMusclesText() {
            return getMusclesStr(mainMuscles);
        }

        public String getOtherMusclesText() {
            return getMusclesStr(otherMuscles);
        }

        /**
         * Joins best names with ", ", so two unknown exercises give "A, B" and an empty list gives
         * "".
         */
        public String getUnknownThExercises() {
            String res = "";
            for (ThExercise thExercise : unknown) {
                res += (res.equals("") ? "" : ", ") + thExercise.getBestName();
            }
            return res;
        }

        /**
         * Returns comma-separated muscles titles.
         */
        private String getMusclesStr(List<Integer> muscles) {
            // Ids for which the manager has no title are skipped; the separator is only put before
            // the second and later titles, so no leading comma appears even when the first id is
            // skipped.
            ThExerciseManager mgr = ThExerciseManager.get();
            String str = "";
            for (Integer muscleId : muscles) {
                String musLatName = mgr.getMuscleTitleById(muscleId);
                if (musLatName == null) {
                    continue;
                }
                str += (str.equals("") ? "" : ", ") + musLatName;
            }
            return str;
        }

        /**
         * Returns Bitmap with painted muscle scheme.
         */
        public Bitmap getFilledBitmap(boolean enhanced, boolean lightTheme) {
            // Loads the full scheme image for the dark or light theme from assets, then colours it
            // in place.
            Bitmap bitmap;
            String assetFilePath = "muscles/dark/all.png";
            if (lightTheme) {
                assetFilePath = "muscles/light/all.png";
            }
            InputStream is = null;
            try {
                is = GymupApp.get().getAssets().open(assetFilePath);
                // BitmapFactory returns an immutable bitmap, so a mutable ARGB_8888 copy is made
                // for the fills to draw on.
                bitmap = BitmapFactory.decodeStream(is)
                        .copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                Timber.e(e);
                // A missing or unreadable asset is logged and the method returns null, so callers
                // must handle null.
                return null;
            } finally {
                // The stream is closed on both the success and failure paths; a failure while
                // closing is only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        Timber.e(ex);
                    }
                }
            }

            FloodFill floodFill = new FloodFill();

            // Every seed point of each listed muscle starts a fill, red for main ids and then
            // yellow for secondary ids; an id with no points in the current mode leaves the image
            // unchanged.
            for (Integer muscleId : mainMuscles) {
                for (Point point : getPointsForMuscle(muscleId, enhanced)) {
                    floodFill.floodFill(bitmap, point, 0, Color.RED);
                }
            }
            for (Integer muscleId : otherMuscles) {
                for (Point point : getPointsForMuscle(muscleId, enhanced)) {
                    floodFill.floodFill(bitmap, point, 0, Color.YELLOW);
                }
            }
            return bitmap;
        }
    }
}
