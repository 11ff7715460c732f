/*
 * Shows one equipment configuration's photo on a full screen. onCreate loads the configuration by
 * the navigation id and starts collecting the repository's change stream, which only raises
 * equipCfgChanged for this id. onCreateView calls checkEntity to reload a changed entity, or pops
 * the back stack if it can't be loaded. It then shows the embedded photo and, if a photo exists on
 * SD, loads that in a coroutine and swaps it in before refreshing the menu.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.photo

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
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentImageBinding
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfg
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class EquipCfgPhotoFragment : MyFragment(), UserChangeController, MenuProvider {

    private lateinit var binding: FragmentImageBinding

    private val args: EquipCfgPhotoFragmentArgs by navArgs()
    private val equipCfgRepo: EquipCfgRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()

    lateinit var equipCfg: EquipCfg
    /**
     * Set by the change collector and cleared by checkEntity, so several changes before the next
     * view creation cost only one reload.
     */
    private var equipCfgChanged = false

    override val userIntegrationLevel: UserIntegrationLevel
        get() = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An unknown id returns early, leaving equipCfg unassigned and no listener running;
        // checkEntity then returns false.
        equipCfg = equipCfgRepo.getEquipCfg(args.equipCfgId) ?: return
        // следим за изменениями текущей конфигурации
        equipCfgRepo
            .listenEquipCfgChange()
            .filter { it == equipCfg.id }
            .onEach { equipCfgChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // On failure the screen pops itself and returns null, so no binding is inflated and no
        // menu provider is added.
        checkEntity() || run {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentImageBinding.inflate(layoutInflater)
        binding.pbProgress.visibility = View.GONE
        equipCfg.photo?.let {
            binding.ivImage.setImageBitmap(MediaHelper.getBitmapEconomy(it))
        }
        if (equipCfg.isPhotoExistOnSD) {
            lifecycleScope.launch {
                // Errors are swallowed; success is judged only by whether photoFromSD got set.
                runCatching { equipCfgRepo.loadPhotoFromSD(equipCfg) }
                if (equipCfg.photoFromSD == null) {
                    toastLong(R.string.equipCfg_cantOpenImage_msg)
                } else {
                    binding.ivImage.setImageBitmap(equipCfg.photoFromSD)
                }
                // Makes onPrepareMenu run again so the external-app item matches the state after
                // loading.
                updateOptionsMenu()
            }
        }
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
        toolbarSubTitle = thExerciseRepo.getThExercise(equipCfg.thExerciseId)?.bestName
        return binding.root
    }

    private fun checkEntity(): Boolean {
        // Needed because onCreate may have returned before assigning equipCfg.
        if (!this::equipCfg.isInitialized)
            return false
        // если было изменение, то нужно обновить значение
        if (equipCfgChanged) {
            equipCfgChanged = false
            // If the configuration no longer exists in the repository, the screen is treated as
            // invalid.
            equipCfg = equipCfgRepo.getEquipCfg(equipCfg.id) ?: return false
        }
        return true
    }

    /* ----------------------------------- Menu --------------------------------------- */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_simple_photo, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_openInExtApp)
            .isVisible = equipCfg.isPhotoExistOnSD
    }

    override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.menu_openInExtApp -> {
            val intent = IntentUtils.getViewImageIntent(requireContext(), equipCfg.fullPathOnSD)
            // The item is reported handled even when checkIntent rejects the intent and nothing
            // starts.
            if (checkIntent(intent)) startActivity(intent)
            true
        }
        else -> false
    }

}
