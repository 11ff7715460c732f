/*
 * Turns exercise ids into the muscles they work and draws them. getMuscleScheme loads each
 * exercise, gathers main muscles and the numbers in each ";"-separated secondary list, then drops
 * any secondary muscle that is also main. Exercises with neither kind of muscle data are filed as
 * unknown. MuscleScheme holds the three lists. getFilledBitmap copies a bundled body image and
 * flood-fills it from fixed seed points per muscle number, main muscles in red and secondary ones
 * in yellow. The text methods join muscle names or exercise names with commas.
 */
package com.torlaria.gymup.muscle_analyzer.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.appcore.utils.FloodFill;
import com.torlaria.gymup.exercise.model.ThExercise;
import com.torlaria.gymup.exercise.model.ThExerciseManager;
import com.torlaria.gymup.program.model.Program;
import com.torlaria.gymup.training.model.Workout;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

/**
 * Warning. A lot of "hardcode"
 */

public class MusclesHelper {

    /**
     * Get MuscleScheme for program
     */
    public static MuscleScheme getMuscleScheme(Program program) {
        // Unboxes the program's exercise ids into a primitive array in list order, keeping
        // duplicates.
        List<Long> thExercisesIds = program.getThExercisesIds();
        long[] arr = new long[thExercisesIds.size()];
        int i = 0;
        for (Long id : thExercisesIds) {
            arr[i++] = id;
        }
        return getMuscleScheme(arr);
    }

    /**
     * Get MuscleScheme for workout
     */
    public static MuscleScheme getMuscleScheme(Workout workout) {
        List<Long> thExercisesIds = workout.getFinishedThExercisesIds();
        long[] arr = new long[thExercisesIds.size()];
        int i = 0;
        for (Long id : thExercisesIds) {
            arr[i++] = id;
        }
        return getMuscleScheme(arr);
    }

    public static MuscleScheme getMuscleScheme(HashSet<Long> ids) {
        // A HashSet has no defined iteration order, so the order of muscles in the result, and in
        // its text, is not fixed.
        return getMuscleScheme(Longs.toArray(ids));
    }

    /**
     * Get MuscleScheme for array of thExercisesIds
     */
    public static MuscleScheme getMuscleScheme(long[] thExercisesIds) {
        // Example: exercise A with main 4 and others "6;9;" and exercise B with main 6 and others
        // "4". These give mainMuscles [4, 6] and collected others [6, 9, 4], which become
        // otherMuscles [9] after exclusion.
        MuscleScheme muscleScheme = new MuscleScheme();
        List<Integer> otherMuscles = new ArrayList<>();
        for (long id : thExercisesIds) {
            ThExercise th;
            try {
                th = new ThExercise(id);
            } catch (NoEntityException e) {
                // Ids with no stored exercise are skipped without any record.
                continue;
            }
            // An exercise is unknown only when it has no main muscle (-1) and no secondary list at
            // all. An empty secondary string still counts as known and contributes nothing.
            if (th.mainMuscleWorked == -1 && th.otherMuscles == null) {
                muscleScheme.unknown.add(th);
                continue;
            }
            // Main muscles are kept unique and in first-seen order.
            if (th.mainMuscleWorked != -1 && !muscleScheme.mainMuscles.contains(th.mainMuscleWorked)) {
                muscleScheme.mainMuscles.add(th.mainMuscleWorked);
            }
            if (th.otherMuscles != null) {
                // Other muscles are a ";"-separated list of muscle numbers. Empty pieces are
                // skipped.
                String[] loc = th.otherMuscles.split(";");
                for (String ths : loc) {
                    if (ths.isEmpty()) {
                        continue;
                    }
                    // Secondary muscles are collected across all exercises before the exclusion. A
                    // muscle that only becomes main for a later exercise is therefore still
                    // removed.
                    if (!otherMuscles.contains(Integer.parseInt(ths))) {
                        otherMuscles.add(Integer.parseInt(ths));
                    }
                }
            }
        }
        // exclusion of main muscles
        for (int m : otherMuscles) {
            if (!muscleScheme.mainMuscles.contains(m)) {
                muscleScheme.otherMuscles.add(m);
            }
        }

        return muscleScheme;
    }

