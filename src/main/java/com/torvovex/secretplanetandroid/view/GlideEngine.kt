/*
 * A single ImageEngine through which PictureSelector loads every image with Glide. Each method
 * first checks the context with ActivityCompatHelper.assertValidRequest, then builds a Glide
 * request for that context. The requests differ in target size: plain loads fit the view, one load
 * is bounded by the caller's maxWidth and maxHeight, album covers are 180px bitmaps that are
 * center-cropped and rounded, and grid cells are 200px and center-cropped. pauseRequests and
 * resumeRequests act on the Glide RequestManager of the given context.
 */
package com.torvovex.secretplanetandroid.view

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

/**
 * Loads PictureSelector's images with Glide. Requests for a finished Activity are skipped; a
 * media item may have no path, so url can be null.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * SYNCHRONIZED lazy init builds the instance once, even when several threads ask for it
         * first at the same time.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instanceLazy
    }

    override fun loadImage(context: Context, url: String?, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String?, maxWidth: Int, maxHeight: Int) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // The override size is in px and replaces the size Glide would take from the ImageView.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String?, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // CenterCrop runs before RoundedCorners, so the 8px corners are cut on the cropped 180x180
        // square and not on the original image.
        Glide.with(context).asBitmap().load(url).override(180, 180)
            .transform(CenterCrop(), RoundedCorners(8)).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String?, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    override fun pauseRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide.with(context).resumeRequests()
    }
}
