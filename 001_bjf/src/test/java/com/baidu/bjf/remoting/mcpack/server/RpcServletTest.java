/*
 * Posts hand-built JSON-RPC 2.0 bodies to the RPC servlet in Jetty and checks both the status
 * codes and the reply bodies. post sends one request and returns the status plus the body. call
 * builds a request with id 7. error reduces an error reply to its status and its JSON-RPC error
 * code. The host is started once and shared by both tests.
 */
package com.baidu.bjf.remoting.mcpack.server;

import static org.junit.Assert.assertEquals;

import com.baidu.bjf.remoting.mcpack.RpcHost;
import com.baidu.bjf.remoting.mcpack.utils.AuthenticateUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.FileCopyUtils;

/**
 * JSON-RPC requests posted by hand to the RPC servlet in Jetty.
 */
public class RpcServletTest {

    /**
     * A ready-made Authorization header for user/secret, which the server accepts, as the
     * successful calls show.
     */
    private static final String AUTH = AuthenticateUtils.encode("user", "secret");

    private static final String JSON = "application/baidu.json-rpc";

    private static RpcHost host;

    @BeforeClass
    public static void setUp() throws Exception {
        host = new RpcHost("com/baidu/bjf/remoting/mcpack/server.xml");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        host.stop();
    }

    /**
     * @return the status, a space and the body
     */
    private static String post(String path, String contentType, String auth, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.url + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        if (auth != null) {
            connection.setRequestProperty("Authorization", auth);
        }
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        int status = connection.getResponseCode();
        // HttpURLConnection's getInputStream throws for error statuses, so error bodies are read
        // from the error stream instead.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // For example "200 {...}". The status is three digits, and error relies on that when it
        // cuts at index 4.
        return status + " " + new String(FileCopyUtils.copyToByteArray(in), "UTF-8");
    }

    private static String call(String method, String params) {
        // For example, call("greet", "[\"a\"]") gives
        // {"jsonrpc":"2.0","method":"greet","params":["a"],"id":7}. The params text may carry
        // extra members after the array, as the extraParams case does.
        return "{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\",\"params\":" + params + ",\"id\":7}";
    }

    /**
     * @return the status and the code of the error reply to the call, e.g. "404 -32601"
     */
    private static String error(String auth, String body) throws IOException {
        String reply = post("Greeting", JSON, auth, body);
        // Skips the three-digit status and the space that follows it.
        JsonObject json = JsonParser.parseString(reply.substring(4)).getAsJsonObject();
        // Every error reply must carry a null id, even though the request carried id 7.
        assertEquals(reply, true, json.get("id").isJsonNull());
        // For example, "404 " followed by -32601 gives "404 -32601".
        return reply.substring(0, 4) + json.getAsJsonObject("error").get("code").getAsInt();
    }

    @Test
    public void eachContentTypeIsServed() throws IOException {
        String reply = "200 {\"jsonrpc\":\"2.0\",\"result\":\"hello a, I remember nobody\",\"id\":7}";
        // Every listed type, text/plain included, must get exactly the same reply.
        for (String type : new String[] {JSON, "application/baidu.mcpack-rpc; charset=UTF-8",
            "application/baidu.mcpacklegacy-rpc", "text/plain"}) {
            assertEquals(type, reply, post("Greeting", type, AUTH, call("greet", "[\"a\"]")));
        }
        // no Content-Type at all (HttpURLConnection always sends one): the legacy handler answers
        String body = call("greet", "[\"a\"]");
        URL url = new URL(host.url + "Greeting");
        // Sends an HTTP/1.0 request without keep-alive, so the server closes the connection and
        // copyToByteArray can read until end of stream.
        Socket socket = new Socket(url.getHost(), url.getPort());
        socket.getOutputStream().write(("POST " + url.getPath() + " HTTP/1.0\r\nAuthorization: " + AUTH
                + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
        String raw = new String(FileCopyUtils.copyToByteArray(socket.getInputStream()), "UTF-8");
        socket.close();
        // Compares only the first 13 characters, "HTTP/1.1 200 ", so the headers that follow need
        // no parsing.
        assertEquals(raw, "HTTP/1.1 " + reply.substring(0, 4), raw.substring(0, 13));
        // The JSON body comes last, so a suffix check is enough to compare it.
        assertEquals(raw, true, raw.endsWith(reply.substring(4)));
        // credentials in extraParams; a void result is null
        assertEquals("200 {\"jsonrpc\":\"2.0\",\"result\":null,\"id\":7}", post("Greeting", JSON, null,
                call("remember", "[\"b\"],\"extraParams\":{\"ssl_name\":\"user\",\"ssl_pwd\":\"secret\"}")));
        // An unknown service name gives 404 whatever the JSON body says.
        assertEquals("404", post("Nothing", JSON, AUTH, call("greet", "[\"a\"]")).substring(0, 3));
    }

    @Test
    public void errorsComeWithTheirCodesAndStatuses() throws IOException {
        // Each line maps one failure to its status and code. A wrong jsonrpc version or bad
        // credentials give 400 -32600. A wrong argument count gives 404 -32601. An exception
        // thrown by the service gives 500 -32000. Truncated JSON gives 500 -32700.
        assertEquals("400 -32600", error(AUTH, call("greet", "[\"a\"]").replace("2.0", "1.0")));
        assertEquals("400 -32600", error(AuthenticateUtils.encode("user", "wrong"), call("greet", "[\"a\"]")));
        assertEquals("404 -32601", error(AUTH, call("greet", "[\"a\",\"b\"]")));
        assertEquals("500 -32000", error(AUTH, call("fail", "[\"out of stock\"]")));
        assertEquals("500 -32700", error(AUTH, "{\"jsonrpc\""));
    }
}
