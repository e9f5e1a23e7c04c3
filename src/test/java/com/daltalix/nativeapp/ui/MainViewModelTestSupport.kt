package com.daltalix.nativeapp.ui

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.testing.awaitMain
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Shared steps of the MainViewModel tests: a view model signed in through its own login against
 * the stand-in backend, and the device going off- and online as the connectivity service reports it.
 */
internal val app: Application get() = ApplicationProvider.getApplicationContext()

internal fun signedInViewModel(email: String, password: String): MainViewModel {
    val viewModel = MainViewModel(app)
    viewModel.login(email, password)
    awaitMain { viewModel.uiState.value.user != null && !viewModel.uiState.value.isSubmittingAuth }
    return viewModel
}

internal fun setDeviceOnline(online: Boolean) {
    val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    connectivity.setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
    )
    val network = ShadowNetwork.newInstance(1)
    connectivity.networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
}
