/*
 * Checks each answer passing through this interceptor for the token-invalid code. On a match it
 * clears the stored session and opens the login screen on the UI thread of the top activity, then
 * returns the answer unchanged to the caller.
 */
package cn.edu.renmeria.nic.ILoveDGUT

import com.blankj.utilcode.util.ActivityUtils
import com.renmeria.lib_common.event.LoginSuccessEvent
import com.renmeria.lib_common.http.entity.BaseResponseEntity
import com.renmeria.lib_common.util.IntentUtil
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

/** An answer saying the token is no longer valid logs out locally and opens the login screen. */
class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // peekBody copies the body, so the returned response can still be read by the caller.
        // Long.MAX_VALUE sets no size cap.
        val body = response.peekBody(Long.MAX_VALUE).string()
        if (body.startsWith("{") && JSONObject(body).optInt("code") == BaseResponseEntity.TOKEN_INVALID) {
            LoginSuccessEvent.logout()
            ActivityUtils.getTopActivity()?.let { top ->
                top.runOnUiThread { IntentUtil.gotoLoginDgutActivity(true, top) }
            }
        }
        return response
    }
}
