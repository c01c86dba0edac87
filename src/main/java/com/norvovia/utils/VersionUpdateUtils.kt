/*
 * Downloads an update file and hands it to the system installer. downloadFile runs on the caller's
 * scope: the outer coroutine sits on Main, the HTTP read runs on IO, and progress, success and
 * error are all delivered back on Main. installAPK then exposes the saved file through
 * FileProvider so the installer can read it.
 */
package com.norvovia.utils

import android.content.Intent
import androidx.core.content.FileProvider
import common.AppContextHolder
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VersionUpdateUtils {
    /**
     * 在 IO 线程下载 url 到应用文件目录，回调都在主线程。
     */
    fun downloadFile(
        scope: CoroutineScope,
        url: String,
        fileName: String,
        onSuccess: (File) -> Unit,
        onError: (String) -> Unit,
        onProgress: (Int) -> Unit
    ) {
        // Launching on Main makes onSuccess and onError run on the main thread; cancelling scope
        // stops the download.
        scope.launch(Dispatchers.Main) {
            try {
                val file = withContext(Dispatchers.IO) {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    try {
                        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                            // A non-200 status becomes an IOException, which the outer catch
                            // reports through onError as e.g. 下载失败：HTTP 404.
                            throw IOException("HTTP ${connection.responseCode}")
                        }
                        // -1 when the server sends no length; then percent stays at lastPercent
                        // and onProgress is never called.
                        val total = connection.contentLengthLong
                        // Written into filesDir under fileName, replacing any earlier file of that
                        // name.
                        val file = File(AppContextHolder.getContext().filesDir, fileName)
                        connection.inputStream.use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                var done = 0L
                                var lastPercent = -1
                                while (true) {
                                    val count = input.read(buffer)
                                    if (count < 0) break
                                    output.write(buffer, 0, count)
                                    done += count
                                    // Example: total 50,000 bytes, after one 8,192-byte read done
                                    // is 8,192, so percent is 819,200 / 50,000 = 16.
                                    val percent = if (total > 0) (done * 100 / total).toInt() else lastPercent
                                    // Only changes are posted, so onProgress gets at most 101
                                    // calls, for 0 to 100, however many reads there are.
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        scope.launch(Dispatchers.Main) { onProgress(percent) }
                                    }
                                }
                            }
                        }
                        file
                    } finally {
                        connection.disconnect()
                    }
                }
                onSuccess(file)
            } catch (e: CancellationException) {
                // Rethrown so a cancelled scope ends the coroutine quietly instead of reporting a
                // download error.
                throw e
            } catch (e: Exception) {
                onError("下载失败：${e.message}")
            }
        }
    }

    /**
     * 调起系统安装器安装 apk。
     */
    fun installAPK(file: File) {
        val context = AppContextHolder.getContext()
        // The authority must match a FileProvider declared for this package with a path covering
        // filesDir, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
