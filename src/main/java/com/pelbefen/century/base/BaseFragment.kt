/*
 * Provides a base fragment that inflates its layout once and returns the same cached root view on
 * later onCreateView calls. It binds a ViewHelper and the host BaseActivity before calling
 * initView. The subclass init runs through lazyLoad, either as soon as the view exists or, in lazy
 * mode, only once the fragment is visible. Subclasses decide when data counts as loaded by setting
 * mIsDataLoaded, which is reset to false in onDestroy.
 */
package com.pelbefen.century.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.pelbefen.century.helper.BackHandleHelper
import com.pelbefen.century.helper.ViewHelper
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.ViewUtil

import retrofit2.Call

abstract class BaseFragment: Fragment(), BackHandledInterface {
	var TAG: String = this::class.java.name
	var mCall: Call<String>? = null;
	var baseActivity: BaseActivity? = null
	var viewHelper: ViewHelper? = null
	var mRootView: View? = null
	var mIsDataLoaded = false
	var mIsVisible = false

	override
	fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Because the cached root is reused, initView does not run again when the view is
		// recreated.
		if (mRootView == null) {
			if (savedInstanceState != null) {
				// At this point mRootView is still null, so the lazyLoad call inside only marks
				// the fragment visible and does not call init.
				setUserVisibleHint(true)
			}
			val layoutId = getLayoutId()
			mRootView = inflater.inflate(layoutId, container, false)
			viewHelper = ViewHelper(mRootView!!, this)
			// This cast throws if the host activity is not a BaseActivity.
			baseActivity = activity as BaseActivity
			initView(savedInstanceState)
			lazyLoad(savedInstanceState)
		}
		return mRootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
	}

	abstract fun getLayoutId(): Int
	abstract fun init(savedInstanceState: Bundle?)
	abstract fun initView(savedInstanceState: Bundle?)

	open fun isNeedRecycled(): Boolean {
		return true
	}

	open fun needLazyLoad(): Boolean {
		return false
	}

	override
	fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
		if (getUserVisibleHint()) {
			mIsVisible = true
			// isNeedRecycled defaults to true, so by default every visible hint passes through
			// lazyLoad.
			if (isNeedRecycled() || needLazyLoad()) {
				lazyLoad(null)
			}

		} else {
			mIsVisible = false

		}
	}

	private fun lazyLoad(savedInstanceState: Bundle?) {
		if (needLazyLoad()) {
			// In lazy mode with a visible fragment, unloaded data runs init. Loaded data with
			// isNeedRecycled true is skipped, while loaded data with isNeedRecycled false runs
			// init again on each visible hint.
			if (mRootView == null || !mIsVisible) {
				return
			}
			if (mIsDataLoaded && isNeedRecycled()) {
				return
			}
			init(savedInstanceState)
		} else {
			// In non-lazy mode, init runs from onCreateView and can run again on a later visible
			// hint unless the subclass has set mIsDataLoaded.
			if (mRootView != null && !mIsDataLoaded) {

				init(savedInstanceState)
			}
		}
	}

	override fun onBackPressed(): Boolean {
		return BackHandleHelper.handleBackPress(this)
	}

	override
	fun onDestroy() {
		viewHelper?.destroy()
		unregister_bus()
		super.onDestroy()
		// Clearing the flag lets a new view load its data again.
		mIsDataLoaded = false
	}

	protected open fun register_bus() {
		EventBusUtil.register(this)
	}

	protected open fun unregister_bus() {
		EventBusUtil.unregister(this)
	}

	open fun <T> post_event(data: T) {
		EventBusUtil.post(data)
	}

	fun reLoginTerminal(code: Int) {
		if(code ==  401) {
			viewHelper?.loginTerminalRequest()
		}
	}

	/**
	 * Getter and setter style access for subclasses that call them as methods; the JVM names are
	 * chosen so they do not clash with the property accessors.
	 */
	@JvmName("viewHelperOf")
	fun getViewHelper(): ViewHelper? = viewHelper

	@JvmName("putMCall")
	fun setMCall(call: Call<String>?) {
		mCall = call
	}

	@JvmName("putMIsDataLoaded")
	fun setMIsDataLoaded(loaded: Boolean) {
		mIsDataLoaded = loaded
	}

	/**
	 * False, after opening the WeChat login or phone binding screen, until the user has both.
	 */
	fun checkLoginOrBind(): Boolean = ViewUtil.checkLoginOrBind(requireContext())

}
