/*
 * Tests WSBase requests end to end under Robolectric. setMethod builds wsUrl from the store's
 * address, and call() performs the request. The listener then receives a status, a message and a
 * WSResponse, which the helper records with the theme count. The first test walks through a good
 * answer, an unknown method, a reply lacking a status, an empty body, a stopped server and no
 * network. The second checks that pin and user token values are masked in the log. setUp resets
 * shared state and starts the store server that most calls go to.
 */
package com.selteno.locker.ws;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selteno.locker.R;
import com.selteno.locker.TestSupport;
import com.selteno.locker.model.NameValuePair;
import com.selteno.locker.model.WSResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WSBaseTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * call() resets this to null first, so a callback that never arrives leaves null and fails the
     * array assertion.
     */
    String[] result;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startStore();
    }

    void call(WSBase ws, String url, List<NameValuePair> params) {
        result = null;
        ws.call(url, params, new WSBase.OnCallFinishListener() {
            @Override
            public void onFinish(String status, String message, WSResponse response) {
                // storeData.themes is read on error answers too, and the tests expect "0" there,
                // so each response must carry store data with a theme list.
                result = new String[]{status, message, response.storeData.themes.size() + ""};
            }
        });
        // Idling the main looper runs the tasks queued on it, so a callback posted there has run
        // before the assertions read result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server whose only answer is the body given. */
    static String serve(final String body) throws Exception {
        // Port 0 lets the system choose a free port, which getAddress().getPort() then reports for
        // the returned URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // For the empty body the length is 0, which makes HttpServer use chunked encoding.
                // Closing the stream without writing then still yields an empty body to the
                // client.
                exchange.sendResponseHeaders(200, body.getBytes().length);
                OutputStream out = exchange.getResponseBody();
                out.write(body.getBytes());
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // Answers of the store stand-in, of a server without status, and none at all
    @Test
    public void answersGiveStatusMessageAndData() throws Exception {
        WSBase ws = new WSBase(app);
        ws.setMethod("getStoreData");
        // The URL is the store address, then "/api/", then the method name.
        assertEquals(TestSupport.startStore().getAddress() + "/api/getStoreData", ws.wsUrl);
        call(ws, ws.wsUrl, ws.localParams);
        // A good answer gives success, an empty message and the store's four themes.
        assertArrayEquals(new String[]{WSBase.STATUS_SUCCESS, "", "4"}, result);

        ws.setMethod("nothing");
        call(ws, ws.wsUrl, ws.localParams);
        // An unknown method comes back as an error carrying the server's own message and no
        // themes.
        assertArrayEquals(new String[]{WSBase.STATUS_ERROR, "Unknown method: nothing", "0"}, result);

        // A JSON reply with message and data but no status is reported as an invalid response; its
        // "hi" message is not passed on.
        call(ws, serve("{\"message\":\"hi\",\"data\":{}}"), ws.localParams);
        assertArrayEquals(new String[]{WSBase.STATUS_ERROR, app.getString(R.string.invalid_server_response), "0"}, result);

        call(ws, serve(""), ws.localParams);
        assertArrayEquals(new String[]{WSBase.STATUS_ERROR, app.getString(R.string.server_response_empty), "0"}, result);
        TestSupport.stopStore();
        ws.setMethod("getStoreData");
        // With the store stopped, the failed connection is reported with the same message as an
        // empty body.
        call(ws, ws.wsUrl, ws.localParams);
        assertArrayEquals(new String[]{WSBase.STATUS_ERROR, app.getString(R.string.server_response_empty), "0"}, result);
        // Without an active network the call ends with the no-connection message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        call(ws, ws.wsUrl, ws.localParams);
        assertArrayEquals(new String[]{WSBase.STATUS_ERROR, app.getString(R.string.no_internet_connection), "0"}, result);
        // The store is started again so it is running for what follows.
        TestSupport.startStore();
    }

    // PIN and user token values stay out of the log
    @Test
    public void credentialsAreMaskedInTheLog() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(WSBase.PARAM_PIN_CODE, "4711"));
        params.add(new NameValuePair(WSBase.PARAM_USER_TOKEN, "secret-token"));
        params.add(new NameValuePair(WSBase.PARAM_EMAIL, "a@b.c"));
        call(new WSBase(app), WSBase.WS_BASE_URL + "getStoreData", params);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        // Each parameter is logged as "PARAM name = value" on its own line; pin and user_token
        // values are replaced by ***, while email is logged unchanged.
        assertTrue(log.toString().contains("PARAM pin = ***\n"));
        assertTrue(log.toString().contains("PARAM user_token = ***\n"));
        assertTrue(log.toString().contains("PARAM email = a@b.c\n"));
        // The raw values must not appear in any log message.
        assertFalse(log.toString().contains("4711"));
        assertFalse(log.toString().contains("secret-token"));
    }
}
