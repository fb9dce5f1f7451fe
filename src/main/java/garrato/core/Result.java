/*
 * One-shot bridge from an asynchronous handler to a blocking caller: the first handleResponse or
 * handleError releases the latch, and get waits on it, then returns the value or throws the stored
 * error.
 */
package garrato.core;

import garrato.core.messaging.Msg;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Result object to hold the response for unit tests. Also can be passed as the response
 * handler when making synchronous calls to the service. 
 * 
 *
 */
public final class Result<E> implements TypedResponseHandler<E> {
    private E value;
    private ResultException e;
    private final CountDownLatch latch = new CountDownLatch(1);
    private final AtomicBoolean got = new AtomicBoolean(false);
    
    public E get() throws ResultException {
    	// Only the first call to get proceeds; any later call throws IllegalStateException, even
    	// while the first is still waiting.
    	if(!got.compareAndSet(false, true)) {
    		throw new IllegalStateException("Result was already fetched");
    	}
        try {
            latch.await();
            if(e != null) {
                throw e;
            }
            return value;
        } catch (InterruptedException e) {
            // An interrupted wait is reported as a GENERAL_ERROR ResultException.
            throw new ResultException(Msg.StatusCode.GENERAL_ERROR, "InterruptedException");
        }
    }
    
    @Override
    public void handleResponse(E e) {
        this.value = e;
        latch.countDown();
    }
    @Override
    public void handleError(int sc, String text) {
        this.e = new ResultException(sc, text);
        latch.countDown();
    }
    public static class ResultException extends Exception {
        private static final long serialVersionUID = 7922609276420337464L;
        public final int statusCode;
        /**
         * Private, so only Result creates these.
         */
        private ResultException(final int sc, final String message) {
            super(message);
            statusCode = sc;
        }
    }    
}
