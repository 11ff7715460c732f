/*
 * Groups the workouts, programs, body parameters, body photos and notes collected for one calendar
 * item. Each sits in its own public list that starts empty, so callers can add to it without
 * creating it first.
 */
package com.torlaria.gymup.data.legacy.notebooks.calendar;

import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.feature.note.domain.model.Note;

import java.util.ArrayList;
import java.util.List;

public class MyCaldroidItem {
    public List<Workout> workoutList = new ArrayList<>();
    public List<Program> programList = new ArrayList<>();
    public List<BParam> bParamList = new ArrayList<>();
    public List<BPhoto> bPhotoList = new ArrayList<>();
    public List<Note> noteList = new ArrayList<>();
}
