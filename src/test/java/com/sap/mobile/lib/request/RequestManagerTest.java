/*
 * Tests RequestManager against a local LoopbackServer under Robolectric: it covers single writes
 * and reads, a batch, a bundle, a 500 failure, and writes stored while offline that are replayed
 * on a connectivity broadcast or on setListener, along with priority ordering. Each request
 * reports through a Listener whose blocking queue lets the test thread wait up to 20 s per answer.
 * Stored requests are inspected through PersistenceManagerImpl and polled with waitUntil, since
 * the manager stores and removes them in the background. Each test gets a new server and manager,
 * and tearDown clears the static offline flag so one test's offline state does not reach the next.
 */
package com.sap.mobile.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.supportability.Logger;

import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /** What a listener was told: the request, the response and, for onError, the error. */
    static final class Outcome {
        final IRequest request;
        final IResponse response;
        final IRequestStateElement error;

        Outcome(IRequest request, IResponse response, IRequestStateElement error) {
            this.request = request;
            this.response = response;
            this.error = error;
        }
    }

    static final class Listener implements INetListener {
        /**
         * Callbacks may come from a thread other than the test's, so a thread-safe unbounded queue
         * holds them in arrival order for next() to take.
         */
        final BlockingQueue<Outcome> outcomes = new LinkedBlockingQueue<Outcome>();

        @Override
        public void onSuccess(IRequest request, IResponse response) {
            outcomes.add(new Outcome(request, response, null));
        }

        @Override
        public void onError(IRequest request, IResponse response, IRequestStateElement error) {
            outcomes.add(new Outcome(request, response, error));
        }

        /**
         * Each call consumes one outcome, so a test calls it once per answer it expects. It fails
         * instead of returning null when nothing arrives within 20 s.
         */
        Outcome next() throws InterruptedException {
            Outcome outcome = outcomes.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", outcome);
            return outcome;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Logger logger = new Logger();
    /**
     * Shared by every request built through request(); the offline tests set a separate Listener
     * on the manager so that replayed answers can be told apart from this one.
     */
    private final Listener listener = new Listener();
    private LoopbackServer server;
    private RequestManager manager;

    @Before
    public void setUp() throws Exception {
        // The offline tests read this server's port() and later start a new server on the same
        // port, so a stored request's URL reaches it again.
        server = new LoopbackServer(0);
        manager = new RequestManager(logger, new Preferences(context, logger), new ConnectivityParameters(), 1);
    }

    @After
    public void tearDown() throws Exception {
        manager.terminate();
        server.stop();
        // the process leaves offline mode only when it ends
        Field offline = RequestManager.class.getDeclaredField("isOffline");
        offline.setAccessible(true);
        offline.setBoolean(null, false);
    }

    /**
     * Builds a request to path on the current server, carrying the shared listener. A non-null
     * body is sent as UTF-8 bytes, and null leaves the data unset, as the reads with method 1 do.
     */
    private IRequest request(int method, String path, String body) {
        BaseRequest request = new BaseRequest();
        request.setRequestMethod(method);
        request.setRequestUrl(server.url(path));
        if (body != null) {
            request.setData(body.getBytes(StandardCharsets.UTF_8));
        }
        request.setListener(listener);
        return request;
    }

    /**
     * EntityUtils reads the whole entity into a string, which consumes its stream.
     */
    private static String body(IResponse response) throws Exception {
        return EntityUtils.toString(response.getEntity());
    }

    /**
     * Creates a PersistenceManagerImpl on each call and queries the first table with a
     * RequestSchema carrying only state; the tests pass NOT_PROCESSED or null.
     */
    private List<?> stored(String state) throws Exception {
        PersistenceManagerImpl store = new PersistenceManagerImpl(context, logger);
        // the request's table is made by the handler's thread: until then nothing is stored
        if (store.getTableNames().isEmpty()) {
            return java.util.Collections.emptyList();
        }
        return store.getEntry(new RequestSchema(store.getTableNames().get(0), state, null, null), null);
    }

    /**
     * Polls every 20 ms and fails with what once 20 s have passed. It is used for background store
     * changes that no listener call signals.
     */
    private void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void sendsRequestsAndBatchesAndReplaysStoredRequestsOnReconnection() throws Exception {
        // The server answers 201 and records sap-language=en as the query, although the path given
        // had no query.
        manager.makeRequest(request(2, "Items", "{\"id\":1}"));
        Outcome created = listener.next();
        assertNull(created.error);
        assertEquals(201, created.response.getStatusLine().getStatusCode());
        assertEquals("sap-language=en", server.received.get(0).query);

        manager.makeRequest(request(1, "Items", null));
        // The read returns the item created above, wrapped as d.results.
        assertEquals("{\"d\":{\"results\":[{\"id\":1}]}}", body(listener.next().response));

        // The write goes in a changeset and the read follows it. The single 202 answer holds both
        // parts in that order, and the read already sees item 2.
        BatchRequest batch = new BatchRequest(server.url("$batch"));
        batch.addRequestToChangeset(request(2, "Items", "{\"id\":2}"));
        batch.addRetrieveRequestToBatch(request(1, "Items", null));
        batch.setListener(listener);
        manager.makeRequest(batch);
        Outcome batched = listener.next();
        assertEquals(202, batched.response.getStatusLine().getStatusCode());
        assertEquals("--batchresponse\nContent-Type: application/http\n\nHTTP/1.1 201\n\n{\"id\":2}\n"
                + "--batchresponse\nContent-Type: application/http\n\nHTTP/1.1 200\n\n"
                + "{\"d\":{\"results\":[{\"id\":1},{\"id\":2}]}}\n--batchresponse--", body(batched.response));

        // A body that is not JSON makes the server answer 500. onError carries that status in its
        // error element, and the server's text stays in the response entity.
        manager.makeRequest(request(2, "Items", "id=3"));
        Outcome failed = listener.next();
        assertEquals(500, failed.error.getHttpStatusCode());
        assertEquals("not a JSON object: id=3", body(failed.response));

        // offline: a write is stored, and the server cannot be reached
        int port = server.port();
        // With the server down, the write cannot be sent; the checks below show it is stored
        // rather than reported.
        server.stop();
        Listener offlineListener = new Listener();
        // A replay reports to the manager's listener, not the request's own, which is why the
        // shared listener must stay empty.
        manager.setListener(offlineListener);
        manager.makeRequest(request(2, "Items", "{\"id\":4}"));
        waitUntil("request kept for replay", () -> stored("NOT_PROCESSED").size() == 1);
        assertTrue(listener.outcomes.isEmpty());

        // Reusing the old port lets the stored request's URL reach the new server.
        server = new LoopbackServer(port);
        // The connectivity broadcast triggers the replay, and idling the main looper delivers it
        // to the manager's receiver.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Outcome replayed = offlineListener.next();
        assertEquals(201, replayed.response.getStatusLine().getStatusCode());
        // received belongs to the new server, so index 0 is the replayed write.
        assertEquals("{\"id\":4}", server.received.get(0).body);
        // Removal is not tied to any listener call, so the test polls for the empty store.
        waitUntil("replayed request removed", () -> stored(null).isEmpty());
    }

    @Test
    public void aBundleIsSentWithoutBusinessTransactionTracing() throws Exception {
        // The bundle answers through the shared listener once per request it holds, in the order
        // they were added: first the 201 write, then the read.
        BundleRequest bundle = new BundleRequest();
        bundle.addRequest(request(2, "Items", "{\"id\":1}"));
        bundle.addRequest(request(1, "Items", null));
        manager.makeRequest(bundle);
        assertEquals(201, listener.next().response.getStatusLine().getStatusCode());
        assertEquals("{\"d\":{\"results\":[{\"id\":1}]}}", body(listener.next().response));
    }

    @Test
    public void aStoredRequestIsReplayedOnceWhenTheListenerIsSetOnline() throws Exception {
        // the network is up: Android hands its sticky broadcast to each receiver as it registers
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        int port = server.port();
        server.stop();
        manager.setListener(new Listener());
        manager.makeRequest(request(2, "Items", "{\"id\":7}"));
        waitUntil("request kept for replay", () -> stored("NOT_PROCESSED").size() == 1);

        // the app starts again with the server reachable: setListener replays, the receiver waits
        server = new LoopbackServer(port);
        Listener replays = new Listener();
        // Setting a listener while the server is reachable replays the stored write, with no
        // broadcast sent in this test.
        manager.setListener(replays);
        assertEquals(201, replays.next().response.getStatusLine().getStatusCode());
        waitUntil("replayed request removed", () -> stored(null).isEmpty());
        // Exactly one request arrived, so the write was replayed once, not by both setListener and
        // the receiver.
        assertEquals(1, server.received.size());
        // The receiver got the sticky broadcast when it registered, yet it logged nothing under
        // Connectivity that mentions NetworkStateListener.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Connectivity")) {
            assertFalse(item.msg.contains("NetworkStateListener"));
        }
    }

    @Test
    public void highPriorityRequestsGoFirst() throws Exception {
        // The gate holds the server's answer to the first request, so the next three wait inside
        // the manager while it is in flight.
        server.gate = new CountDownLatch(1);
        manager.makeRequest(request(2, "Items", "{\"n\":\"busy\"}"));
        // Waiting until the first request is at the server ensures it was taken before the others
        // were queued, so only the three later ones compete on priority.
        waitUntil("first request at the server", () -> server.received.size() == 1);
        manager.makeRequest(request(2, "Items", "{\"n\":\"normal 1\"}"));
        manager.makeRequest(request(2, "Items", "{\"n\":\"normal 2\"}"));
        IRequest high = request(2, "Items", "{\"n\":\"high\"}");
        // Only this request gets a priority; the other two keep the default.
        high.setPriority(3);
        manager.makeRequest(high);
        server.gate.countDown();

        // One answer per request means all four have reached the server before the order is
        // checked.
        for (int i = 0; i < 4; i++) {
            listener.next();
        }
        // Index 0 is the busy request. The high-priority one went next even though it was queued
        // last.
        assertEquals("{\"n\":\"high\"}", server.received.get(1).body);
        assertEquals("{\"n\":\"normal 1\"}", server.received.get(2).body);
        assertEquals("{\"n\":\"normal 2\"}", server.received.get(3).body);
    }

    @Test
    public void storedRequestRejectedByTheServerIsDroppedNotKept() throws Exception {
        // With a listener set on the manager, both writes become stored requests, and the one
        // handler sends them in the order they were made.
        manager.setListener(new Listener());
        IRequest rejected = request(2, "Items", "id=5");
        manager.makeRequest(rejected);
        manager.makeRequest(request(2, "Items", "{\"id\":6}"));
        // The rejected write is answered 500 first, and the valid one still succeeds after it.
        assertEquals(500, listener.next().error.getHttpStatusCode());
        // one handler works through the stored requests in turn
        assertNull(listener.next().error);

        PersistenceManagerImpl store = new PersistenceManagerImpl(context, logger);
        // Looked up by its blob id, the rejected request's row is gone, so it will not be
        // replayed.
        assertFalse(store.isRequestInserted(
                new RequestSchema(store.getTableNames().get(0), null, rejected.getBlobId(), null)));
    }
}
