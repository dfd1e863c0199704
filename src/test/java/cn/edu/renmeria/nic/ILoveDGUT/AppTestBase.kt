package cn.edu.renmeria.nic.ILoveDGUT

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import campus.CampusServer
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.renmeria.lib_common.bean.UserInfoBean
import com.renmeria.lib_common.util.HttpUtil
import com.renmeria.lib_common.util.SpUtils
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.HttpManager
import java.net.URI
import java.nio.file.Paths
import java.security.MessageDigest
import java.time.Duration

/** Runs the app against the server stand-in at the address of the campus.server setting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        val base: String = System.getProperty(HttpManager.SERVER_SETTING)
        val server: CampusServer by lazy { CampusServer.start(Paths.get("stubs/campus/data"), URI(base).port) }
        private val direct = OkHttpClient.Builder().followRedirects(false).build()
    }

    val server get() = Companion.server

    @Before
    fun resetServer() {
        server.reset()
        // utilcode keeps the first test's application and stored values; each test starts anew.
        Utils.init(RuntimeEnvironment.getApplication())
        SPUtils.getInstance().clear(true)
    }

    /** The text of the latest toast (utilcode draws its own toast view). */
    fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** What a real sign-in stores: sign-in token, app token and the user's profile. */
    fun signIn(user: String = "user01", password: String = "campus123") {
        val form = FormBody.Builder().add("username", user).add("password", password).build()
        val location = call(Request.Builder().url(base + "authserver/login").post(form)).header("Location")!!
        val code = location.substringAfter("mobile_code=")
        val sign = EncodeUtils.base64Encode2String(MessageDigest.getInstance("MD5").digest("YOUR_APP_ID${code}YOUR_SECRET_KEY".toByteArray()))
        val tokenForm = FormBody.Builder().add("appId", "YOUR_APP_ID").add("code", code).add("sign", sign).build()
        SpUtils.dgutToken = JSONObject(call(Request.Builder().url(base + "authserver/mobile/getTokenByCode").post(tokenForm)).body()!!.string()).getString("token")
        SpUtils.lastGetDgutToken = System.currentTimeMillis().toString()
        val json = RequestBody.create(MediaType.parse("application/json"), JSONObject().put("token", SpUtils.dgutToken).toString())
        SpUtils.token = JSONObject(call(Request.Builder().url(base + "dev-api/mobile/user/login").post(json)).body()!!.string()).getString("data")
        val info = call(Request.Builder().url(base + "dev-api/mobile/user/info").header("Authorization", "Bearer " + SpUtils.token))
        SpUtils.setUserInfo(GsonUtils.fromJson(JSONObject(info.body()!!.string()).getJSONObject("data").toString(), UserInfoBean::class.java))
    }

    private fun call(request: Request.Builder) = direct.newCall(request.build()).execute()

    /** Runs the main looper until it and the app's HTTP calls have been quiet for a while. */
    fun idle(maxMillis: Long = 5000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMillis
        var quiet = 0
        while (quiet < 6 && System.currentTimeMillis() < end) {
            val calls = HttpManager.getInstance().mOkHttpClient.dispatcher().runningCallsCount() +
                HttpUtil.client.dispatcher().runningCallsCount()
            quiet = if (looper.isIdle && calls == 0) quiet + 1 else 0
            looper.idleFor(Duration.ofMillis(25))
            Thread.sleep(25)
        }
    }

    /** Runs the main looper, its clock following real time, until done() holds. */
    fun idleUntil(maxMillis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + maxMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(25)
        }
    }

    /** The next screen that the app asked to start, oldest first. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Creates the screen that the app asked to start next, as Android would. */
    fun launchNext(): Activity {
        val intent = nextStarted()!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The texts of the shown TextViews under the view (buttons and edits included). */
    fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun shownTexts(activity: Activity) = shownTexts(activity.window.decorView)

    fun viewWithText(view: View, text: String): View? =
        if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { viewWithText(g.getChildAt(it), text) } }

    /** Clicks the view showing the text in the latest dialog (a popup's button). */
    fun tapDialog(text: String) = viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()
}
