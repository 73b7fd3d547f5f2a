@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Channel flow that operates on an upstream [flow].
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override suspend fun collect(collector: FlowCollector<T>) {
        // fast path when only collecting is needed
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            // Merges the operator's context into the collector's context, so that equality below
            // means the operator adds nothing that changes the context.
            val newContext = collectContext.newCoroutineContext(context)
            if (newContext == collectContext) {
                return flowCollect(collector)
            }
            // Same dispatcher with other context elements differing: the context can be switched
            // without dispatching to another thread.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // slow path -- produce in a separate coroutine
        super.collect(collector)
    }

   /**
    * Runs flowCollect in newContext while the collector still emits in the caller's original context.
    * Without this, downstream emissions would see the operator's context.
    */
   private suspend  fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) {
        // When context is different, but there's no transform being applied
        // we still have to ensure context invariant of the resulting flow
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext), block ={
            flowCollect(it)
        }
        )

    }
    // Slow path when channel is needed
    override suspend fun collectTo(scope: ProducerScope<T>): Unit = flowCollect(SendingCollector(scope))
    // Implementations of this method either call flow.collect from the desired context or use a channel
    // and expose it as a flow
    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)
    // debug toString
    override fun toString(): String = "$flow -> ${super.toString()}"
}

// Emits in emitContext whatever context the upstream collects in; SendingCollector and NopCollector
// don't depend on the context.
private fun <T> FlowCollector<T>.withUndispatchedContextCollector(emitContext: CoroutineContext): FlowCollector<T> =
    when (this) {
        is SendingCollector, is NopCollector -> this
        else -> FlowCollector { value -> withContextUndispatched(emitContext, value, block = { this@withUndispatchedContextCollector.emit(it) }) }
    }
