/*
 * Reports network connectivity to listeners through a provider backed by ConnectivityManager.
 * SystemConnectivityProvider subscribes to the system when its first listener is added and
 * unsubscribes when the last one is removed. From API 24 it uses a default-network callback;
 * before that it uses the CONNECTIVITY_ACTION broadcast. Each system event is posted to the main
 * looper, where the state is read afresh and handed to each listener.
 */
package com.pelbefen.century.connectivity.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper

/**
 * Watches the network. Listeners get the current state when added and every change after, on the
 * main thread; the system is watched only while at least one listener is registered.
 */
interface ConnectivityProvider {

    interface ConnectivityStateListener {
        fun onStateChange(state: NetworkState)
    }

    fun addListener(listener: ConnectivityStateListener)

    fun removeListener(listener: ConnectivityStateListener)

    fun getNetworkState(): NetworkState

    sealed class NetworkState {
        object NotConnectedState : NetworkState()

        /**
         * hasInternet is false on a network that does not (yet) reach the internet.
         */
        class ConnectedState(val hasInternet: Boolean) : NetworkState()
    }

    companion object {
        /**
         * Built on the application context rather than on the caller's context, so an activity
         * passed in is not held.
         */
        fun createProvider(context: Context): ConnectivityProvider =
            SystemConnectivityProvider(context.applicationContext)
    }
}

private class SystemConnectivityProvider(private val context: Context) : ConnectivityProvider {

    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Being a set, adding the same listener twice keeps one entry. The emptiness checks in
     * addListener and removeListener decide when to subscribe and unsubscribe.
     */
    private val listeners = mutableSetOf<ConnectivityProvider.ConnectivityStateListener>()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Each event only triggers a re-read of the whole state; the network and capabilities
        // passed in are not used.
        override fun onAvailable(network: Network) = dispatchChange()
        override fun onLost(network: Network) = dispatchChange()
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
            dispatchChange()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = dispatchChange()
    }

    override fun addListener(listener: ConnectivityProvider.ConnectivityStateListener) {
        // Subscribes only when the set goes from empty to non-empty, so any number of listeners
        // share one registration.
        if (listeners.isEmpty()) subscribe()
        listeners.add(listener)
        // The current state is delivered synchronously on the caller's thread, unlike later
        // changes, which are posted to the main thread.
        listener.onStateChange(getNetworkState())
    }

    override fun removeListener(listener: ConnectivityProvider.ConnectivityStateListener) {
        listeners.remove(listener)
        // Unsubscribes once the last listener has left.
        if (listeners.isEmpty()) unsubscribe()
    }

    @Suppress("DEPRECATION")
    override fun getNetworkState(): ConnectivityProvider.NetworkState {
        val info = cm.activeNetworkInfo
        // No active network, or one that is not connected, yields NotConnectedState.
        if (info == null || !info.isConnected) return ConnectivityProvider.NetworkState.NotConnectedState
        // Without capabilities (before API 23, or not reported) a connected network counts as online.
        val hasInternet = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.getNetworkCapabilities(cm.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: true
        } else true
        return ConnectivityProvider.NetworkState.ConnectedState(hasInternet)
    }

    @Suppress("DEPRECATION")
    private fun subscribe() {
        // API 24 and above use registerDefaultNetworkCallback, which follows the default network
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(networkCallback)
        } else {
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    private fun unsubscribe() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.unregisterNetworkCallback(networkCallback)
        } else {
            context.unregisterReceiver(receiver)
        }
    }

    private fun dispatchChange() {
        // The state is read when the posted block runs, not when the event arrived, so each event
        // in a burst delivers the latest state.
        handler.post {
            val state = getNetworkState()
            // Iterates over a copy, so a listener may add or remove listeners during its callback.
            listeners.toList().forEach { it.onStateChange(state) }
        }
    }
}
