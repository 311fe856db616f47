/*
 * Routes fragment view creation through the abstract initView hook, so each subclass inflates and
 * returns its own root view from the same inflater, container and saved state.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initView(inflater,container,savedInstanceState)
    }
    abstract fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View?
}
