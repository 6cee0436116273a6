/*
 * Checks that NullCheckingResolver and NullCheckingConverter pass both a plain value and a
 * Result.Failure on to their completion unchanged. The completion records each resumeWith argument
 * in order, so index 0 holds the value and index 1 holds the failure.
 */
package app.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class NullCheckingTest {
    private final List<Object> received = new ArrayList<>();
    /**
     * An empty context is all these wrappers need here. Each resumed result is appended to
     * received rather than checked at once.
     */
    private final Continuation<Object> completion = new Continuation<>() {
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        public void resumeWith(Object result) {
            received.add(result);
        }
    };

    @Test
    public void resolverHandsOnTheValueOrTheFailure() {
        RuntimeException failure = new RuntimeException("broken");
        new NullCheckingResolver(completion).resumeWith("value");
        // createFailure wraps the exception in a Result.Failure, and assertSame then checks that
        // the very same exception object comes through.
        new NullCheckingResolver(completion).resumeWith(ResultKt.createFailure(failure));
        assertEquals("value", received.get(0));
        assertSame(failure, ((Result.Failure) received.get(1)).exception);
    }

    @Test
    public void converterHandsOnTheValueOrTheFailure() {
        RuntimeException failure = new RuntimeException("broken");
        new NullCheckingConverter(completion, EmptyCoroutineContext.INSTANCE).resumeWith(42);
        new NullCheckingConverter(completion, EmptyCoroutineContext.INSTANCE).resumeWith(ResultKt.createFailure(failure));
        assertEquals(42, received.get(0));
        assertSame(failure, ((Result.Failure) received.get(1)).exception);
    }
}
