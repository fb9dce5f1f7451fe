/*
 * Runs processors in array order and stops at the first one that returns false; an empty chain
 * accepts every message.
 */
package garrato.core;

import garrato.core.messaging.Msg;

public final class ProcessorChain implements Processor {
	private final Processor [] processors;
	public ProcessorChain(Processor... processors) {
		this.processors = processors;
	}
	
	@Override
	public boolean process(Msg m) {
		for(Processor p : processors) {
			if(!p.process(m)) return false;
		}
		return true;
	}

}
