/*
 * Sends a JSON body by HTTP POST on a new thread and hands the reply text to an Android Handler as
 * the obj of a message whose what is 0. Any failure is sent the same way, as the exception's text,
 * so callers tell success from failure only by the content of the string.
 */
package com.renlarel.ageofidle;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpClientUtils {
    // 在子线程中 POST json, 回复的文本 (或出错信息) 作为 msg.obj 交给 handler
    public static void post(String url, String json, Handler handler) {
        // Each call starts its own thread. The reply reaches the caller on the handler's looper,
        // not on this thread.
        new Thread(() -> {
            String reply;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is written and the stream closed before the reply is read;
                // try-with-resources closes it even when the write throws.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // getInputStream throws for 4xx and 5xx statuses, so such replies arrive as
                // exception text rather than as the server's body.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                reply = body.toString("UTF-8");
            } catch (Exception e) {
                // A refused connection, for example, sends a java.net.ConnectException text, which
                // GooglePayToolTest checks for.
                reply = e.toString();
            }
            handler.obtainMessage(0, reply).sendToTarget();
        }).start();
    }
}
