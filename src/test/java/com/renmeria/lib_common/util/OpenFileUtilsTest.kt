/*
 * Checks that getFileIntent opens a file for viewing through the app's file provider, with a MIME
 * type that matches the file. When no app can show the file, it shows a failure toast instead.
 * Three files are tried in turn: a PDF, a zip that no activity handles, and a .doc that resolves
 * to a fake viewer.
 */
package com.renmeria.lib_common.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class OpenFileUtilsTest : AppTestBase() {
    @Test
    fun opensTheFileThroughTheProviderWithItsTypeOrSaysItCannot() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "课表.pdf").apply { writeText("%PDF") }
        OpenFileUtils().getFileIntent(file.path, app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        assertEquals("content://cn.edu.renmeria.nic.ILoveDGUT.fileProvider", intent.data.toString().substringBefore("/root"))
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading the file back through the content resolver shows the uri really reaches the file
        // written above.
        assertEquals("%PDF", app.contentResolver.openInputStream(intent.data!!)!!.reader().readText())

        // From here on, a start needs a matching activity. The zip, which none handles, is
        // refused, and the toast follows once the looper runs.
        shadowOf(app).checkActivities(true)
        OpenFileUtils().getFileIntent(File(app.cacheDir, "a.zip").path, app)
        assertNull(shadowOf(app).nextStartedActivity)
        idle()
        assertEquals("打开文件失败！", latestToast())

        val word = ComponentName("com.example.word", "com.example.word.Viewer")
        shadowOf(app.packageManager).addActivityIfNotPresent(word)
        shadowOf(app.packageManager).addIntentFilterForActivity(word, IntentFilter(Intent.ACTION_VIEW, "application/msword").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        OpenFileUtils().getFileIntent(File(app.cacheDir, "通知.doc").path, app)
        assertEquals(word, app.packageManager.resolveActivity(shadowOf(app).nextStartedActivity, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) })
    }
}
