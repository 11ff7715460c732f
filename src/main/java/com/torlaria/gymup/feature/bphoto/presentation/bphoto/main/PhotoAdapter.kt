/*
 * Feeds a ViewPager with one full-screen page per photo, showing its date, optional pose name,
 * comment and image. Each page is identified by its root view, which instantiateItem adds to the
 * container and destroyItem removes again.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphoto.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewpager.widget.PagerAdapter

import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toHumanDateTime2
import com.torlaria.gymup.databinding.ItemBphotoFullscreenBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhoto

import kotlinx.coroutines.runBlocking

class PhotoAdapter(
  private val context: Context,
  private val bPhotos: List<BPhoto>
) : PagerAdapter() {
  override fun getCount(): Int {
    return bPhotos.size
  }

  override fun isViewFromObject(view: View, obj: Any): Boolean {
    return view === obj
  }

  /**
   * POSITION_NONE makes the pager rebuild every page after a data change rather than keep existing
   * views.
   */
  override fun getItemPosition(`object`: Any): Int {
    return POSITION_NONE
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val binding = ItemBphotoFullscreenBinding.inflate(LayoutInflater.from(container.context), container, false)
    val bPhoto = bPhotos[position]

    var mainInfoText = bPhoto.fixDateTime.toHumanDateTime2(context)
    if (bPhoto.thBPoseName != null)
      // The pose name is appended only when present, for example the formatted date followed by "
      // • " and the pose name.
      mainInfoText += " • ${bPhoto.thBPoseName}"
    binding.tvMainInfo.text = mainInfoText
    binding.tvComment.setTextOrHide(bPhoto.comment)
    runBlocking { bPhoto.cachePhotoBitmapIfNecessary() }
    // The full photo is used when it is cached; otherwise the page falls back to the thumbnail.
    val img = bPhoto.cachedPhotoFromSD ?: let {
      bPhoto.cacheThumbnailBitmapIfNecessary()
      bPhoto.cachedThumbnail
    }
    binding.ivImage.setImageBitmap(img)
    container.addView(binding.root)
    return binding.root
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as FrameLayout)
  }
}
