package com.torlaria.gymup.data.legacy.notebooks.training;

/**
 * Used to compare workouts. Stores two sets from the current and previous workout for the same set.
 */
public class DiffSet {
    public static final int TYPE_CURRENT = 1; // the set just from current workout
    public static final int TYPE_CURRENT_WITH_PREVIOUS = 2; // lifted in current wo
    public static final int TYPE_PREVIOUS = 3; // lifted in previous wo
    public static final int TYPE_EMPTY = 4; // empty set (placeholder between two existed sets)

    public int num;
    public Set currentSet;
    public Set landmarkSet;
    public WExercise currentWExercise; // the exercise of current workout

    /**
     * Either set may be null. getType classifies the pair by which of the two are present.
     */
    public DiffSet(WExercise wExercise, Set set, Set landmarkSet, int num) {
        this.currentWExercise = wExercise;
        this.currentSet = set;
        this.landmarkSet = landmarkSet;
        this.num = num;
    }

    /**
     * Prefers the set from the current workout and falls back to the previous one. Returns null
     * only for TYPE_EMPTY.
     */
    public Set getTopSet() {
        return currentSet == null ? landmarkSet : currentSet;
    }

    public int getType() {
        int res;
        if (currentSet == null) {
            if (landmarkSet == null)
                res = TYPE_EMPTY;
            else
                res = TYPE_PREVIOUS;
        } else {
            if (landmarkSet == null)
                res = TYPE_CURRENT;
            else
                res = TYPE_CURRENT_WITH_PREVIOUS;
        }
        return res;
    }
}
