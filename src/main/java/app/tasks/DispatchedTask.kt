/*
 * Runs one dispatched coroutine resumption as a scheduler Task. run() treats delegate as a
 * DispatchedContinuation and installs its thread-context elements. It then reads the state from
 * takeState and resumes the inner continuation with one of three results: the successful value,
 * the exception stored in the state, or the Job's cancellation cause. Subclasses supply delegate,
 * takeState and cancelResult, and may override how the state is read. If delegate is not a
 * DispatchedContinuation, the cast fails and is reported as fatal, like any other throwable
 * escaping run or afterTask.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
@file:OptIn(InternalCoroutinesApi::class)

package app.tasks

import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutinesInternalError
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.scheduling.NonBlockingContext
import kotlinx.coroutines.scheduling.Task
import kotlinx.coroutines.updateUndispatchedCompletion
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

abstract class DispatchedTask<in T>(
    @JvmField public var resumeMode: Int
) : Task(0L, NonBlockingContext) {

    public abstract val delegate: Continuation<T>

    public abstract fun takeState(): Any?
    public abstract fun cancelResult(state: Any?, cause: CancellationException)
    public open fun takeException(state: Any?): Throwable? = (state as? CompletedExceptionally)?.cause

    @Suppress("UNCHECKED_CAST")
    public open fun <T> getSuccessfulResult(state: Any?): T = state as T

    /**
     * Merges the two possible failures. With neither present it does nothing. With both,
     * finallyException is attached to exception as suppressed, and the combined cause goes to the
     * context's exception handler as a CoroutinesInternalError.
     */
    public fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception == null && finallyException == null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val message = "Fatal exception in coroutines machinery for ${this}. " +
            "Please read KDoc to 'handleFatalException' method and report this incident to maintainers"
        // This is non-null because the early return above covers the case where both are null.
        val reason = CoroutinesInternalError(message, cause!!)
        handleCoroutineException(delegate.context, reason)
    }

    public final override fun run() {
        val taskContext = (this as Task).taskContext
        var fatalException: Throwable? = null
        try {
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val countOrElement = delegate.countOrElement
            val threadContext = continuation.context
            val oldValue = updateThreadContext(threadContext, countOrElement)
            // An undispatched coroutine may take over restoring the thread context
            val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                continuation.updateUndispatchedCompletion(threadContext, oldValue)
            } else {
                null
            }
            try {
                val context = continuation.context
                val state = takeState() 
                val exception = takeException(state)
                // resume modes 1 and 2 are the cancellable ones
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2))
                    context[Job] else null
                // This is only reached with a Job when no exception is stored and the mode is 1 or
                // 2. An inactive Job turns the result into its cancellation, and cancelResult
                // first lets the subclass dispose of the state being discarded.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    cancelResult(state, cause)
                    continuation.resumeWith(Result.failure(cause))
                } else {
                    if (exception != null) {
                        continuation.resumeWith(Result.failure(exception))
                    } else {
                        continuation.resumeWith(Result.success(getSuccessfulResult(state)))
                    }
                }
            } finally {
                // The previous thread context is restored here unless an undispatched completion
                // exists and its clearThreadContext returns false. Restoring it keeps this
                // coroutine's thread-local elements off the worker thread's next task.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    restoreThreadContext(threadContext, oldValue)
                }
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // afterTask runs even after a fatal error. Its own failure is captured rather than
            // thrown, so both failures reach handleFatalException together.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }
}
