/*
 * Shows a dialog for picking a face image, with two tabbed pages: one listing all faces and one
 * listing saved faces. The dialog builds both page fragments and the tab strip when its view is
 * converted, then links the strip to the pager. Picks from either page go to one listener, along
 * with this dialog. Typing in the input box filters the all-faces page, and an add on that page
 * refreshes the saved page.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.FriendViewPagerAdapter
import com.torvovex.secretplanetandroid.service.IFaceView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.InnerViewPager
import com.torvovex.secretplanetandroid.view.ViewHolder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class FaceDialogFragment : BaseDialog(), IFaceView, View.OnClickListener {
    companion object {
        /**
         * Each call makes a new dialog, so no dialog, listener or view outlives the screen that
         * showed it.
         */
        fun getInstance(): FaceDialogFragment {
            return FaceDialogFragment()
        }

        /**
         * Stores the id under the key "userId" in the arguments Bundle, which the fragment
         * framework keeps when it recreates the fragment.
         */
        fun getInstance(userId: String): FaceDialogFragment {
            val bundle = Bundle()
            bundle.putString("userId", userId)
            val fragment = getInstance()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Bound in convertView; using any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTvClose: TextView
    private lateinit var mEtInput: EditText
    private lateinit var mMagicIndicator: MagicIndicator
    private lateinit var mViewPager: InnerViewPager
    private lateinit var mViewPagerAdapter: FriendViewPagerAdapter
    private lateinit var mCommonNavigator: CommonNavigator
    private lateinit var mFaceAllFragment: FaceAllFragment
    private lateinit var mFaceMineFragment: FaceMineFragment

    /**
     * Kept index-aligned: title i labels fragment i in both the pager adapter and the tab strip.
     */
    private val mTitleList = arrayListOf<String>()
    private val mFragmentList = arrayListOf<Fragment>()

    /**
     * Stays null until setOnClickListener is called, and then the safe calls below drop every face
     * pick.
     */
    private var mListener: OnClickFaceListener? = null

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_face
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder?.run {
            mTvClose = getView(R.id.mTvClose)
            mEtInput = getView(R.id.mEtInput)
            mMagicIndicator = getView(R.id.mMagicIndicator)
            mViewPager = getView(R.id.mViewPager)

            // The order matters: initViewPager creates the page fragments and fills mTitleList,
            // which the navigator's getCount reads and the listener calls below use.
            initViewPager()
            initMagicIndicator()

            mTvClose.setOnClickListener(this@FaceDialogFragment)

            mFaceAllFragment.setOnClickListener(object : OnClickFaceAllListener {
                override fun onClick(id: String, url: String, name: String) {
                    // This dialog is passed so the listener can dismiss it.
                    mListener?.onClick(this@FaceDialogFragment, id, url, name)
                }

                // After something is added on the all-faces page, the saved page reloads so its
                // list stays current.
                override fun onClickAdd() {
                    mFaceMineFragment.refresh()
                }

            })
            mFaceMineFragment.setOnClickListener(object : OnClickFaceMineListener {
                override fun onClick(id: String, url: String, name: String) {
                    mListener?.onClick(this@FaceDialogFragment, id, url, name)
                }

            })

            mEtInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Runs on every edit, so each keystroke starts a search. The key is trimmed, so a
                // box holding only spaces sends an empty key.
                override fun afterTextChanged(s: Editable?) {
                    val key = mEtInput.text.trim().toString()
                    mFaceAllFragment.searchFace(key)
                }

            })
        }
    }

    /**
     * The close text is the only view registered here, so other ids do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvClose -> {
                dismiss()
            }
        }
    }

    /**
     * Clearing first stops a second convertView call from adding duplicate titles and fragments.
     * With two of each, index 0 is the all-faces page and index 1 is the saved page.
     */
    private fun initViewPager() {
        mTitleList.clear()
        mFragmentList.clear()
        mTitleList.add("全部表情")
        mTitleList.add("我的收藏")

        mFaceAllFragment = FaceAllFragment.getInstance(mTitleList[0])
        mFaceMineFragment = FaceMineFragment.getInstance(mTitleList[1])
        mFragmentList.add(mFaceAllFragment)
        mFragmentList.add(mFaceMineFragment)

        // childFragmentManager scopes the pages to this dialog's lifecycle rather than the
        // activity's.
        mViewPagerAdapter = FriendViewPagerAdapter(mTitleList, mFragmentList, childFragmentManager)
        mViewPager.adapter = mViewPagerAdapter
        // With a limit of 2 and only two pages, neither page is destroyed when the user switches
        // tabs, so search text and refresh calls always reach a live fragment.
        mViewPager.offscreenPageLimit = mFragmentList.size
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(context)
        // Adjust mode spreads the titles evenly across the strip's width.
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = mTitleList[index]
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#797979")
                colorTransitionPagerTitleView.selectedColor = Color.WHITE
                // Tapping a title moves the pager to that title's page.
                colorTransitionPagerTitleView.setOnClickListener {
                    mViewPager.currentItem = index
                }
                badgePagerTitleView.innerPagerTitleView = colorTransitionPagerTitleView

                // A null badge view shows no badge, and auto-cancel is off, so switching tabs
                // never changes badge state.
                badgePagerTitleView.badgeView = null
                badgePagerTitleView.setAutoCancelBadge(false)

                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Wrap-content mode sizes the underline to the width of the title text.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                @Suppress("DEPRECATION")
                indicator.setColors(resources.getColor(R.color.colorPrimary))
                // A 3dp line height, converted to pixels for the device density.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                return indicator
            }
        }
        mMagicIndicator.navigator = mCommonNavigator
        // Binding passes pager scroll and page changes to the indicator, so the underline and
        // title colours follow swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
    }

    /**
     * Returns this so a caller can chain it after getInstance.
     */
    fun setOnClickListener(listener: OnClickFaceListener): FaceDialogFragment {
        mListener = listener
        return this
    }
}
