/*
 * In-process queue: each instance registers itself by name in a static map, and a send hands the
 * message straight to its single listener on the shared worker pool. Replies are routed by looking
 * up the queue named in the message's replyTo.
 */
package garrato.core;

import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class LocalQ implements Q {
    private static final Map<String, LocalQ> LOCAL_QUEUES = Collections.synchronizedMap(new HashMap<>());
    static LocalQ getLocalQ(String name) {
        return LOCAL_QUEUES.get(name);
    }
    private MsgListener l;
    private String name;
       
    LocalQ(String name) {
        this.name = name;
        // Registering under a name already in use replaces the earlier queue in the map.
        LOCAL_QUEUES.put(name, this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void send(Msg m) {
        m.setUser(System.getProperty("garrato.user"));
        // Reading the listener once keeps a concurrent stopListen from clearing it between the
        // check and the task; with no listener the message is dropped.
        final MsgListener listener = l;
        if(listener != null) {
            GarraToConstants.WORKER_POOL.execute(()->{
                listener.onMsg(m);
            });
        }
    }

    @Override
    public void replyTo(Msg incoming, byte[] outgoing) {
        replyTo(incoming, Msg.StatusCode.OK, outgoing);
    }

    @Override
    public void replyTo(Msg incoming, int statusCode, byte[] outgoing) {
        // The incoming Msg itself becomes the reply; if no local queue has the reply-to name,
        // nothing is sent.
        final LocalQ q = LOCAL_QUEUES.get(incoming.getReplyTo());
        if(q != null) {
            incoming.setStatusCode(statusCode);
            incoming.setBody(outgoing);
            q.send(incoming);
        }
    }

    @Override
    public synchronized void listen(MsgListener l) {
        if(this.l != null)
            throw new IllegalArgumentException("MsgListener already set");
        this.l = l;
    }

    @Override
    public void listenWithFilter(MsgListener l, MsgFilter...filters) {
    	throw new Error("No Op");
    }
    
    @Override
    public void stopListen() {
        LOCAL_QUEUES.remove(name);
        l = null;
    }
}
