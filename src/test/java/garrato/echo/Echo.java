/*
 * Declares the Echo test service through annotations: three request-response calls, each with its
 * timeout, a broadcast and a one-way call. It also declares the payload type, whose text field
 * carries validation rules. EchoProxy implements this interface for callers and EchoService for
 * the service side.
 */
package garrato.echo;

import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_Broadcast;
import garrato.core.annotations.GarraToServiceAPI_Oneway;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToVal_NotNull;
import garrato.core.annotations.StrProp;

@GarraToService(version = 1)
@Description("Test service that answers with what it is sent.")
public interface Echo {

    @GarraToServiceAPI_RR(responseType = Payload.class, timeoutMillis = 5000)
    void echo(Payload request, TypedResponseHandler<Payload> handler);

    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 5000)
    void fail(StringHolder request, TypedResponseHandler<VoidHolder> handler);

    /**
     * A short 500 ms timeout, because the implementation never answers ignore.
     */
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 500)
    void ignore(StringHolder request, TypedResponseHandler<VoidHolder> handler);

    @GarraToServiceAPI_Broadcast
    void shout(StringHolder request);

    @GarraToServiceAPI_Oneway
    void note(StringHolder request);

    public static class Payload {
        /**
         * text is required and limited to 10 characters; the admin test reads this rule back as
         * "text length must be <= 10".
         */
        @GarraToVal_NotNull
        @StrProp(maxLength = 10)
        private String text;
        /**
         * EchoServiceImpl sets this to the call's tracker id before replying.
         */
        private String tracker;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTracker() {
            return tracker;
        }

        public void setTracker(String tracker) {
            this.tracker = tracker;
        }
    }
}
