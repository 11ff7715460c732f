/*
 * Shows one parameter, loaded by id from the repository: its name, an optional bundled scheme
 * image and its info text, plus a menu entry that opens its history screen. onCreate loads the
 * entity and starts listening for change events that carry its id; a matching event only sets a
 * flag. Each time the view is created, checkEntity reloads the entity if that flag is set, or pops
 * back if the entity is missing. The menu provider is registered per view and works only while the
 * fragment is resumed.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparam.main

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
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbparamInfoBinding
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class ThBParamInfoFragment : MyFragment(), MenuProvider {

    private val args: ThBParamInfoFragmentArgs by navArgs()
    internal lateinit var thBParam: ThBParam
    /**
     * Set by the change listener and cleared by checkEntity, so the entity is reloaded at most
     * once per view creation.
     */
    private var thBParamChanged: Boolean = false

    private val thBParamRepo: ThBParamRepo by inject()
    private val themeManager: ThemeManager by inject()

    private lateinit var binding: FragmentThbparamInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the id resolves to nothing, thBParam stays uninitialized and no listener starts, so
        // onCreateView pops back.
        thBParamRepo.getThBParam(args.thBParamId)?.also { thBParam = it } ?: return

        // Collected in lifecycleScope, so it keeps running across view recreations until the
        // fragment is destroyed.
        thBParamRepo.listenThBParamChange()
            .filter { it == thBParam.id }
            .onEach { thBParamChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentThbparamInfoBinding.inflate(layoutInflater).apply {
            tvName.text = thBParam.name
            if (!thBParam.isAddedByUser) {
                // For example, id 7 in the dark theme gives "th_params/dark/7.png"; user-added
                // parameters get no bundled image.
                val assetsPath = "th_params/" + (if (themeManager.isLightTheme) "light" else "dark") + "/" + thBParam.id + ".png"
                // A missing asset throws; runCatching swallows the error and the image view is
                // left empty.
                runCatching {
                    requireContext().assets.open(assetsPath).let { inputStream ->
                        val thBParamBitmap = Drawable.createFromStream(inputStream, null)
                        ivScheme.setImageDrawable(thBParamBitmap)
                    }
                }
            }
            tvInfo.text = thBParam.info ?: ""
        }
        // Bound to viewLifecycleOwner, so the menu is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    private fun checkEntity(): Boolean {
        if (!this::thBParam.isInitialized) return false

        if (thBParamChanged) {
            thBParamChanged = false
            // Returns false if the entity was deleted, which makes onCreateView pop back.
            thBParamRepo.getThBParam(thBParam.id)?.also { thBParam = it } ?: return false
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbparam, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_stat -> {
                val action = ThBParamInfoFragmentDirections.actionThBParamInfoFragmentToThBParamHistoryFragment2(thBParam.id)
                findNavController().navigateSafe(action)
                return true
            }
        }
        // Unhandled items return false so other menu handlers can process them.
        return false
    }
}
