/*
 * Per-API call counters for a service: requests still waiting, completed and failed calls, and the
 * summed time of each. The methods that change counts are synchronized, and reset starts a new
 * sampling window while serviceStartTime keeps its first value. For RR and RR_SESSION calls,
 * addNewInvocation must come before the matching response call, since responses decrement
 * outstandingRequests. def must be set before addNewInvocation, which reads its API type.
 */
package garrato.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlTransient;

public final class APIStats {

    private String api;
    /**
     * Both times are taken at construction; reset later moves only samplingStartTime.
     */
    private long serviceStartTime = System.currentTimeMillis();
    private long samplingStartTime = System.currentTimeMillis();
    private long outstandingRequests;
    private long outgoingCount;
    private long outgoingErrorCount;
    private long timeTaken;
    private long timeTakenError;
    /**
     * Transient and excluded from JSON and XML, so only the api name goes out with the numbers.
     */
    @JsonIgnore
    @XmlTransient
    transient APIDef def;

    final synchronized void reset() {
        outstandingRequests = 0;
        outgoingCount = 0;
        outgoingErrorCount = 0;
        timeTaken = 0;
        timeTakenError = 0;
        samplingStartTime = System.currentTimeMillis();
    }

    /**
     * Request-response types wait in outstandingRequests until a response moves them. The other
     * types expect no response, so they go straight into outgoingCount.
     */
    final synchronized void addNewInvocation() {
        switch (def.getApiType()) {
            case RR:
            case RR_SESSION:
                outstandingRequests++;
                break;
            default:
                outgoingCount++;
                break;
        }
    }

    /**
     * Moves one call from outstanding to completed and adds its duration. Two responses taking 20
     * ms and 30 ms leave timeTaken at 50 with outgoingCount raised by 2.
     */
    final synchronized void processGoodResponse(long invTime) {
        outstandingRequests--;
        outgoingCount++;
        timeTaken += invTime;
    }

    /**
     * Failed calls keep their own count and time so they do not skew the success totals.
     */
    final synchronized void processBadResponse(long invTime) {
        outstandingRequests--;
        outgoingErrorCount++;
        timeTakenError += invTime;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public long getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(long serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public long getSamplingStartTime() {
        return samplingStartTime;
    }

    public void setSamplingStartTime(long samplingStartTime) {
        this.samplingStartTime = samplingStartTime;
    }

    public long getOutstandingRequests() {
        return outstandingRequests;
    }

    public void setOutstandingRequests(long outstandingRequests) {
        this.outstandingRequests = outstandingRequests;
    }

    public long getOutgoingCount() {
        return outgoingCount;
    }

    public void setOutgoingCount(long outgoingCount) {
        this.outgoingCount = outgoingCount;
    }

    public long getOutgoingErrorCount() {
        return outgoingErrorCount;
    }

    public void setOutgoingErrorCount(long outgoingErrorCount) {
        this.outgoingErrorCount = outgoingErrorCount;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public long getTimeTakenError() {
        return timeTakenError;
    }

    public void setTimeTakenError(long timeTakenError) {
        this.timeTakenError = timeTakenError;
    }
}
