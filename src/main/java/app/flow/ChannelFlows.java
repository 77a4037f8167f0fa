/*
 * Builds a collector from a flow plus context, capacity and overflow settings, handing back the
 * flow itself where the check allows; noValue is a shared marker symbol.
 */
package app.flow;

import app.channels.ChannelFlowImpl;
import kotlinx.coroutines.internal.Symbol;

import kotlinx.coroutines.channels.BufferOverflow;

public abstract class ChannelFlows {
    public static final Symbol noValue = new Symbol("NO_VALUE");

    public static final Collector createChannelFlow(Flow flow, kotlin.coroutines.CoroutineContext context, int capacity, BufferOverflow overflow) {
        // Capacities 0 and -3 with a suspending overflow return the flow unchanged
        if (capacity == -3 || capacity == 0) {
            if (overflow == BufferOverflow.SUSPEND) {
                return flow;
            }
        }
        // Every other case wraps the flow together with all four arguments.
        return new ChannelFlowImpl(flow, context, capacity, overflow);
    }
}
