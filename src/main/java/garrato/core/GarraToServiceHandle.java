/*
 * Wraps one service location as a send queue plus a broadcast topic on the client's connection,
 * and stamps each outgoing message before sending it. Request/response and one-way calls go to the
 * queue, broadcasts go to the topic.
 */
package garrato.core;

import garrato.core.messaging.Conn;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;
import garrato.services.core.ServiceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle to send messages to the service for request/response, broadcast and
 * one way use cases.
 * 
 */
public final class GarraToServiceHandle {
	private static final Logger LOG = LoggerFactory.getLogger(GarraToServiceHandle.class);
	
	private Q q;
	private Topic t;
	private GarraToClient client;
	private ServiceLocation l;
	
	GarraToServiceHandle(GarraToClient c, ServiceLocation l) throws MessagingException{
		this.client = c;
		this.l = l;		
		Conn conn = client.getClientConnection();
		// Localizing runs before the connection lookup so that a service hosted in this JVM's
		// group is reached through its in-process LocalQ; the remote queue is looked up only when
		// none is found.
		localize();
		if(q == null) {
			q = conn.findQ(l.getServiceQueue());
		}
		t = conn.findTopic(l.getServiceTopic());
	}
	
	final void localize() {
		// A queue that is already a LocalQ is kept, so repeated calls do nothing and never swap
		// back to the remote queue.
		if(!isAlreadyLocalized()) {
			final LocalQ localQ = GarraToServiceGroup.getLocalQ(l);
			if(localQ != null) {
				q = localQ;
				LOG.info("Localizing "+l);
			}
		}
	}
	
	private final boolean isAlreadyLocalized() {
		return (q instanceof LocalQ);
	}
	
	public final void invokeRR(Msg msg, ResponseHandler responseHandler) throws MessagingException {
		msg.setCorrelationId(client.prepareInvoke(responseHandler, msg.getExpiry()));
		msg.setReplyTo(client.getId());
		msg.setTrackerId(TrackerID.getID());
		q.send(msg);
	}	
	
	public final void invokeBroadcast(Msg msg) throws MessagingException {		
		msg.setTrackerId(TrackerID.getID());
		t.send(msg);
	}	
	
	public final void invokeOneway(Msg msg) throws MessagingException {
		msg.setTrackerId(TrackerID.getID());
		q.send(msg);
	}	
	
}
