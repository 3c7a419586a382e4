/*
 * Builds an asynchronous main-thread Handler, whose messages are not held back by synchronization
 * barriers, choosing how to construct it by API level. The object's initializer runs this once for
 * the main looper and wraps the Handler in a coroutine HandlerContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerContext

object MainHandlerFactory {
    
    init {
        // failures while creating the main handler context are ignored
        runCatching { HandlerContext(createMainHandler(Looper.getMainLooper())) }.getOrNull()
    }
    
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * On API 28 and later it calls the public Handler.createAsync by reflection. Below that it
     * uses the hidden (Looper, Callback, Boolean) constructor with true as the async flag, and
     * falls back to a plain synchronous Handler when that constructor is absent.
     */
    fun createMainHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            method.invoke(null, looper) as Handler
        } else {
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            constructor.newInstance(looper, null, true)
        }
    }
}
