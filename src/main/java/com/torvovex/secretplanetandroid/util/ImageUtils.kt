/*
 * Opens PictureSelector screens for previewing images, taking one photo and picking images from
 * the gallery, all styled by the white theme that getWhiteStyle builds. The camera and gallery
 * flows each attach a Luban compress engine that writes into the FileUtils.getBottleUrl directory
 * and answers the selector's callback with the compressed path, or null when there is none.
 * Results go to OnSelectImageListener, and preview deletions go to OnDeleteImageListener. The
 * object holds no state of its own, so calls are independent of one another.
 */
package com.torvovex.secretplanetandroid.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.view.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

object ImageUtils {

    /**
     * Wraps each path string in a LocalMedia that has only its path set, then opens the preview at
     * index 0. The second argument to startActivityPreview controls the delete button, so deletion
     * is offered only when a listener is supplied.
     */
    fun lookImage(activity: Activity, list: ArrayList<String>, listener: OnDeleteImageListener? = null) {
        val array = ArrayList<LocalMedia>()
        list.forEach {
            val localMedia = LocalMedia()
            localMedia.path = it
            array.add(localMedia)
        }
        PictureSelector.create(activity).openPreview().setSelectorUIStyle(getWhiteStyle(activity))
            .setImageEngine(GlideEngine.createGlideEngine()).setExternalPreviewEventListener(object : OnExternalPreviewEventListener {
                // The position is an index into array, which was filled in the same order as list,
                // so it indexes the caller's list directly. The caller must remove that entry
                // itself to keep its list aligned with what is shown.
                override fun onPreviewDelete(position: Int) {
                    listener?.onDelete(position)
                }

                override fun onLongPressDownload(context: Context?, media: LocalMedia?): Boolean {
                    return false
                }
            })
            .startActivityPreview(0, listener != null, array)
    }

    /**
     * Same preview as above, but it takes ready LocalMedia items and a start index;
     * currentPosition should lie within 0 until list.size.
     */
    fun lookImage(activity: Activity, list: ArrayList<LocalMedia>, listener: OnDeleteImageListener? = null, currentPosition: Int = 0) {
        PictureSelector.create(activity).openPreview().setSelectorUIStyle(getWhiteStyle(activity))
            .setImageEngine(GlideEngine.createGlideEngine()).setExternalPreviewEventListener(object : OnExternalPreviewEventListener {
                override fun onPreviewDelete(position: Int) {
                    listener?.onDelete(position)
                }

                override fun onLongPressDownload(context: Context?, media: LocalMedia?): Boolean {
                    return false
                }
            }).startActivityPreview(currentPosition, listener != null, list)
    }


    /**
     * Captures a single image with the camera, compresses it and reports at most one item to the
     * listener.
     */
    fun openCamera(
        context: Activity,
        listener: OnSelectImageListener? = null
    ) {
        // ignoreBy takes a size in KB below which Luban skips compression; at -100 no file is
        // small enough to skip, and filter { true } admits every source, so every capture is
        // recompressed into the getBottleUrl directory.
        PictureSelector.create(context).openCamera(SelectMimeType.ofImage()).setCompressEngine(CompressFileEngine { ctx, source, call ->
            Luban.with(ctx).setTargetDir(FileUtils.getBottleUrl(ctx)).filter { true }.load(source).ignoreBy(
                -100
            ).setCompressListener(object : OnNewCompressListener {
                override fun onStart() {

                }

                // A null compressFile still answers the callback, with null instead of a path, so
                // the selector gets a reply for this source.
                override fun onSuccess(source: String?, compressFile: File?) {
                    if (compressFile == null) {
                        call.onCallback(source, null)
                    } else {
                        call.onCallback(source, compressFile.absolutePath)
                    }
                }

                // The error is dropped, but the callback still fires with a null path, so the
                // selection flow is answered for every source.
                override fun onError(source: String?, e: Throwable?) {
                    call.onCallback(source, null)
                }
            }).launch()
        }).forResult(object : OnResultCallbackListener<LocalMedia?>{
            override fun onResult(result: ArrayList<LocalMedia?>?) {
                // Only the first captured item is forwarded, wrapped in a new one-element list. If
                // that item is null, neither onResult nor onCancel reaches the listener. The !!
                // throws if the library passes a null list.
                if (result!!.size > 0) {
                    val item = result[0]
                    if (item != null) {
                        listener?.onResult(arrayListOf(item))
                    }
                }
            }

            override fun onCancel() {
                listener?.onCancel()
            }

        })
    }

