/*
 * Shows the posts of one program or exercise, identified by an entity type and id read from the
 * launch intent that one of the two getIntent overloads builds. It hosts a PostsFragment in the
 * frame layout, reusing the restored one after recreation, and titles the screen with the entity
 * name. It can also show an info menu item that opens the handbook screen for the program or
 * exercise.
 */
package com.torlaria.gymup.presentation.community

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise
import com.torlaria.gymup.data.legacy.notebooks.program.Program
import com.torlaria.gymup.presentation.base.activity.My3Activity
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity
import com.torlaria.gymup.presentation.handbooks.program.ThProgramActivity

class PostsActivity : My3Activity() {

    /**
     * Type 1 means a program and 2 an exercise, as written by getIntent and read in
     * onOptionsItemSelected; it is -1 when the intent had no type.
     */
    var mEntityType: Int? = null
    var mEntityId: Long? = null
    private var mShowInfo = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mEntityType = intent.getIntExtra(EXTRA_ENTITY_TYPE, -1)
        mEntityId = intent.getLongExtra(EXTRA_ENTITY_ID, -1)
        val entityName = intent.getStringExtra(EXTRA_ENTITY_NAME)
        // This is -1 when absent, the same as getIntent's default, and it is passed to a new
        // fragment unchanged.
        val clickedPostId = intent.getLongExtra(EXTRA_CLICKED_POST_ID, -1)
        mShowInfo = intent.getBooleanExtra(EXTRA_SHOW_INFO_BUTTON, false)

        val currentFragment: Fragment? = if (savedInstanceState != null) {
            supportFragmentManager.findFragmentById(frameLayout.id)
        } else {
            null
        }

        // The intent values are used only for a new fragment; a restored fragment is reused as it
        // is.
        val fragment: Fragment = currentFragment ?: PostsFragment.newInstance(
            mEntityType ?: -1,
            mEntityId ?: -1L,
            clickedPostId
        ).also {
            supportFragmentManager.beginTransaction().apply {
                replace(frameLayout.id, it)
                commit()
            }
        }

        manageActivityByFragment(fragment)

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT)
        setHomeButtonMode(HOME_BUTTON_MODE_BACK)
        setTitles(getString(R.string.title_posts), entityName)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_posts, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The info item is hidden unless the launcher asked for it with showInfoButton.
        menu.findItem(R.id.menu_info).isVisible = mShowInfo
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item is consumed even for an unknown entity type, in which case nothing is opened.
        if (item.itemId == R.id.menu_info) {
            if (mEntityType == 1) {
                val intent1 = Intent(this, ThProgramActivity::class.java)
                intent1.putExtra("th_program_id", mEntityId)
                startActivity(intent1)
            } else if (mEntityType == 2) {
                val intent1 = Intent(this, ThExerciseActivity::class.java)
                intent1.putExtra("th_exercise_id", mEntityId)
                startActivity(intent1)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_ENTITY_TYPE = "entityType"
        private const val EXTRA_ENTITY_ID = "entityId"
        private const val EXTRA_ENTITY_NAME = "entityName"
        private const val EXTRA_CLICKED_POST_ID = "clickedPostId"
        private const val EXTRA_SHOW_INFO_BUTTON = "showInfoButton"

        /**
         * Builds the launch intent for an exercise's posts: type 2, the exercise id and best name,
         * plus an optional clicked post id and the info-button flag.
         */
        fun getIntent(
            context: Context?,
            thExercise: ThExercise,
            clickedPostId: Long = -1,
            showInfoButton: Boolean = false
        ): Intent {
            return Intent(context, PostsActivity::class.java).apply {
                putExtra(EXTRA_ENTITY_TYPE, 2)
                putExtra(EXTRA_ENTITY_ID, thExercise.id)
                putExtra(EXTRA_ENTITY_NAME, thExercise.getBestName())
                putExtra(EXTRA_CLICKED_POST_ID, clickedPostId)
                putExtra(EXTRA_SHOW_INFO_BUTTON, showInfoButton)
            }
        }

        /**
         * Puts the same extras for a program: type 1, its _id and its name.
         */
        fun getIntent(
            context: Context?,
            program: Program,
            clickedPostId: Long = -1,
            showInfoButton: Boolean = false
        ): Intent {
            return Intent(context, PostsActivity::class.java).apply {
                putExtra(EXTRA_ENTITY_TYPE, 1)
                putExtra(EXTRA_ENTITY_ID, program._id)
                putExtra(EXTRA_ENTITY_NAME, program.name)
                putExtra(EXTRA_CLICKED_POST_ID, clickedPostId)
                putExtra(EXTRA_SHOW_INFO_BUTTON, showInfoButton)
            }
        }
    }

}