    /**
     * Seed points for flood filling the muscle's regions on the scheme image
     */
    private static List<Point> getPointsForMuscle(int muscleNum, boolean showAdditionalPlaces) {
        // Coordinates are pixel positions on the scheme image. Seeds with x of 360 or more are
        // added only with showAdditionalPlaces, and all other seeds are always returned. Muscles
        // 5, 10, 11, 12, 13 and 16 have seeds only in that added set, so without the flag they are
        // not drawn. A number with no case gives an empty list.
        List<Point> res = new ArrayList<>();
        switch (muscleNum) {
            case 1:
                res.add(new Point(170, 100));
                break;
            case 2:
                res.add(new Point(135, 95));
                res.add(new Point(205, 95));
                if (showAdditionalPlaces) {
                    res.add(new Point(470, 75));
                    res.add(new Point(490, 75));
                    res.add(new Point(465, 120));
                    res.add(new Point(490, 120));
                }
                break;
            case 3:
                res.add(new Point(115, 110));
                res.add(new Point(230, 110));
                if (showAdditionalPlaces) {
                    res.add(new Point(400, 120));
                    res.add(new Point(560, 120));
                    res.add(new Point(420, 125));
                    res.add(new Point(540, 125));
                }
                break;
            case 4:
                res.add(new Point(140, 140));
                res.add(new Point(200, 140));
                break;
            case 5:
                if (showAdditionalPlaces) {
                    res.add(new Point(450, 180));
                    res.add(new Point(515, 180));
                    res.add(new Point(422, 154));
                    res.add(new Point(543, 154));
                    res.add(new Point(425, 137));
                    res.add(new Point(540, 137));
                    res.add(new Point(440, 135));
                    res.add(new Point(525, 135));
                    res.add(new Point(450, 150));
                    res.add(new Point(515, 150));
                }
                break;
            case 6:
                res.add(new Point(95, 180));
                res.add(new Point(245, 180));
                break;
            case 7:
                res.add(new Point(75, 180));
                res.add(new Point(265, 180));
                if (showAdditionalPlaces) {
                    res.add(new Point(385, 170));
                    res.add(new Point(575, 170));
                    res.add(new Point(400, 165));
                    res.add(new Point(560, 165));
                    res.add(new Point(400, 200));
                    res.add(new Point(560, 200));
                }
                break;
            case 8:
                res.add(new Point(45, 260));
                res.add(new Point(295, 260));
                res.add(new Point(65, 220));
                res.add(new Point(275, 220));
                res.add(new Point(80, 230));
                res.add(new Point(260, 230));
                res.add(new Point(70, 255));
                res.add(new Point(270, 255));
                if (showAdditionalPlaces) {
                    res.add(new Point(360, 228));
                    res.add(new Point(600, 228));
                    res.add(new Point(370, 245));
                    res.add(new Point(590, 245));
                    res.add(new Point(385, 245));
                    res.add(new Point(575, 245));
                }
                break;
            case 9:
                res.add(new Point(160, 180));
                res.add(new Point(180, 180));
                res.add(new Point(160, 200));
                res.add(new Point(180, 200));
                res.add(new Point(160, 220));
                res.add(new Point(180, 220));
                res.add(new Point(160, 250));
                res.add(new Point(180, 250));
                break;
            case 10:
                if (showAdditionalPlaces) {
                    res.add(new Point(470, 230));
                    res.add(new Point(490, 230));
                }
                break;
            case 11:
                if (showAdditionalPlaces) {
                    res.add(new Point(440, 245));
                    res.add(new Point(515, 245));
                    res.add(new Point(470, 260));
                    res.add(new Point(490, 260));
                }
                break;
            case 12:
                if (showAdditionalPlaces) {
                    res.add(new Point(440, 270));
                    res.add(new Point(520, 270));
                    res.add(new Point(450, 320));
                    res.add(new Point(510, 320));
                }
                break;
            case 13:
                if (showAdditionalPlaces) {
                    res.add(new Point(420, 330));
                    res.add(new Point(540, 330));
                }
                break;
            case 14:
                res.add(new Point(140, 310));
                res.add(new Point(200, 310));
                res.add(new Point(130, 360));
                res.add(new Point(210, 360));
                break;
            case 15:
                res.add(new Point(155, 355));
                res.add(new Point(180, 355));
                if (showAdditionalPlaces) {
                    res.add(new Point(470, 370));
                    res.add(new Point(490, 370));
                }
                break;
            case 16:
                if (showAdditionalPlaces) {
                    res.add(new Point(440, 360));
                    res.add(new Point(530, 360));
                    res.add(new Point(450, 360));
                    res.add(new Point(500, 360));
                    res.add(new Point(465, 400));
                    res.add(new Point(500, 400));
                }
                break;
            case 17:
                res.add(new Point(120, 545));
                res.add(new Point(150, 525));
                res.add(new Point(190, 525));
                res.add(new Point(220, 525));
                if (showAdditionalPlaces) {
                    res.add(new Point(430, 500));
                    res.add(new Point(530, 500));
                    res.add(new Point(450, 500));
                    res.add(new Point(500, 500));
                }
                break;
        }
        return res;
    }

