package garrato.core.messaging;

/**
 * MsgListener interface provides callback on incoming message
 * 
 */
public interface MsgListener {
	/**
	 * onMsg method will be called for asynchronous call back on message received
	 * @param m - message
	 */
	public void onMsg(Msg m);
}
