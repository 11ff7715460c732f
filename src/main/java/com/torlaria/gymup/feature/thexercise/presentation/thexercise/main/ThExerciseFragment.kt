package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThexerciseInfoBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ThExerciseFragment : MyFragment(), MainActionButtonController, MenuProvider {

  override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
  private lateinit var binding: FragmentThexerciseInfoBinding
  private var progressDialog: ProgressDialog? = null

  /**
   * The view-model parameters are positional, so this order must match what the view-model
   * expects. The args delegate is read lazily, so declaring it below is fine.
   */
  internal val viewModel by viewModel<ThExerciseViewModel> {
    parametersOf(
      args.thExerciseId,
      args.selectionMode,
      args.nameForAdding,
      args.isFromQuickView
    )
  }
  private val args: ThExerciseFragmentArgs by navArgs()
  private val tooltipManager by inject<TooltipManager>()

  private var optionsMenuData: ThExerciseViewModel.OptionsMenuData? = null
  private var innerImagesAdapter: ThExImageAdapter? = null
  private var replacedImagesAdapter: ThExImageAdapter? = null
  private var photosAdapter: ThExImageAdapter? = null

  /**
   * Launchers are registered at construction because the Activity Result API requires registration
   * before the fragment is created. A cancelled or failed pick is ignored, and a missing result
   * URI is passed on as null.
   */
  private val launchGalleryPhotoPicker = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) {
    if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
    viewModel.onPhotoByGalleryPicked(uri = it.data?.data)
  }

  /**
   * A successful camera result is reported without any data from the returned intent.
   */
  private val launchCameraPhotoPicker = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) {
    if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
    viewModel.onPhotoByCameraPicked()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    binding = FragmentThexerciseInfoBinding.inflate(layoutInflater)

    initInnerImagesSection()
    initReplacedImagesSection()
    initPhotosSection()
    setListeners()
    setViewModelObservers()

    // Tied to the view lifecycle, so recreating the view never stacks duplicate menus. It is shown
    // only while resumed.
    requireActivity().addMenuProvider(
      this,
      viewLifecycleOwner,
      Lifecycle.State.RESUMED
    )

    requireActivity().window.setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
    )

    viewModel.onLoad()

    return binding.root
  }

  override fun onMainActionButtonClicked() {
    viewModel.onAddOrSaveButtonClicked()
  }

  companion object {
    const val EXTRA_REQUEST_KEY_TH_EXERCISE_ANALOG_SELECTED = "extraRequestKeyThExerciseAnalogSelected"
    const val EXTRA_RESULT_TH_EXERCISE_ID = "resultThExerciseId"
  }
}