    public static class MuscleScheme {
        /**
         * Main muscle numbers, each listed once.
         */
        public List<Integer> mainMuscles = new ArrayList<>();
        /**
         * Secondary muscle numbers, each listed once; as built by getMuscleScheme, none of them is
         * also in mainMuscles.
         */
        public List<Integer> otherMuscles = new ArrayList<>();
        /**
         * Exercises that have no muscle data; an id repeated in the input appears here repeatedly.
         */
        public List<ThExercise> unknown = new ArrayList<>();

        public Bitmap getFilledBitmap(boolean showAdditionalPlaces, boolean lightTheme) {
            // The light and dark images are chosen by theme and must both match the pixel layout
            // that the seed points assume.
            String assetFileName = lightTheme ? "muscles/light/all.png" : "muscles/dark/all.png";
            InputStream is;
            try {
                is = GymupApp.get().getAssets().open(assetFileName);
            } catch (IOException e) {
                Timber.e(e);
                // Returns null when the asset cannot be opened, so callers must handle a missing
                // bitmap.
                return null;
            }
            Bitmap srcBitmap = BitmapFactory.decodeStream(is);
            // A decoded bitmap is not guaranteed to be mutable, so the fill paints on this mutable
            // ARGB_8888 copy.
            Bitmap srcBitmap2 = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            try {
                is.close();
            } catch (IOException e) {
                Timber.e(e);
            }

            FloodFill floodFill = new FloodFill();
            // Opaque red in ARGB. Main muscles are painted first, then secondary ones in opaque
            // yellow.
            int red = 0xffff0000;
            for (int m : mainMuscles) {
                List<Point> points = getPointsForMuscle(m, showAdditionalPlaces);
                for (Point p : points) {
                    // Each seed point starts its own fill, so a muscle drawn in several separate
                    // regions needs one seed per region.
                    floodFill.floodFill(srcBitmap2, p, 0, red);
                }
            }
            int yellow = 0xffffff00;
            for (int m : otherMuscles) {
                List<Point> points = getPointsForMuscle(m, showAdditionalPlaces);
                for (Point p : points) {
                    floodFill.floodFill(srcBitmap2, p, 0, yellow);
                }
            }

            return srcBitmap2;
        }

        public String getMainMusclesText() {
            // Comma-joined names of the main muscles, in list order.
            return getMusclesStr(mainMuscles);
        }

        public String getOtherMusclesText() {
            return getMusclesStr(otherMuscles);
        }

        public String getUnknownThExercises() {
            String s = "";
            for (ThExercise th : unknown) {
                // Names are joined with ", " and have no separator before the first; an empty list
                // gives "".
                s += (s.equals("") ? "" : ", ") + th.getBestName();
            }
            return s;
        }

        private String getMusclesStr(List<Integer> muscleMap) {
            String s = "";
            for (int m : muscleMap) {
                // Numbers missing from the muscle map are skipped. For example, [4, 99] with no
                // entry for 99 yields only the name for 4.
                String curS = ThExerciseManager.INSTANCE.getMuscleMap().get(m);
                if (curS != null) {
                    s += (s.equals("") ? "" : ", ") + curS;
                }
            }
            return s;
        }
    }
}
