/*
 * Retrofit suspend endpoints for the create-business flow: the eligibility check, the plan catalog
 * lookup and the creation POST.
 */
package com.daltalix.nativeapp.business.create

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CreateBusinessApi {

    @GET("api/business/create/eligibility")
    suspend fun getEligibility(): CreateBusinessEligibilityResponse

    /**
     * If the caller omits the argument, the request sends context=create_business as the query
     * value.
     */
    @GET("api/plans/catalog")
    suspend fun getPlanCatalog(
        @Query("context") context: String = "create_business",
    ): PlanCatalogResponse

    @POST("api/business/create")
    suspend fun createBusiness(
        @Body request: CreateBusinessRequest,
    ): CreateBusinessResponse
}
