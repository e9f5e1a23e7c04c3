/*
 * Retrofit interface that fetches the featured entrepreneurs list with one parameterless GET
 * suspend call.
 */
package com.daltalix.nativeapp.data.remote

import com.daltalix.nativeapp.data.model.FeaturedEntrepreneursResponse

import retrofit2.http.GET

interface FeaturedEntrepreneursApi {
    @GET("api/featured-entrepreneurs.php")
    suspend fun getFeaturedEntrepreneurs(): FeaturedEntrepreneursResponse
}
