/*
 * A plain bean that pairs a user string with a long lastCall value; it holds no logic.
 */
package garrato.services.core;

public final class CallStat {
    private String user;
    private long lastCall;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getLastCall() {
        return lastCall;
    }

    public void setLastCall(long lastCall) {
        this.lastCall = lastCall;
    }

}
