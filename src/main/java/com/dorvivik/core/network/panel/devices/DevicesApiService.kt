package com.dorvivik.core.network.panel.devices

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/** Endpoints de dispositivos; todas las URLs llegan absolutas por `@Url`. */
interface DevicesApiService {
    /**
     * Each method returns the raw Retrofit Response, so non-2xx statuses arrive as values rather
     * than exceptions. Callers must check isSuccessful and allow for a null body.
     */
    @GET
    suspend fun fetchDevices(@Url url: String): Response<DevicesResponse>

    /** Código de emparejamiento activo del usuario. */
    @GET
    suspend fun fetchActivePairingCode(@Url url: String): Response<ActivePairingCodeResponse>

    /** Pide un código de emparejamiento nuevo. */
    @POST
    suspend fun issuePairingCode(
        @Url url: String,
    ): Response<PairingCodeResponse>

    /**
     * Desvincula este dispositivo, identificado por la cabecera de autorización y su
     * clave pública en `X-Device-Public-Key`.
     */
    @DELETE
    suspend fun leaveDevice(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("X-Device-Public-Key") claveDelAparato: String,
    ): Response<ResponseBody>

    /** Revoca otro dispositivo de la cuenta. */
    @DELETE
    suspend fun revokeDevice(
        @Url url: String,
    ): Response<ResponseBody>
}
