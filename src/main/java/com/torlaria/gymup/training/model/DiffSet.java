/*
 * Pairs a set of the current exercise with a landmark set at the same number, either of which may
 * be null, and classifies the pair by which sides are present.
 */
package com.torlaria.gymup.training.model;

/**
 * How changes for "current" set have happened in terms of "landmark" set.
 */
public class DiffSet {
    public static final int TYPE_CURRENT = 1, TYPE_CURRENT_WITH_PREVIOUS = 2, TYPE_PREVIOUS = 3, TYPE_EMPTY = 4;

    public Set currentSet;
    public Set landmarkSet;
    public WExercise currentWExercise;
    public int num; // currentSet num

    public DiffSet(WExercise currentWExercise, Set currentSet, Set landmarkSet, int num) {
        this.currentWExercise = currentWExercise;
        this.currentSet = currentSet;
        this.landmarkSet = landmarkSet;
        this.num = num;
    }

    public Set getTopSet(){
        return currentSet == null ? landmarkSet : currentSet;
    }

    /**
     * Current and landmark both present gives TYPE_CURRENT_WITH_PREVIOUS, only landmark gives
     * TYPE_PREVIOUS, and neither gives TYPE_EMPTY.
     */
    public int getType(){
        return currentSet == null ? (landmarkSet == null ? TYPE_EMPTY : TYPE_PREVIOUS)
            : (landmarkSet == null ? TYPE_CURRENT : TYPE_CURRENT_WITH_PREVIOUS);
    }
}
