package garrato.core;

import garrato.core.messaging.Msg;

/**
 * Registered with the {@link GarraToClient}, these implementations, will
 * be called in a chained fashion and will receive the messages just before
 * they are put on the wire. This mechanism can be used to write hooks, for
 * rewriting messages for security or performance, like gzip/un-gzip etc..
 * 
 *
 */
public interface Processor {
	/**
	 * Accepts every message unchanged.
	 */
	final Processor NULL_PROCESSOR = (m)->{return true;};
	/**
	 * Returning false stops the message from being sent.
	 */
	boolean process(Msg m);
}
