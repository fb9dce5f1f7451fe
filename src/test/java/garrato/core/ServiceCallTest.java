/*
 * Calls a shared echo service through its proxies and checks each outcome the caller sees: answers
 * on synchronous and asynchronous handlers, oneway calls recorded by the service, XML encoding,
 * and the status codes of unknown APIs, service failures, unreadable answers, missing answers, bad
 * request bodies and refusals by a client processor. statusOf turns a Result into 200 on success
 * or the error code it carries.
 */
package garrato.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrato.echo.Echo;
import garrato.echo.EchoProxy;
import garrato.echo.EchoServiceImpl;
import garrato.services.core.LocatorProxy;
import garrato.services.core.ServiceInfo;
import garrato.services.core.ServiceLocation;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServiceCallTest {
	/**
	 * Started once for the class; its received queue collects what oneway calls delivered.
	 */
	private static EchoServiceImpl svc;

	@BeforeAll
	static void host() throws Exception {
		svc = EchoServiceImpl.start("echo", GarraToConstants.CORE_SERVICE_LOCATION, true);
	}

	private static Echo.Payload payload(String text) {
		Echo.Payload p = new Echo.Payload();
		p.setText(text);
		return p;
	}

	private static int statusOf(Result<?> r) throws Exception {
		try {
			r.get();
			return 200;
		} catch (Result.ResultException e) {
			return e.statusCode;
		}
	}

	@Test
	void callsReachTheServiceAndErrorsComeBackWithTheirCodes() throws Exception {
		// The proxy names the service "Echo" while it runs as "echo", so the test relies on names
		// matching regardless of case.
		EchoProxy proxy = new EchoProxy("Echo");

		// The id made here on this thread is expected back in the answer's tracker field, showing
		// the call carried it.
		String tracker = TrackerID.newID();
		Result<Echo.Payload> sync = new Result<>();
		proxy.echo(payload("hi"), sync);
		Echo.Payload answer = sync.get();
		assertEquals("hi", answer.getText());
		assertEquals(tracker, answer.getTracker());

		Result<Echo.Payload> async = new Result<>();
		// The anonymous handler forwards both outcomes to a Result so the test can wait on it.
		proxy.echo(payload("async"), new TypedResponseHandler<Echo.Payload>() {
			@Override
			public void handleResponse(Echo.Payload p) {
				async.handleResponse(p);
			}

			@Override
			public void handleError(int code, String text) {
				async.handleError(code, text);
			}
		});
		assertEquals("async", async.get().getText());

		proxy.shout(new StringHolder("all"));
		// Each oneway call is checked by polling the service's queue for up to 5 seconds.
		assertEquals("shout all", svc.received.poll(5, TimeUnit.SECONDS));
		proxy.note(new StringHolder("one"));
		assertEquals("note one", svc.received.poll(5, TimeUnit.SECONDS));

		EchoProxy xml = new EchoProxy("echo", TypeSerializer.EncodingType.XML, Processor.NULL_PROCESSOR);
		Result<Echo.Payload> viaXml = new Result<>();
		xml.echo(payload("xml"), viaXml);
		assertEquals("xml", viaXml.get().getText());

		Result<ServiceLocation> unknownApi = new Result<>();
		ServiceInfo info = new ServiceInfo();
		info.setServiceName("echo");
		// The Locator's find API is sent to the echo service, which lacks it, so the answer is
		// 404.
		new LocatorProxy("echo").find(info, unknownApi);
		assertEquals(404, statusOf(unknownApi));

		Result<VoidHolder> failing = new Result<>();
		proxy.fail(new StringHolder("broken"), failing);
		assertEquals(500, statusOf(failing));

		// Reading the echo answer as an Integer fails on the caller's side; the preemptive
		// 10-second limit makes the test fail if that error never arrives instead of hanging.
		Result<Integer> unreadable = proxy.invokeSync("echo", payload("x"), 5000, Integer.class, false);
		assertEquals(500, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> statusOf(unreadable)));

		Result<VoidHolder> ignored = new Result<>();
		proxy.ignore(new StringHolder("nobody answers"), ignored);
		// No answer comes for this call, and the Result reports -1.
		assertEquals(-1, statusOf(ignored));

		Processor garbling = m -> {
			// Replacing the body with broken JSON after encoding makes the service answer 400.
			m.setBody("{not json".getBytes());
			return true;
		};
		Result<Echo.Payload> garbled = new Result<>();
		new EchoProxy("echo", TypeSerializer.EncodingType.JSON, garbling).echo(payload("x"), garbled);
		assertEquals(400, statusOf(garbled));

		Processor refusing = m -> {
			m.setStatusCode(429);
			m.setBody("slow down".getBytes());
			return false;
		};
		Result<Echo.Payload> refused = new Result<>();
		// The chain runs the null processor first and then the refusing one, which stops the call
		// with 429.
		new EchoProxy("echo", TypeSerializer.EncodingType.JSON, new ProcessorChain(Processor.NULL_PROCESSOR, refusing))
				.echo(payload("x"), refused);
		assertEquals(429, statusOf(refused));
		// Nothing reached the service after the two polled calls, so the refused call was never
		// delivered.
		assertTrue(svc.received.isEmpty());
	}
}
