package com.syritec.macbook.styleengine

import android.graphics.Bitmap
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

/**
 * Starts the photo API stand-in (stubs/unsplash/server.py) on the port the build points the app at,
 * unless something already answers there; the process is stopped when the JVM exits.
 */
object UnsplashStub {
    private var process: Process? = null

    fun ensureRunning() {
        callbacksOnMainLooper()
        val base = System.getProperty("unsplash.baseUrl")?.takeIf { it.startsWith("http") } ?: "http://127.0.0.1:8765"
        val port = base.substringAfterLast(':').trimEnd('/').toInt()
        if (process?.isAlive == true || answers(port)) return
        val started = ProcessBuilder("python3", "stubs/unsplash/server.py", "--port", "$port")
            .directory(File(System.getProperty("user.dir"))).redirectErrorStream(true).start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val ready = started.inputStream.bufferedReader().readLine()
        assertTrue("stand-in did not start: $ready", ready?.contains("ready") == true)
    }

    /**
     * Retrofit hands callbacks to the main thread only when java.vm.name says Dalvik, as on a device;
     * under the JVM host they would run on OkHttp's threads. OkHttp picks its JVM platform first.
     */
    private fun callbacksOnMainLooper() {
        okhttp3.OkHttpClient()
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { retrofit2.Retrofit.Builder() } finally { System.setProperty("java.vm.name", vm) }
        val platform = Class.forName("retrofit2.Platform").getDeclaredMethod("get").apply { isAccessible = true }.invoke(null)
        assertTrue("Retrofit was set up before the stand-in", platform.javaClass.simpleName == "Android")
    }

    private fun answers(port: Int) = runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) } }.isSuccess
}

/**
 * Idles the main looper until [done] holds (network callbacks land there), for at most 15 s; each
 * round moves the clock 50 ms on, for Picasso's dispatcher that batches results after a delay.
 */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Number of pixels that are not fully transparent. */
fun Bitmap.opaquePixels(): Int {
    val px = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
    return px.count { it ushr 24 != 0 }
}
