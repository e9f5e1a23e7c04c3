/*
 * Retrofit suspend GET that reports the current version code and name, package, device Android
 * version and build type as query parameters, and returns an AppUpdateResponse.
 */
package com.daltalix.nativeapp.updates

import retrofit2.http.GET
import retrofit2.http.Query

interface AppUpdateApi {

    @GET("api/app/android/version")
    suspend fun getAndroidVersion(
        @Query("current_version_code") currentVersionCode: Int,
        @Query("current_version_name") currentVersionName: String,
        @Query("package_name") packageName: String,
        @Query("device_android_version") deviceAndroidVersion: Int,
        @Query("build_type") buildType: String
    ): AppUpdateResponse
}
