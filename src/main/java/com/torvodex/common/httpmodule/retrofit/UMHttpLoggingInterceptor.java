/*
 * Logs each HTTP request and response passing through an OkHttp interceptor chain, handing text
 * blocks to a pluggable Logger at the detail chosen by setLevel. intercept reads the level once
 * and builds one message for the request: the start line, then headers and body as the level
 * allows. It then forwards the request while timing it and builds a second message for the
 * response. A body is printed only when it carries no Content-Encoding and isPlaintext judges its
 * first bytes to be text. The response body is fully buffered and only a clone is read, so the
 * caller can still consume it.
 */
package com.torvodex.common.httpmodule.retrofit;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 类描述 日志拦截实现类
 *
 */
public class UMHttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        /**
         * 不打印
         */
        NONE,
        /**
         * 只打印请求首行和响应行
         */
        BASIC,
        /**
         * 打印请求和响应的头部
         */
        HEADERS,
        /**
         * 打印请求响应的头部和消息体
         */
        BODY
    }

    public interface Logger {
        /**
         * Sends messages to OkHttp's platform logger at INFO; the no-argument constructor uses it.
         */
        UMHttpLoggingInterceptor.Logger DEFAULT = new Logger() {
            @Override
            public void log(String message) {
                Platform.get().log(Platform.INFO, message, null);
            }
        };

        void log(String message);
    }


    /**
     * Volatile so a level set on one thread is seen by requests on OkHttp's threads; starting at
     * NONE means nothing is logged until setLevel is called.
     */
    private volatile Level level = Level.NONE;

    private final Logger logger;

    public UMHttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public UMHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * 设置打印级别
     *
     * @param level 打印等级
     *
     * @return 返回拦截器
     */
    public UMHttpLoggingInterceptor setLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once so a single call logs consistently even if setLevel runs meanwhile.
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // For an application interceptor chain.connection() is null, so the line then reports
        // HTTP/1.1 rather than the negotiated protocol.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
        // Only at BASIC with a body: e.g. a POST with 12 bytes logs "--> POST <url> http/1.1
        // (12-byte body)", and an unknown length prints -1.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        if (logHeaders) {
            StringBuffer strInfo = new StringBuffer();
            strInfo.append(requestStartMessage + '\n');


            // Content-Type and Content-Length are taken from the body itself, since they need not
            // be in request.headers() at this stage.
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.contentType() != null) {
                    strInfo.append("Content-Type: " + requestBody.contentType() + "\n");
                }
                if (requestBody.contentLength() != -1) {
                    strInfo.append("Content-Length: " + requestBody.contentLength() + "\n");
                }

            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    strInfo.append(name + ": " + headers.value(i) + '\n');
                }
            }

            if (!logBody || !hasRequestBody) {
                strInfo.append("--> END " + request.method() + '\n');
            } else if (bodyEncoded(request.headers())) {
                strInfo.append("--> END " + request.method() + " (encoded body omitted)" + '\n');
            } else {
                // The body is written into a local Buffer so it can be checked and printed before
                // the request is sent.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // charset(UTF8) returns the declared charset, or UTF-8 when the media type
                    // names none.
                    charset = contentType.charset(UTF8);
                }
                strInfo.append('\n');
                if (isPlaintext(buffer)) {
                    strInfo.append(buffer.readString(charset) + '\n');
                    strInfo.append("--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)"  + '\n');
                } else {
                    strInfo.append("--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)"  + '\n');
                }
            }
            logger.log(strInfo.toString());
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // Any failure is logged as "<-- HTTP FAILED" and rethrown unchanged; no response block
            // is logged for that call.
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        // Example at BASIC: "<-- 200 OK <url> (85ms, 512-byte body)". At HEADERS or BODY the size
        // is left out because the headers follow.
        String logStr = "<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + tookMs + "ms" + (!logHeaders ? ", "
                + bodySize + " body" : "") + ')';
        StringBuffer strFormat = new StringBuffer();
        strFormat.append(logStr+'\n');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                strFormat.append(headers.name(i) + ": " + headers.value(i)+'\n');
            }

            // hasBody is false for cases such as a HEAD request or a 204 or 304 status, which end
            // the block without a body.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                strFormat.append("<-- END HTTP"+'\n');
            } else if (bodyEncoded(response.headers())) {
                strFormat.append("<-- END HTTP (encoded body omitted)"+'\n');
            } else {
                BufferedSource source = responseBody.source();
                // Pulls the whole body into the source's buffer; the bytes stay there for the
                // caller, since the reading below uses a clone.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }

                if (!isPlaintext(buffer)) {
                    strFormat.append("\n<-- END HTTP (binary " + buffer.size() + "-byte body omitted)"+'\n');
                    logger.log(strFormat.toString());
                    return response;
                }

                // A declared length of 0 prints nothing, while an unknown length (-1) still prints
                // the buffered text.
                if (contentLength != 0) {
                    strFormat.append(buffer.clone().readString(charset));
                }

                // buffer.size() is the count actually received, which can differ from the declared
                // Content-Length.
                strFormat.append("\n<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }
        logger.log(strFormat.toString());

        return response;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     *
     * @param buffer Buffer
     *
     * @return isPlaintext
     */
    static boolean isPlaintext(Buffer buffer) {
        // Checks at most 16 code points from the first 64 bytes: a tab or newline counts as
        // whitespace and passes, while a NUL or other control character marks the body as binary.
        // An empty buffer passes, since the loop stops at once.
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * True for any Content-Encoding except identity, such as gzip, whose compressed bytes would
     * not print as text.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
