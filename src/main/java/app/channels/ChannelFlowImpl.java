package app.channels;

import java.util.ArrayDeque;

import app.flow.Collector;
import app.flow.Emitter;
import app.flow.Flow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;

/**
 * A flow whose values pass through a buffer before they reach the collector. capacity is the
 * buffer size (-1 conflated: one value; -2 buffered: the default 64). When the buffer is full,
 * overflow decides: DROP_OLDEST drops the oldest value, DROP_LATEST the new one, SUSPEND first
 * hands the buffered values on. The values are collected on the caller's thread, whatever the
 * context asks for.
 */
public final class ChannelFlowImpl implements Collector {
    private static final int CONFLATED = -1;
    private static final int BUFFERED = -2;
    private static final int DEFAULT_BUFFER = 64;

    private final Flow flow;
    private final int capacity;
    private final BufferOverflow overflow;

    public ChannelFlowImpl(Flow flow, CoroutineContext context, int capacity, BufferOverflow overflow) {
        this.flow = flow;
        this.capacity = capacity;
        this.overflow = overflow;
    }

    @Override
    public Object collect(Emitter emitter, Continuation continuation) {
        final int size = capacity == CONFLATED ? 1 : capacity == BUFFERED ? DEFAULT_BUFFER : Math.max(capacity, 1);
        final ArrayDeque<Object> buffer = new ArrayDeque<>();
        flow.collect((value, c) -> {
            if (buffer.size() >= size) {
                if (overflow == BufferOverflow.DROP_OLDEST) {
                    buffer.pollFirst();
                } else if (overflow == BufferOverflow.DROP_LATEST) {
                    return Unit.INSTANCE;
                } else {
                    drain(buffer, emitter, continuation);
                }
            }
            buffer.addLast(value);
            return Unit.INSTANCE;
        }, continuation);
        drain(buffer, emitter, continuation);
        return Unit.INSTANCE;
    }

    private static void drain(ArrayDeque<Object> buffer, Emitter emitter, Continuation continuation) {
        while (!buffer.isEmpty()) {
            emitter.emit(buffer.pollFirst(), continuation);
        }
    }
}
