/*
 * Places one avatar or dot on a radar of concentric rings and animates its scale. The summed angle
 * fields and the parent centre are read by both getImageView overloads, which turn the angle into
 * a ring index, a polar position and a square box, then build an ImageView of that size and keep
 * it in view. startAddAnimator pops that stored view, while startDelAnimator shrinks any view
 * passed in and reports the end to a DelAnimatorListener. All position fields hold the results of
 * the latest getImageView call only.
 */
package com.torvovex.secretplanetandroid.entity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

//雷达里的头像
class RadarHeaderEntity {

    /**
     * Holds the ImageView built by the latest getImageView call; startAddAnimator animates this
     * one.
     */
    var view: ImageView? = null

    /**
     * Added to previousAngle to give imageAngle in degrees; nothing here changes either, so both
     * must be set before each getImageView call.
     */
    var randomAngle: Double = 0.0//角度计算的随机数
    var previousAngle: Double = 0.0 //上一个头像角度
    var imageAngle: Double = 0.0 //图片的角度
    /**
     * Must not be zero, since both the ring index and the ring radius divide by it with integer
     * arithmetic, which would throw.
     */
    var ringCount: Int = 2 // 半径数量
    var ringInterval: Int = 0 // 从中心点到圆的距离
    var ringIndex: Int = 0 // 圆圈的标记,从0开始
    var parentCenterX: Int = 0 // view的中心x轴坐标
    var parentCenterY: Int = 0 // view的中心y轴坐标
    /**
     * Centre and side length of the placed view in parent pixels, rewritten by each getImageView
     * call.
     */
    var imageCenterX: Int = 0 // 圆点的x轴坐标
    var imageCenterY: Int = 0 // 圆点的y轴坐标
    var imageWidth: Int = 0 //圆点的宽度
    /**
     * Square box around the image centre; left and top become the view's margins.
     */
    var left: Int = 0
    var top: Int = 0
    var right: Int = 0
    var bottom: Int = 0

    /**
     * Worked example with ringCount 2, parent centre (500, 800), angles 400 + 30: imageAngle 430,
     * 430 / 360 = 1 and 1 % 2 = 1 so the outer ring, radius 500 / 2 * 2 = 500, centre (500 +
     * 500·cos70°, 800 + 500·sin70°) ≈ (671, 1269). Y grows downward on screen, so larger angles
     * move clockwise.
     */
    fun getImageView( context: Context,url: String): ImageView {
        //1.计算角度
        //得到整个图形的角度
        imageAngle = randomAngle + previousAngle
        // 计算当前的圈
        ringIndex = imageAngle.toInt() / (360) % ringCount
        // 计算每个图形的半径
        ringInterval = (min(parentCenterX, parentCenterY) / ringCount * (ringIndex + 1))
        //计算当前圆点的x坐标距中心的x坐标
        imageCenterX = (parentCenterX + ringInterval * cos(Math.toRadians(imageAngle))).toInt()
        imageCenterY = (parentCenterY + ringInterval * sin(Math.toRadians(imageAngle))).toInt()

        //图形的宽度为距中心点越来越大
        imageWidth = SizeUtils.dp2px((40 + imageAngle % (360 * ringCount) / 360 * 10).toFloat())

        left = imageCenterX - imageWidth / 2
        top = imageCenterY - imageWidth / 2
        right = left + imageWidth
        bottom = top + imageWidth

        println("头像大小-----------" + imageWidth + "   left = " + left + "     top = " + top + "    right = " + right + "     bottom = " + bottom)

        //2.绘制图形
        var imageView = ImageView(context)

        var layoutParams = FrameLayout.LayoutParams(imageWidth, imageWidth)
        // The left and top margins put the view's corner at the computed box.
        layoutParams.setMargins(left, top, right, bottom)
        imageView.layoutParams = layoutParams


        // Skips memory and disk caches, so the picture is fetched again on every call, and
        // circle-crops it into the square view.
        Glide.with(context).asBitmap().centerCrop().load(url)
            .skipMemoryCache(true) //跳过内存缓存
            .diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存到SD卡
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)

        view = imageView

        return imageView
    }

    /**
     * Places a dot the same way as the url overload, but with a random size and a local drawable
     * instead of a Glide load.
     */
    fun getImageView(context: Context, resId: Int): ImageView {
        //1.计算角度
        //得到整个图形的角度
        imageAngle = randomAngle + previousAngle
        // 计算当前的圈
        ringIndex = imageAngle.toInt() / (360) % ringCount
        // 计算每个图形的半径
        ringInterval = (min(parentCenterX, parentCenterY) / ringCount * (ringIndex + 1))
        //计算当前圆点的x坐标距中心的x坐标
        imageCenterX = (parentCenterX + ringInterval * cos(Math.toRadians(imageAngle))).toInt()
        imageCenterY = (parentCenterY + ringInterval * sin(Math.toRadians(imageAngle))).toInt()
        //圆点的宽度为10到20dp之间的随机值
        imageWidth = SizeUtils.dp2px((10..20).random().toFloat())

        left = imageCenterX - imageWidth / 2
        top = imageCenterY - imageWidth / 2
        right = left + imageWidth
        bottom = top + imageWidth
        println("圆点大小-----------" + imageWidth + "   left = " + left + "     top = " + top + "    right = " + right + "     bottom = " + bottom)


        //2.绘制图形
        var imageView = ImageView(context)

        var layoutParams = FrameLayout.LayoutParams(imageWidth, imageWidth)
        layoutParams.setMargins(left, top, right, bottom)
        imageView.layoutParams = layoutParams
        imageView.setImageResource(resId)

        view = imageView

        return imageView
    }


    // 开启缩小消失动画
    fun startDelAnimator(startSize: Float, endSize: Float, animatorTime:Long, v: ImageView,listener: DelAnimatorListener) {
        // Scales both axes of the given view together from startSize to endSize over animatorTime
        // milliseconds.
        var senior1= ObjectAnimator.ofFloat(v, "scaleX", startSize, endSize)
        var senior2 = ObjectAnimator.ofFloat(v, "scaleY", startSize, endSize)
        senior1.duration = animatorTime
        senior2.duration = animatorTime
        var animatorSet = AnimatorSet()
        animatorSet.playTogether(senior1, senior2)
        animatorSet.start()

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Passes the animated view to the listener when the set finishes.
                listener.onAnimationEnd(v)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }

    // 开启弹出动画
    fun startAddAnimator(startSize: Float, endSize: Float, animatorTime:Long) {
        // Animates the stored view, so a getImageView call has to come first.
        var senior1= ObjectAnimator.ofFloat(view, "scaleX", startSize, endSize)
        var senior2 = ObjectAnimator.ofFloat(view, "scaleY", startSize, endSize)
        senior1.duration = animatorTime
        senior2.duration = animatorTime
        var animatorSet = AnimatorSet()
        animatorSet.playTogether(senior1, senior2)
        animatorSet.start()

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Chains a 1.2 to 1 settle after any pop that doesn't end at 1; that second run
                // ends at 1, so the chain stops. For example, (0, 1.2, 300) grows to 1.2, then
                // eases back to normal size over 200 ms.
                if (endSize != 1f) {
                    startAddAnimator(1.2f, 1f, 200)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }
}
