package com.jalronex.conti

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import cache.CacheConfig
import cache.CacheConfigBuilder
import com.facebook.common.executors.f_2
import com.facebook.common.util.ByteConstants
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.core.NativeCodeSetup
import com.facebook.imagepipeline.nativecode.NativeCodeInitializer
import com.facebook.imagepipeline.systrace.FrescoSystrace
import com.google.gson.Gson
import config.AppConfig
import drawee.DraweeSetup
import flog.LogConfig
import flog.LogWriter
import fresco.FrescoInitializer
import loader.SystemLoadDelegate
import log.Logger
import memory.MemoryTrimRegistry
import nativeload.NativeLibLoader
import okhttp3.OkHttpClient
import app.config.SharedHolder
import storage.SpStore
import supplier.ObjectHolder
import java.lang.reflect.InvocationTargetException

class MyApplication : Application() {
    companion object {
        @JvmField
        @SuppressLint("StaticFieldLeak")
        var app: MyApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the static reference is set before the remaining start-up runs.
        app = this
        Logger.global.enabled = false
        SpStore.logger
        getSharedPreferences("P_nanako", Context.MODE_PRIVATE)
        Gson()
        val spLogger = SpStore.logger
        spLogger.tag = "[Sp]"
        spLogger.enabled = false
        AppConfig.code
        getString(R.string.productCode)
        getString(R.string.agCode)
        val frescoLogger = SharedHolder.logger
        frescoLogger.tag = "[fresco]"
        val tget = MemoryTrimRegistry.getInstance()
        //      初始化
        val config =
            OkHttpImagePipelineConfigFactory.newBuilder(this, OkHttpClient.Builder().build())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(
                    CacheConfig(
                        CacheConfigBuilder(this).apply {
                            // The image cache lives under the app's cache directory, which the
                            // system may clear when storage runs low.
                            baseDirectoryPathSupplier = ObjectHolder(cacheDir)
                            baseDirectoryName = "com/image/frescoage/fresco"
                            // Disk cache limits halve as free space shrinks: 256, 128 and 64 MB.
                            // 256 MB is 268,435,456 bytes, which still fits in an Int before
                            // toLong.
                            maxCacheSize = (256 * ByteConstants.MB).toLong()
                            maxCacheSizeOnLowDiskSpace = (128 * ByteConstants.MB).toLong()
                            maxCacheSizeOnVeryLowDiskSpace = (64 * ByteConstants.MB).toLong()
                        }
                    )
                )
                .setMemoryTrimmableRegistry(tget)
                .setResizeAndRotateEnabledForNetwork(true)
                .build()
        if (FrescoSystrace.isTracing()) {
            FrescoSystrace.beginSection("Fresco#initialize")
        }
        // A repeated start-up only logs a warning at level 5; the rest of the setup still runs.
        if (FrescoInitializer.initialized) {
            if (LogConfig.delegate.isLoggable(5)) {
                LogWriter.log(
                    5, FrescoInitializer::class.java.simpleName,
                    "Fresco has already been initialized! `Fresco.initialize(...)` should only be called 1 single time to avoid memory leaks!"
                )
            }
        } else {
            FrescoInitializer.initialized = true
        }
        NativeCodeSetup.setUseNativeCode(true)
        // The delegate is read under the loader's class lock; native loading is set up only when
        // none is installed yet.
        val nativeLoaderReady = synchronized(NativeLibLoader::class.java) {
            NativeLibLoader.delegate != null
        }
        if (!nativeLoaderReady) {
            if (FrescoSystrace.isTracing()) {
                FrescoSystrace.beginSection("Fresco.initialize->SoLoader.init")
            }
            // Falls back to the system loader when the native initializer cannot be invoked
            try {
                // Each of the four caught reflection failures installs SystemLoadDelegate instead;
                // other exceptions propagate.
                NativeCodeInitializer::class.java.getMethod("init", Context::class.java).invoke(null, this)
            } catch (e: ClassNotFoundException) {
                NativeLibLoader.init(SystemLoadDelegate())
            } catch (e: IllegalAccessException) {
                NativeLibLoader.init(SystemLoadDelegate())
            } catch (e: InvocationTargetException) {
                NativeLibLoader.init(SystemLoadDelegate())
            } catch (e: NoSuchMethodException) {
                NativeLibLoader.init(SystemLoadDelegate())
            } finally {
                // Runs whether or not init throws, so the traced section opened above is closed.
                if (FrescoSystrace.isTracing()) {
                    FrescoSystrace.endSection()
                }
            }
        }
        val applicationContext = applicationContext
        if (config == null) {
            ImagePipelineFactory.initialize(applicationContext)
        } else {
            ImagePipelineFactory.initialize(config)
        }
        if (FrescoSystrace.isTracing()) {
            FrescoSystrace.beginSection("Fresco.initializeDrawee")
        }
        val instance = ImagePipelineFactory.getInstance()
        val imagePipeline = instance.imagePipeline
        applicationContext.resources
        // The shared holder is created once; the lock keeps concurrent callers from replacing it.
        synchronized(ObjectHolder::class.java) {
            if (ObjectHolder.shared == null) {
                ObjectHolder.shared = ObjectHolder(0)
            }
        }
        instance.getAnimatedDrawableFactory(applicationContext)
        if (f_2.e == null) {
            f_2.e = f_2(Handler(Looper.getMainLooper()))
        }
        imagePipeline.bitmapMemoryCache
        DraweeSetup.status
        if (FrescoSystrace.isTracing()) {
            FrescoSystrace.endSection()
        }
        // Sections nest: the previous end closes "Fresco.initializeDrawee", and this one closes
        // "Fresco#initialize" opened above.
        if (FrescoSystrace.isTracing()) {
            FrescoSystrace.endSection()
        }
    }
}
