/*
 * Opens a local file in whatever app can view it. getFileIntent builds an ACTION_VIEW intent, gets
 * a version-appropriate URI from getUri, picks a MIME type from the extension and starts the
 * activity, showing a toast if that fails. getUri also adds the read-grant flag to the same
 * intent, so it must run before the intent is started.
 */
package com.renmeria.lib_common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils

import java.io.File

class OpenFileUtils {

    fun getFileIntent(filePath: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK is needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //设置intent的data和Type属性
        val uri = getUri(intent, filePath, context)
        //获取文件file的MIME类型
        val type = when (filePath.split(".").last()) {
            "apk" -> "application/vnd.android.package-archive"
            "avi" -> "video/*"
            "bmp", "gif", "jpg", "png", "jpeg" -> "image/*"
            "doc" -> "application/msword"
            "jar" -> "application/x-gzip"
            "mp4" -> "video/*"
            "pdf" -> "application/pdf"
            "ppt" -> "application/vnd.ms-powerpoint"
            "rar" -> "application/x-gzip"
            "txt" -> "text/plain"
            "xls" -> "application/vnd.ms-excel"
            "zip" -> "application/x-gzip"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "pptx" -> "application/vnd.ms-powerpoint"
            "xlsx" -> "application/vnd.ms-excel"
            else -> "*/*"
        }

        intent.setDataAndType(uri, type)
        //跳转
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("打开文件失败！")
        }
    }

    private fun getUri(intent: Intent, path: String, context: Context): Uri {
        // 判断版本是否在7.0以上
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a FileProvider content URI is used; the app must declare a provider
            // whose authority is its package name plus ".fileProvider" and whose paths cover the
            // file.
            FileProvider.getUriForFile(
                context,
                AppUtils.getAppPackageName() + ".fileProvider",
                File(path)
            )
        } else {
            Uri.fromFile(File(path))
        }
        // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return uri
    }

}
