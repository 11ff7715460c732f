/*
 * Binds a two-level list for an ExpandableListView. Each group is a muscle, read from "muscle_id"
 * in groupData, and each child is an exercise, read from "th_exercise_id" in the matching
 * childData entry. SimpleExpandableListAdapter is used only to inflate the item_muscle and
 * item_th_exercise rows, since its from/to mappings are empty and every widget is filled by hand.
 * Row widgets are cached in holder objects kept in each view's tag. In selection mode an info
 * button passes the exercise id to the ActionListener from setActionListener. The row whose id
 * equals destThExerciseId flashes once.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SimpleExpandableListAdapter
import android.widget.TextView
import com.torlaria.app_wear.utils.color
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import timber.log.Timber
import java.io.IOException

class ThExerciseExpandableListAdapter(
    private val context: Context,
    private val groupData: List<Map<String, Int>>,
    private val childData: List<List<Map<String, Int>>>,
    private val selectionMode: Boolean,
    private var destThExerciseId: Long,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeRepo: ThemeManager
) : SimpleExpandableListAdapter(
    context, groupData, R.layout.item_muscle, arrayOf(), intArrayOf(),
    childData, R.layout.item_th_exercise, arrayOf(), intArrayOf()
) {

    interface ActionListener {
        fun onItemInfoClick(thExerciseId: Long)
    }

    /**
     * Set once the highlight has run. Together with destThExerciseId being reset to -1, it stops
     * later rebinds from flashing again.
     */
    private var clickedPostAnimated = false
    private var actionListener: ActionListener? = null

    /**
     * Ids are positions within the group, not exercise ids, so they stay stable only while the
     * child lists do not change.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?,
        parent: ViewGroup
    ): View {
        val holder: ViewHolder
        val view: View

        if (convertView != null) {
            view = convertView
            // The tag holds a ViewHolder because it is set on first inflation below.
            holder = view.tag as ViewHolder
        } else {
            // Passing null makes the parent adapter inflate a fresh item_th_exercise row, and with
            // empty mappings it binds nothing into it.
            view = super.getChildView(groupPosition, childPosition, isLastChild, null, parent)
            holder = ViewHolder()
            holder.tvName = view.findViewById(R.id.tv_name)
            holder.tvInfo = view.findViewById(R.id.tv_info)
            holder.tvComment = view.findViewById(R.id.tv_comment)
            holder.ivExerciseImage = view.findViewById(R.id.iv_image)
            holder.ivLock = view.findViewById(R.id.iv_lock)
            holder.ivIsFavorite = view.findViewById(R.id.iv_isFavorite)
            holder.ibInfo = view.findViewById(R.id.ib_info)
            view.tag = holder
        }

        val childData = childData[groupPosition][childPosition]
        // If the exercise cannot be loaded, the error is logged and the row is returned with
        // whatever it last showed. A missing "th_exercise_id" key throws from !! instead.
        val thExercise: ThExercise = try {
            ThExercise(childData["th_exercise_id"]!!.toLong())
        } catch (e: NoEntityException) {
            Timber.e(e)
            return view
        }

        if (thExercise.isLocked()) {
            holder.ivLock.visibility = View.VISIBLE
            holder.ibInfo.visibility = View.GONE
        } else {
            holder.ivLock.visibility = View.GONE
            if (selectionMode) {
                holder.ibInfo.visibility = View.VISIBLE
                // The id is read again from childData at click time using the captured positions.
                // Nothing happens if no listener is set or the key is absent.
                holder.ibInfo.setOnClickListener {
                    val thExerciseId =
                        this.childData[groupPosition][childPosition]["th_exercise_id"]?.toLong()
                    actionListener?.let { thExerciseId?.let { it1 -> it.onItemInfoClick(it1) } }
                }
            } else {
                holder.ibInfo.visibility = View.GONE
            }
        }
        holder.tvName.text = thExercise.bestName

        holder.tvInfo.text = thExercise.getMainInfo(true)

        // Hidden first so that a recycled row does not keep an earlier exercise's comment.
        holder.tvComment.visibility = View.GONE
        if (thExercise.comment != null) {
            holder.tvComment.visibility = View.VISIBLE
            holder.tvComment.text = thExercise.comment
        }

        val drawable = thExercise.bestThumb
        holder.ivExerciseImage.setImageDrawable(drawable)

        holder.ivIsFavorite.visibility = if (thExercise.isFavorite) View.VISIBLE else View.GONE

        // Если имеется destThExerciseId и текущее упражнение является выбранным, его вью красится в другой цвет и аннимируется
        if ((!clickedPostAnimated) && (thExercise.id == destThExerciseId)) {
            // The flag is set before the animation starts, so only the first bind that matches
            // destThExerciseId gets the flash.
            clickedPostAnimated = true
            val colorFrom: Int = context.color(android.R.color.transparent)
            val colorTo: Int = themeRepo.themeColors.textColorSecondaryColor
            // The arguments run colorTo then colorFrom, so the background fades from the theme's
            // secondary text colour to transparent over 1000 ms.
            val colorAnimation = ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(), colorTo, colorFrom)
            colorAnimation.duration = 1000
            colorAnimation.start()
            destThExerciseId = -1
        }
        return view
    }

    /**
     * Group ids are simply positions.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup
    ): View {
        val holder: ViewHolderGroup
        val view: View

        if (convertView != null) {
            view = convertView
            holder = view.tag as ViewHolderGroup
        } else {
            view = super.getGroupView(groupPosition, isExpanded, null, parent)
            holder = ViewHolderGroup()
            holder.tvMuscle = view.findViewById(R.id.tv_muscle)
            holder.tvChildAmount = view.findViewById(R.id.tv_childAmount)
            holder.ivMuscleImage = view.findViewById(R.id.iv_muscleImage)
            view.tag = holder
        }

        // Every group map must contain "muscle_id", otherwise !! throws.
        val muscleId = groupData[groupPosition]["muscle_id"]!!

        // -1 means the muscle is not defined
        val muscleName = when (muscleId) {
            -1 -> context.getString(R.string.thExercise_muscleNotDefined_msg)
            else -> thExerciseRepo.muscleMap[muscleId]
        }
        // An id missing from muscleMap gives null, which the TextView shows as empty text.
        holder.tvMuscle.text = muscleName

        // Shows the number of exercises in the group, for example "3" for three children.
        holder.tvChildAmount.text = childData[groupPosition].size.toString()

        // grey out muscle with no exercises
        view.alpha = if (childData[groupPosition].isNotEmpty()) 1f else 0.5f

        // Stays null for the -1 muscle or a failed asset read, which leads to the placeholder
        // below.
        var drawable: Drawable? = null
        if (muscleId != -1) {
            try {
                // The asset path depends on the theme, for example muscle 5 in the dark theme
                // reads "muscles/dark/5.png".
                val stream = context.assets
                    .open(String.format("muscles/%s/%d.png", if (themeRepo.isLightTheme) "light" else "dark", muscleId))
                drawable = Drawable.createFromStream(stream, null)
                holder.ivMuscleImage.setImageDrawable(drawable)
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
        if (drawable == null) {
            // если null то ставим заглушку
            holder.ivMuscleImage.setImageResource(R.drawable.ic_no_image)
        }

        return view
    }

    /**
     * Until this is called, clicks on the info button do nothing.
     */
    fun setActionListener(actionListener: ActionListener) {
        this.actionListener = actionListener
    }

    /**
     * Caches a child row's widgets. Each lateinit field is assigned right after inflation in
     * getChildView, before the row is bound.
     */
    class ViewHolder {
        lateinit var tvName: TextView
        lateinit var tvInfo: TextView
        lateinit var tvComment: TextView
        lateinit var ivExerciseImage: ImageView
        lateinit var ivLock: ImageView
        lateinit var ivIsFavorite: ImageView
        lateinit var ibInfo: ImageButton
    }

    private class ViewHolderGroup {
        lateinit var tvMuscle: TextView
        lateinit var tvChildAmount: TextView
        lateinit var ivMuscleImage: ImageView
    }
}
