// Stand-in for the tasks Firebase returns: a finished play-services Task (the served library's
// type). Each listener runs at once on the caller's thread (an Executor's listener on that
// executor), so a result is there even while the main thread waits for it.
package com.google.firebase

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

internal class CompletedTask<T> private constructor(private val value: T?, private val error: Exception?) : Task<T>() {
    override fun isComplete() = true
    /**
     * This is a fixed false, while a library Task can end canceled.
     */
    override fun isCanceled() = false
    override fun isSuccessful() = error == null
    override fun getException() = error

    @Suppress("UNCHECKED_CAST")
    override fun getResult(): T = if (error == null) value as T else throw RuntimeExecutionException(error)

    override fun <X : Throwable> getResult(exceptionType: Class<X>): T {
        if (exceptionType.isInstance(error)) throw exceptionType.cast(error)!!
        return result
    }

    override fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> =
        apply { listener.onComplete(this) }
    /**
     * The activity is ignored here, while the library drops an activity-scoped listener when that
     * activity stops. In this stub the listener has already run by then.
     */
    override fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>) =
        addOnCompleteListener(listener)
    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> =
        apply { executor.execute { listener.onComplete(this) } }

    override fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> =
        apply { if (error == null) listener.onSuccess(result) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>) =
        addOnSuccessListener(listener)
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>): Task<T> =
        apply { if (error == null) executor.execute { listener.onSuccess(result) } }

    override fun addOnFailureListener(listener: OnFailureListener): Task<T> =
        apply { error?.let(listener::onFailure) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) =
        addOnFailureListener(listener)
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<T> =
        apply { error?.let { executor.execute { listener.onFailure(it) } } }

    companion object {
        fun <T> of(value: T): Task<T> = CompletedTask(value, null)
        fun <T> failed(error: Exception): Task<T> = CompletedTask(null, error)
    }
}
