/*
 * Shows a parameter's name, description and, for built-in ones, a scheme image matching the theme,
 * with a menu action that opens its history. onCreate loads the entity once and subscribes to
 * repository change events; the subscription only sets a flag. onCreateView then calls
 * checkEntity, which reloads the entity when that flag is set, before binding the views, or pops
 * back when nothing can be loaded. The subscription lives in the fragment's lifecycleScope, so it
 * keeps running while the view is destroyed and recreated from the back stack.
 */
package com.torlaria.gymup.th_bparam.presentation.thbparam

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbparamInfoBinding
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo

import org.koin.android.ext.android.inject

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ThBParamInfoFragment : MyFragment(), MenuProvider {
    private lateinit var binding: FragmentThbparamInfoBinding
    private val args: ThBParamInfoFragmentArgs by navArgs()
    lateinit var thBParam: ThBParam
    /**
     * Set by the change collector and cleared by checkEntity, so a change made while this screen
     * is on the back stack triggers one reload when its view returns.
     */
    private var thBParamChanged = false

    private val thBParamRepo: ThBParamRepo by inject()
    private val themeManager: ThemeManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On null, onCreate returns early, leaving thBParam uninitialized and no listener running;
        // checkEntity then fails and the view pops back.
        thBParam = thBParamRepo.getThBParam(args.thBParamId) ?: return

        thBParamRepo.listenThBParamChange()
            .filter { tbpId -> tbpId == thBParam.id }
            .onEach { thBParamChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, including a return from the back stack, so a reload happens
        // here rather than in onCreate.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentThbparamInfoBinding.inflate(layoutInflater)
        binding.tvName.text = thBParam.name

        if (!thBParam.isAddedByUser) { // load schem from assets
            val themeSuffix =  if(themeManager.isLightTheme()) "light" else "dark"
            // For example, id 12 under the light theme gives "th_params/light/12.png".
            val assetsPath = "th_params/${themeSuffix}/${thBParam.id}.png"
            // A missing asset or a decoding failure is swallowed, leaving ivScheme without an
            // image.
            runCatching {
                val istr = requireContext().assets.open(assetsPath)
                val d = Drawable.createFromStream(istr, null)
                binding.ivScheme.setImageDrawable(d)
            }
        }

        binding.tvInfo.text = thBParam.info ?: ""

        // Bound to the view lifecycle, so the menu exists only while the view is RESUMED and is
        // removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    /**
     * Ensures that thBParam is loaded, not deleted and up-to-date.
     */
    private fun checkEntity(): Boolean {
        if (!::thBParam.isInitialized) return false // thbparam wasn't loaded

        if (thBParamChanged) {
            // Cleared before reloading, so one change causes exactly one repository read.
            thBParamChanged = false
            val freshThBParam = thBParamRepo.getThBParam(this.thBParam.id)
                ?: return false // thbparam deleted outside
            this.thBParam = freshThBParam
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbparam, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Uses the id of the current, possibly reloaded, entity.
            R.id.menu_stat -> {
                val directions =
                    ThBParamInfoFragmentDirections.actionThBParamInfoFragmentToThBParamHistoryFragment2(
                        thBParam.id
                    )
                findNavController().navigateSafe(directions)
            }
            else -> return false
        }
        return true
    }
}
