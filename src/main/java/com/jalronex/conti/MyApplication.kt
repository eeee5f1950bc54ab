/*
 * Sets up process-wide state when the application starts. It publishes itself through the static
 * app field, turns off the general and shared-preference loggers, and tags the image logger. It
 * then starts Fresco with an OkHttp-backed image pipeline. The pipeline downsamples decoded
 * images, resizes and rotates network images, and keeps its disk cache under the app cache
 * directory. It uses a no-op trimmable registry, so memory-trim events are not passed to it.
 */
package com.jalronex.conti

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.internal.Suppliers
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry
import com.facebook.common.util.ByteConstants
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.google.gson.Gson
import config.AppConfig
import logging.Logger
import okhttp3.OkHttpClient
import app.config.SharedHolder
import storage.SpStore

class MyApplication : Application() {
    companion object {
        @JvmField
        @SuppressLint("StaticFieldLeak")
        var app: MyApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        Logger.instance.enabled = false
        SpStore.logger
        getSharedPreferences("P_nanako", Context.MODE_PRIVATE)
        Gson()
        val spLogger = SpStore.logger
        spLogger.tag = "[Sp]"
        spLogger.enabled = false
        AppConfig.code
        getString(R.string.productCode)
        getString(R.string.agCode)
        val frescoLogger = SharedHolder.instance
        frescoLogger.tag = "[fresco]"
        //      初始化
        val config =
            OkHttpImagePipelineConfigFactory.newBuilder(this, OkHttpClient.Builder().build())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(
                    DiskCacheConfig.newBuilder(this).apply {
                            setBaseDirectoryPathSupplier(Suppliers.of(cacheDir))
                            setBaseDirectoryName("com/image/frescoage/fresco")
                            // The disk cache is capped at 256 MB, dropping to 128 MB and then 64
                            // MB as device storage runs low. ByteConstants.MB is 1024 * 1024, so
                            // 256 MB is 268435456 bytes, widened to Long for the setter.
                            setMaxCacheSize((256 * ByteConstants.MB).toLong())
                            setMaxCacheSizeOnLowDiskSpace((128 * ByteConstants.MB).toLong())
                            setMaxCacheSizeOnVeryLowDiskSpace((64 * ByteConstants.MB).toLong())
                        }.build()
                )
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setResizeAndRotateEnabledForNetwork(true)
                .build()
        // Fresco's own start-up: traces, the repeated-start warning, native code set-up (falling
        // back to the system loader when the native initializer can't run), the pipeline and the
        // drawee set-up.
        Fresco.initialize(this, config)
    }
}
