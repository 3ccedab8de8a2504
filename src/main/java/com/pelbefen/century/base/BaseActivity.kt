/*
 * Provides a template base for activities. onCreate runs the subclass hooks in a fixed order:
 * beforeSetContentView, layout inflation, afterSetContentView, ViewHelper creation, optional full
 * screen, init and then afterInit. Between onStart and onStop the activity listens to a
 * ConnectivityProvider, caches whether the network has internet and broadcasts a NetStateNotify on
 * the event bus. Every instance is added to BaseActivityManager in onCreate and removed in
 * onDestroy.
 */
package com.pelbefen.century.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.pelbefen.century.connectivity.base.ConnectivityProvider
import com.pelbefen.century.helper.BackHandleHelper
import com.pelbefen.century.helper.ViewHelper
import com.pelbefen.century.manager.BaseActivityManager
import com.pelbefen.century.model.NetStateNotify
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.ViewUtil

import retrofit2.Call

abstract class BaseActivity: AppCompatActivity(), ConnectivityProvider.ConnectivityStateListener {
	var call: Call<String>? = null
	var mHelper: ViewHelper? = null
	var hasInternet: Boolean = true
	/**
	 * Built on first access, which is the first onStart, and then kept for the activity's
	 * lifetime.
	 */
	private val provider: ConnectivityProvider by lazy {
		ConnectivityProvider.createProvider(this@BaseActivity)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		BaseActivityManager.add(this@BaseActivity)
		beforeSetContentView(savedInstanceState)
		val contentId = getContentId()
		// A content id of 0 lets a subclass set its own content in beforeSetContentView, and
		// afterSetContentView is then skipped.
		if (contentId != 0) {
			setContentView(contentId)
			afterSetContentView(savedInstanceState)
		}

		// Created after the layout and before init, so init and afterInit can use the helper.
		mHelper = ViewHelper(this)

		// Full screen is on by default, so a subclass must override needFullScreen to opt out.
		if (needFullScreen()) DeviceUtil.setFullScreen(this)

		init(savedInstanceState)
		afterInit()

	}

	open fun beforeSetContentView(savedInstanceState: Bundle?) {}

	abstract fun getContentId(): Int

	open fun needFullScreen(): Boolean {
		return true
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// Later getIntent calls return this newest intent rather than the one that first started
		// the activity.
		setIntent(intent)
	}

	open fun afterSetContentView(savedInstanceState: Bundle?) {}
	abstract fun init(savedInstanceState: Bundle?)
	open fun afterInit() {}

	override fun onBackPressed() {
		// A true result means the helper consumed the press, so only a false result falls through
		// to the default back handling.
		if (!BackHandleHelper.handleBackPress(this))
			super.onBackPressed()
	}

	open fun hideSoftInput() {
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		val v = currentFocus
		// The keyboard is only hidden when an input method is active and the focused view is
		// attached to a window.
		if (imm.isActive && v != null) {
			if (v.windowToken != null) {
				imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
			}
		}
	}

	override fun onStart() {
		super.onStart()
		// This listener is paired with removeListener in onStop, so state changes arrive only
		// while the activity is started.
		provider.addListener(this)
	}

	override fun onResume() {
		super.onResume()

	}

	override fun onPause() {
		super.onPause()
		hideSoftInput()
	}

	override fun onStop() {
		super.onStop()

		provider.removeListener(this)
	}

	override fun onStateChange(state: ConnectivityProvider.NetworkState) {
		// Only a ConnectedState whose hasInternet is true gives true, so any other state, such as
		// a disconnected one, stores false.
		hasInternet = hasInternet(state)
		stateChangeCallback(state)
		// This event is posted after both the field and the subclass callback have been updated.
		EventBusUtil.post(NetStateNotify())
	}

	fun hasInternet(state: ConnectivityProvider.NetworkState): Boolean {
		return (state as? ConnectivityProvider.NetworkState.ConnectedState)?.hasInternet == true
	}

	open fun stateChangeCallback(state: ConnectivityProvider.NetworkState) {

	}

	override fun onDestroy() {
		unregister_bus()
		mHelper?.destroy()
		super.onDestroy()
		// Removal from the manager comes after the framework teardown and bus unregistering.
		BaseActivityManager.remove(this@BaseActivity)
	}

	fun register_bus() {
		EventBusUtil.register(this@BaseActivity)
	}

	fun unregister_bus() {
		EventBusUtil.unregister(this@BaseActivity)
	}

	fun <T> post_event(data: T) {
		EventBusUtil.post(data)
	}

	fun reLoginTerminal(code: Int) {
		// Only status code 401 triggers a new login request, and every other code is ignored.
		if(code ==  401) {
			mHelper?.loginTerminalRequest()
		}
	}

	/**
	 * Getter-style access to mHelper and call for subclasses that call them as methods; the JVM
	 * names are chosen so they do not clash with the property accessors.
	 */
	@JvmName("helperOf")
	fun getMHelper(): ViewHelper? = mHelper

	@JvmName("callOf")
	fun getCall(): Call<String>? = call

	@JvmName("putCall")
	fun setCall(call: Call<String>?) {
		this.call = call
	}

	/**
	 * False, after opening the WeChat login or phone binding screen, until the user has both.
	 */
	fun checkLoginOrBind(): Boolean = ViewUtil.checkLoginOrBind(this)

}
