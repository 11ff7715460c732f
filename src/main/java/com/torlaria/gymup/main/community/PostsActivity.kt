/*
 * Shows the posts about one workout program or one handbook exercise inside a single hosted
 * fragment. Callers build the launching Intent with one of the two companion factories, which
 * write the same five extras and differ only in the entity type (1 for a program, 2 for an
 * exercise). onCreate reads the extras back, reuses or creates the PostsFragment, and keeps the
 * type and id in fields so the info menu item can later open the matching handbook screen. That
 * item is visible only when the caller passed showInfoButton = true.
 */
package com.torlaria.gymup.main.community

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import base.BaseSingleFragmentActivity
import workout.WorkoutProgram
import com.torlaria.gymup.R
import com.torlaria.gymup.main.handbooks.exercise.ThExerciseActivity
import com.torlaria.gymup.main.handbooks.program.ThProgramActivity
import posts.PostsFragment
import handbook.ThExercise
import repository.ProgramRepository

class PostsActivity : BaseSingleFragmentActivity() {
    /**
     * Filled from the Intent in onCreate; -1 when the extra is missing. After that,
     * onOptionsItemSelected reads it to choose the program or exercise branch.
     */
    private var entityType: Int? = null
    private var entityId: Long? = null
    private var showInfoButton = false

    companion object {
        /**
         * With the default clickedPostId of -1, the fragment gets -1 unchanged. onCreate also
         * falls back to -1 when the extra is absent.
         */
        fun createProgramIntent(context: Context?, program: WorkoutProgram, clickedPostId: Long = -1, showInfoButton: Boolean = false): Intent {
            return Intent(context, PostsActivity::class.java).apply {
                putExtra("entityType", 1)
                putExtra("entityId", program.id)
                putExtra("entityName", program.name)
                putExtra("clickedPostId", clickedPostId)
                putExtra("showInfoButton", showInfoButton)
            }
        }

        fun createExerciseIntent(context: Context?, thExercise: ThExercise, clickedPostId: Long = -1, showInfoButton: Boolean = false): Intent {
            return Intent(context, PostsActivity::class.java).apply {
                putExtra("entityType", 2)
                putExtra("entityId", thExercise.id)
                putExtra("entityName", thExercise.name)
                putExtra("clickedPostId", clickedPostId)
                putExtra("showInfoButton", showInfoButton)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        entityType = intent.getIntExtra("entityType", -1)
        entityId = intent.getLongExtra("entityId", -1)
        val entityName = intent.getStringExtra("entityName")
        val clickedPostId = intent.getLongExtra("clickedPostId", -1)
        showInfoButton = intent.getBooleanExtra("showInfoButton", false)

        var fragment: Fragment? = null
        // After recreation the fragment manager has already restored the fragment. Looking it up
        // first keeps a second PostsFragment from being built and added to the same container.
        if (savedInstanceState != null) {
            fragment = supportFragmentManager.findFragmentById(fragmentContainer.id)
        }
        if (fragment == null) {
            fragment = PostsFragment.newInstance(
                entityType ?: -1,
                entityId ?: -1,
                clickedPostId
            )
            supportFragmentManager.beginTransaction().apply {
                r(fragmentContainer.id, fragment)
                i()
            }
        }
        setFragment(fragment)
        topBarMode = 3
        bottomBarMode = 2
        setTitleWithSubtitle(getString(R.string.title_posts), entityName)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_posts, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs each time the menu is prepared, so the info item follows the flag that onCreate read.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_info).isVisible = showInfoButton
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_info) {
            when (entityType) {
                1 -> {
                    // The stored id belongs to the WorkoutProgram, but the handbook screen takes
                    // the id returned by getThProgramId. Exercises need no such mapping because
                    // their factory already stored the ThExercise id.
                    val programId = ProgramRepository.instance.getThProgramId(entityId ?: -1)
                    startActivity(Intent(this, ThProgramActivity::class.java).apply {
                        putExtra("th_program_id", programId)
                    })
                }
                2 -> {
                    startActivity(Intent(this, ThExerciseActivity::class.java).apply {
                        putExtra("th_exercise_id", entityId)
                    })
                }
            }
            // The info click counts as handled even when entityType is neither 1 nor 2, in which
            // case nothing opens.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