    /**
     * Opens the gallery in multiple mode by default, but maxSelect defaults to 1. Callers must
     * raise it to pick more; for example, maxSelect = 9 allows nine images, shown three per row.
     */
    fun selectPic(
        context: Activity,
        listener: OnSelectImageListener? = null,
        singleSelect: Boolean = false,
        maxSelect: Int = 1,
        minSelect: Int = 0,
        list: ArrayList<LocalMedia> = arrayListOf()
    ) {
        PictureSelector.create(context).openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(getWhiteStyle(context))
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(maxSelect)
            .setMinSelectNum(minSelect)
            .setImageSpanCount(3)
            .setSelectionMode(if (singleSelect) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
            .isDirectReturnSingle(true)
            .setCompressEngine(CompressFileEngine { ctx, source, call ->
                Luban.with(ctx).setTargetDir(FileUtils.getBottleUrl(ctx)).filter { true }.load(source).ignoreBy(
                    -100
                ).setCompressListener(object : OnNewCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(source: String?, compressFile: File?) {
                        if (compressFile == null) {
                            call.onCallback(source, null)
                        } else {
                            call.onCallback(source, compressFile.absolutePath)
                        }
                    }

                    override fun onError(source: String?, e: Throwable?) {
                        call.onCallback(source, null)
                    }
                }).launch()
            })
            .isPreviewImage(true)
            .isDisplayCamera(false)
            .setCameraImageFormat(".png")
            .isSelectZoomAnim(true)
            .setSelectedData(list)
            .isPreviewImage(true)
            .forResult(object : OnResultCallbackListener<LocalMedia?>{
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // The cast only changes the static element type. Generics are erased, so
                    // nothing is checked at runtime and the library's list instance reaches the
                    // listener as is.
                    listener?.onResult(result as ArrayList<LocalMedia>?)
                }

                override fun onCancel() {
                    listener?.onCancel()
                }

            })
    }

    /**
     * Same gallery flow as selectPic, except singleSelect defaults to true. By default one tap
     * returns a single image.
     */
    fun selectHead(
        context: Activity,
        listener: OnSelectImageListener? = null,
        singleSelect: Boolean = true,
        maxSelect: Int = 1,
        minSelect: Int = 0,
        list: ArrayList<LocalMedia> = arrayListOf()
    ) {
        PictureSelector.create(context).openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(getWhiteStyle(context))
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(maxSelect)
            .setMinSelectNum(minSelect)
            .setImageSpanCount(3)
            .setSelectionMode(if (singleSelect) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
            .isDirectReturnSingle(true)
            .setCompressEngine(CompressFileEngine { ctx, source, call ->
                Luban.with(ctx).setTargetDir(FileUtils.getBottleUrl(ctx)).filter { true }
                    .load(source)
                    .ignoreBy(
                        -100
                    ).setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(source: String?, compressFile: File?) {
                            if (compressFile == null) {
                                call.onCallback(source, null)
                            } else {
                                call.onCallback(source, compressFile.absolutePath)
                            }
                        }

                        override fun onError(source: String?, e: Throwable?) {
                            call.onCallback(source, null)
                        }
                    }).launch()
            })
            .isPreviewImage(true)
            .isDisplayCamera(false)
            .setCameraImageFormat(".png")
            .isSelectZoomAnim(true)
            .setSelectedData(list)
            .isPreviewImage(true)
            .forResult(object : OnResultCallbackListener<LocalMedia?>{
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // Same unchecked cast as in selectPic: the library's list is handed over
                    // unchanged.
                    listener?.onResult(result as java.util.ArrayList<LocalMedia>?)
                }

                override fun onCancel() {
                    listener?.onCancel()
                }

            })
    }


    /**
     * Builds a fresh style on each call from three parts: a white title bar with a divider line, a
     * light grey bottom bar and a white image grid. The colours come from app resources resolved
     * against context.
     */
    private fun getWhiteStyle(context: Activity): PictureSelectorStyle {
        val style = PictureSelectorStyle()

        val titleBarStyle = TitleBarStyle()
        titleBarStyle.titleBackgroundColor = ContextCompat.getColor(context,R.color.white)
        titleBarStyle.isDisplayTitleBarLine = true
        titleBarStyle.titleDrawableRightResource = R.drawable.icon_orange_arrow_down
        titleBarStyle.titleLeftBackResource = R.drawable.ps_ic_black_back
        titleBarStyle.titleTextColor = ContextCompat.getColor(context,R.color.black)
        titleBarStyle.titleCancelTextColor = ContextCompat.getColor(context,R.color.color_53575e)


        val bottomNavBarStyle = BottomNavBarStyle()
        // This colour is parsed from a literal hex string instead of a resource, so changing it
        // means editing this line.
        bottomNavBarStyle.bottomNarBarBackgroundColor = Color.parseColor("#EEEEEE")
        bottomNavBarStyle.bottomPreviewSelectTextColor = ContextCompat.getColor(context,R.color.color_53575e)
        bottomNavBarStyle.bottomPreviewNormalTextColor = ContextCompat.getColor(context,R.color.color_9b)
        bottomNavBarStyle.bottomPreviewSelectTextColor = ContextCompat.getColor(context,R.color.black)
        // With count tips off, the complete button is not decorated with a separate selected-count
        // badge.
        bottomNavBarStyle.isCompleteCountTips = false
        bottomNavBarStyle.bottomEditorTextColor = ContextCompat.getColor(context,R.color.color_53575e)
        bottomNavBarStyle.bottomOriginalTextColor = ContextCompat.getColor(context,R.color.color_53575e)

        val selectMainStyle = SelectMainStyle()
        selectMainStyle.statusBarColor = ContextCompat.getColor(context,R.color.white)
        // Requests dark status bar icons, which keeps them readable against the white
        // statusBarColor set just above.
        selectMainStyle.isDarkStatusBarBlack = true
        selectMainStyle.selectNormalTextColor = ContextCompat.getColor(context,R.color.color_9b)
        selectMainStyle.selectTextColor = ContextCompat.getColor(context,R.color.black)
        selectMainStyle.previewSelectBackground = R.drawable.preview_selector_white
        selectMainStyle.selectBackground = R.drawable.ps_checkbox_selector
        selectMainStyle.setSelectText(R.string.ps_done_front_num)
        selectMainStyle.mainListBackgroundColor = ContextCompat.getColor(context,R.color.white)

        // Only these three sub-styles are replaced; every other part of PictureSelectorStyle keeps
        // the library defaults.
        style.titleBarStyle = titleBarStyle
        style.bottomBarStyle = bottomNavBarStyle
        style.selectMainStyle = selectMainStyle

        return style
    }
}
