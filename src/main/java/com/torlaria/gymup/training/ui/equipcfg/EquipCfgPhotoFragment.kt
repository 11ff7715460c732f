/*
 * Shows the photo of one equipment configuration, drawing the stored photo bytes at once and then,
 * when SD storage is mounted and a copy exists there, replacing it with the SD file loaded on the
 * IO dispatcher. onCreate loads the entity from the navigation id and listens for change events on
 * that id, which only raise a flag. onCreateView asks checkEntity to reload the entity if flagged,
 * or pops the back stack when it cannot be loaded. The options menu can open the SD file in an
 * external app and is refreshed after the SD load ends.
 */
package com.torlaria.gymup.training.ui.equipcfg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.databinding.FragmentImageBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.training.model.equipcfg.EquipCfg
import com.torlaria.gymup.training.model.equipcfg.EquipCfgManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EquipCfgPhotoFragment : MyFragment() {
    private val args: EquipCfgPhotoFragmentArgs by navArgs()

    lateinit var equipCfg: EquipCfg
    /**
     * Raised by the change listener and cleared in checkEntity, so one reload happens on the next
     * view creation however many changes arrived.
     */
    private var equipCfgChanged = false

    private lateinit var binding: FragmentImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            equipCfg = EquipCfg(args.equipCfgId)
        } catch (e: NoEntityException) {
            // Leaves equipCfg uninitialized and skips the subscription, so checkEntity returns
            // false and onCreateView pops back.
            return
        }

        // Collection is tied to lifecycleScope, so it stops when the fragment is destroyed.
        EquipCfgManager.listenEquipCfgChange()
            .filter { it == equipCfg._id }
            .onEach { equipCfgChanged = true }
            .launchIn(lifecycleScope)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (! checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentImageBinding.inflate(layoutInflater)

        equipCfg.photo?.let {
            binding.ivImage.setImageBitmap(
                MediaHelper.getBitmapSmart(it, it.size)
            )
        }
        if (StorageHelper.isSdMounted()) {
            if (equipCfg.isPhotoExistOnSD) {
                lifecycleScope.launch {
                    // load from SD in another thread
                    withContext(Dispatchers.IO) {
                        // A thrown load error is swallowed here; success is judged only by whether
                        // photoFromSD is set afterwards.
                        runCatching {
                            equipCfg.loadPhotoFromSD()
                        }
                    }
                    if (equipCfg.photoFromSD == null) {
                        toastLong(R.string.equipCfg_cantOpenImage_msg)
                    } else {
                        binding.ivImage.setImageBitmap(equipCfg.photoFromSD)
                    }
                    // The external-app item's visibility is recomputed in onPrepareOptionsMenu
                    // once the menu is invalidated.
                    act.invalidateOptionsMenu() // update menu
                }
            }
        }

        setHasOptionsMenu(true)
        setToolbarSubTitle(ThExercise(equipCfg.th_exercise_id).bestName)
        return binding.root
    }

    /**
     * Returns false when the entity never loaded or vanished on reload; otherwise equipCfg is
     * current.
     */
    private fun checkEntity(): Boolean {
        if (! this::equipCfg.isInitialized) {
            return false
        }

        if (equipCfgChanged) {
            equipCfgChanged = false
            try {
                equipCfg = EquipCfg(equipCfg._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_simple_photo, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val openInExtAppItem = menu.findItem(R.id.menu_openInExtApp)
        // Same condition that triggers the SD load, so the item is shown only when an SD file path
        // is expected.
        openInExtAppItem.isVisible = StorageHelper.isSdMounted() && equipCfg.isPhotoExistOnSD
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_openInExtApp -> {
                val intent = IntentUtils.getViewImageIntent(app, equipCfg.fullPathOnSD)
                if (act.checkIntent(intent)) {
                    startActivity(intent)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
