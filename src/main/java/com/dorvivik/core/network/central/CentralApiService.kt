package com.dorvivik.core.network.central

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit interface for the central backend API.
 */
interface CentralApiService {

    /**
     * Resolve the current active panel.
     *
     * @param request Panel resolution request body.
     * @return Response containing panel credentials or error.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("resolve-panel")
    suspend fun resolvePanel(
        @Body request: ResolvePanelRequest
    ): Response<ResolvePanelResponse>

    /**
     * Validate an activation code.
     *
     * @param request Body containing the code to validate.
     * @return Response containing validation result.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("validate-code")
    suspend fun validateCode(
        @Body request: ValidateCodeRequest
    ): Response<ValidateCodeResponse>
}
