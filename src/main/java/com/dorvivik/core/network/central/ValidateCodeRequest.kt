/*
 * Gson request body that sends one code string under the JSON key "code".
 */
package com.dorvivik.core.network.central

import com.google.gson.annotations.SerializedName

data class ValidateCodeRequest(@SerializedName("code") val code: String)
