/*
 * Retrofit endpoint fetching all switches; its relative path resolves against the base URL.
 */
package app.splash.api

import io.reactivex.Observable
import org.json.JSONObject
import retrofit2.http.POST

interface SwitchApi {
    @POST("/api/switches/all")
    fun fetchSwitches(): Observable<JSONObject>
}
