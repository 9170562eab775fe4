/*
 * Sends an HTTP POST to a host through a list of candidate addresses, retrying by rotating through
 * them until an attempt succeeds, the retry count runs out or a stop condition is met. `send`
 * stamps the start time and calls `executeWithRetry`. For each attempt, that method builds the URL
 * from an address and path, or takes a redirect target. It then sets headers and body, runs the
 * request through the client from `getHttpClient`, maps the status or exception to a result code
 * and submits a log record. `buildRequest` turns a URL string and body into the request object
 * used there. The client is built once per instance and reused, with timeouts and proxy rewritten
 * on it for every attempt.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;

/***
 * 实现了重试机制，支持使用http协议访问
 *
 */
public final class RetryHttpClient {

    /**
     * Built on first use by getHttpClient and reused by every later attempt on this instance, so
     * its scheme setup follows the request that first created it.
     */
    public DefaultHttpClient httpClient = null;

    /****
     * 执行请求，失败时按重试次数循环尝试。
     *
     * @return 如果执行成功 状态码将为0
     */
    private Response2 executeWithRetry(RequestConfig request) {
        int statusCode = 0;// 状态码
        Response2 response = new Response2();
        // The route supplies the candidate addresses in order. The last one is special: it is used
        // without the extra host headers, and it is the fallback once the total timeout has
        // passed.
        HostRoute route = new HostRoute(request);
        List<HostAddress> accessIps = route.addresses;
        String ipFrom = route.source;

        int tryLastIndex = accessIps.size() - 1; // 最后一个ip的index
        int tryIndex = 0;
        // An empty url means the next attempt builds its URL from the next address. A non-empty
        // url means a redirect target is being followed and is used as is.
        String url = "";
        int ipIndex = 0;
        // Cleared only when the total timeout is exceeded, so the loop ends after that attempt.
        boolean retry = true;
        // Once a redirect is seen this stays true for all later attempts, which changes how
        // headers are copied.
        boolean isRedirect = false; // 302重定向

        // Time already spent between send stamping startTime and the first attempt; it is written
        // into every attempt's log as the wait time.
        int accessMaxTimeOut = (int) (System.currentTimeMillis() - request.startTime);
        int errorCounts = 0;
        String contentType = "";
        // Runs up to maxRetry + 1 counted attempts. Redirect hops do not advance tryIndex, so the
        // real number of requests can be higher, and the finally block can return earlier.
        while (tryIndex <= request.maxRetry && retry) {
            final long startNetTime = System.currentTimeMillis();
            boolean no403Retry = request.reset;
            response = new Response2();
            RequestLog log = new RequestLog();
            log.ipSource = ipFrom;
            log.waitTime = accessMaxTimeOut;
            log.isDomain = route.isDomain;
            boolean isLastRetry = tryIndex == request.maxRetry;
            // 本次尝试结束后直接返回
            boolean finished = false;
            // Holds the URL as it was when this attempt started. Non-redirect outcomes copy it
            // back into url, so a fresh attempt resets url to empty and the next one moves to the
            // next address.
            String redirectUrl = url;
            // 出错时所处的阶段，写入错误信息
            int step = 2;
            DefaultHttpClient httpclient = null;
            InputStream in = null;
            try {
                HttpPost httpPost;
                // Rotates over the addresses; with 3 addresses and maxRetry 4, tryIndex 0..4 gives
                // indexes 0, 1, 2, 0, 1.
                ipIndex = tryIndex % accessIps.size();
                // For every address but the last, the host name goes into two host headers. They
                // are added to the request itself, so later attempts copy them as well.
                if (ipIndex < tryLastIndex // 不是使用最后的IP
                ) {
                    log.hostHeaderSet = true;
                    request.addHeader("Host", request.host);// 改成携带域名
                    request.addHeader("x-tx-host", request.host);
                }
                HostAddress accessIp = accessIps.get(ipIndex);
                log.accessIp = accessIp;
                log.tag = request.tag;
                log.isHttps = request.isHttps;
                log.maxRetry = request.maxRetry;
                // 总耗时超限时改用最后一个IP，且不再重试
                long duringTime = System.currentTimeMillis() - request.startTime;
                // Past the overall budget this attempt switches to the last address and clears
                // retry, making it the final one.
                if (duringTime > request.totalTimeout) {
                    accessIp = accessIps.get(accessIps.size() - 1);
                    retry = false;
                    log.overTime = true;
                }
                StringBuilder sb;
                if (TextUtils.isEmpty(url)) {
                    String host = "";
                    if (!request.isHttps) {
                        if (accessIp.port != -1) {
                            sb = new StringBuilder("http://");
                            sb.append(accessIp.host);
                            sb.append(":");
                            sb.append(accessIp.port);
                            host = sb.toString();
                        } else {
                            sb = new StringBuilder("http://");
                            sb.append(accessIp.host);
                            host = sb.toString();
                        }
                    } else {// HTTPS
                        if (accessIp.port != -1) {
                            sb = new StringBuilder("https://");
                            sb.append(accessIp.host);
                            sb.append(":");
                            sb.append(accessIp.port);
                            host = sb.toString();
                        } else {
                            sb = new StringBuilder("https://");
                            sb.append(accessIp.host);
                            host = sb.toString();
                        }
                    }
                    String reqUrl = request.path;
                    String fullUrl;
                    if (!TextUtils.isEmpty(reqUrl)) {
                        if (reqUrl.startsWith("/")) {
                            sb = new StringBuilder();
                            sb.append(host);
                            sb.append(reqUrl);
                            fullUrl = sb.toString();
                        } else {
                            sb = new StringBuilder();
                            sb.append(host);
                            sb.append("/");
                            sb.append(reqUrl);
                            fullUrl = sb.toString();
                        }
                    } else {
                        fullUrl = host;
                    }
                    log.url = fullUrl;
                    url = fullUrl;
                } else {
                    // 使用重定向后的地址
                    log.finalUrl = url;
                    // Nulling this makes a non-redirect failure of the redirected request clear
                    // url, so the next attempt rebuilds from an address.
                    redirectUrl = null;
                }
                step = 3;
                StringBuilder builder = new StringBuilder();
                builder.append("retry:");
                builder.append(tryIndex);
                builder.append(",url:");
                builder.append(url);
                builder.append(",isJump:");
                builder.append(isRedirect);
                builder.append(",accessIP:");
                builder.append(accessIp);
                Logger.verbose();
                // Every attempt, including ones following a redirect, is sent as a POST.
                httpPost = new HttpPost(url);

                Map<String, String> headers = new HashMap<>();
                headers.putAll(request.headers);
                // 如果非重定向
                if (headers.size() > 0 && !isRedirect) {
                    Set<String> headersSet = headers.keySet();
                    for (String key : headersSet) {
                        String value = headers.get(key);
                        httpPost.setHeader(key, value);
                    }
                    if (NetworkUtil.onlineHostEnabled) {
                        httpPost.setHeader("X-Online-Host", request.host);
                    }
                }
                StringBuilder verbuilder = new StringBuilder();
                verbuilder.append("sdk:");
                verbuilder.append(AppInfo.getSdkVersion());
                verbuilder.append(" key:");
                verbuilder.append(request.key);
                verbuilder.append("-");
                verbuilder.append(tryIndex);
                // Per-attempt tag with SDK version, request key and try index; key "k1" on try 2
                // ends in "key:k1-2".
                httpPost.setHeader("Halley-sdk", verbuilder.toString());
                // 重定向 header
                if (isRedirect) {
                    Set<String> headersSet = headers.keySet();
                    for (String key : headersSet) {
                        String value = headers.get(key);
                        httpPost.setHeader(key, value);
                    }
                    if (NetworkUtil.onlineHostEnabled) {
                        String hostName = UrlUtil.getHost(url);
                        httpPost.setHeader("X-Online-Host", hostName);
                    }
                }
                // 设置Request Body
                byte[] requestBody = request.body;
                // A null or empty body sends the POST with no entity.
                if (requestBody != null && requestBody.length > 0) {
                    httpPost.setEntity(new ByteArrayEntity(requestBody));
                }
                step = 4;
                int totalReadBytes = 0;
                // Called each attempt so the current proxy and network-based timeouts are applied
                // before executing.
                httpclient = getHttpClient(request);
                step = 5;
                HttpResponse httpRes = null;
                // 开始访问
                long gengxinHostIpTime = System.currentTimeMillis() - startNetTime;
                log.prepareTime = (int) gengxinHostIpTime;
                long connectStartTime = System.currentTimeMillis();
                // Automatic redirects are off in getHttpClient, so 3xx responses return here. I/O
                // failures go to the catch block below.
                httpRes = httpclient.execute(httpPost);
                long connectEndTime = System.currentTimeMillis();
                response.connectTime = (int) (connectEndTime - connectStartTime); // 连接耗时
                step = 6;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("connectTime:");
                stringBuilder.append(response.connectTime);
                Logger.verbose();
                StatusLine sl = httpRes.getStatusLine();
                statusCode = sl.getStatusCode();
                response.httpResponse = httpRes;
                if (httpRes != null && httpRes.getFirstHeader("Content-Type") != null) {
                    contentType = httpRes.getFirstHeader("Content-Type").getValue();
                }
                log.connectTime = response.connectTime;
                // Maps the status to response.code: 0 success, -1 body too long, -8 out of memory,
                // -21 redirect to follow, -6 redirect without Location, -7 redirect not allowed.
                // Any other status is copied as is, e.g. 404.
                switch (statusCode) {
                    case HttpStatus.SC_OK:// http status code 200
                        step = 7;
                        in = httpRes.getEntity().getContent();// 得到响应的输入流
                        // A 200 counts as the last try for logging, whatever the body outcome.
                        isLastRetry = true;
                        step = 8;

                        if (request.readBody) {
                            // bufferSize caps the body. The read loop stops when the buffer is
                            // full, so a body of bufferSize bytes or more is reported as too long;
                            // for example, with 4096 and a 4096-byte body, totalReadBytes reaches
                            // 4096, which gives -1.
                            int bufferSize = request.bufferSize;
                            byte[] temp;
                            try {
                                temp = new byte[bufferSize];
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                try {
                                    in.close();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                response.code = -8;
                                log.errorMessage = "OutOfMemory buffSize:" + bufferSize;
                                log.dataSize = bufferSize;
                                finished = true;
                                // Leaves the switch with finished set, so this attempt's -8 is
                                // returned without retrying.
                                break;
                            }
                            int readByte = 0;

                            long readStartTime = System.currentTimeMillis();
                            // A single read may return fewer bytes than asked, so it loops until
                            // end of stream or a full buffer.
                            while (totalReadBytes < bufferSize) {
                                readByte = in.read(temp, totalReadBytes, bufferSize - totalReadBytes);
                                if (readByte == -1) {
                                    break;
                                }
                                totalReadBytes += readByte;
                            }
                            step = 9;
                            long readEndTime = System.currentTimeMillis();
                            response.readTime = (int) (readEndTime - readStartTime);
                            log.readTime = response.readTime;
                            log.dataSize = totalReadBytes;
                            if (totalReadBytes >= bufferSize) {
                                log.errorMessage = "Response data too long,size:" + totalReadBytes;
                                response.code = -1;
                            } else {
                                try {
                                    // Copies exactly the bytes read, so data length equals the
                                    // body length.
                                    response.data = new byte[totalReadBytes];
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    try {
                                        in.close();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    response.code = -8;
                                    log.errorMessage = "OutOfMemory buffSize:" + bufferSize;
                                    finished = true;
                                    break;
                                }
                                System.arraycopy(temp, 0, response.data, 0, totalReadBytes);
                                response.code = 0;
                            }
                            try {
                                in.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Logger.debug();
                            response.code = 0;
                        }
                        // A 200 whose body was too long counts as a failure: url is restored and
                        // the next attempt moves to another address.
                        if (response.code != 0) {
                            url = redirectUrl;
                            isLastRetry = true;
                        } else {
                            boolean reset = request.reset;
                            log.lastFailed = 0;
                            // Only this path and the refused-redirect and out-of-memory paths set
                            // finished, which ends the loop in finally.
                            finished = true;
                        }
                        break;
                    case HttpStatus.SC_MOVED_PERMANENTLY: // http status code 301
                    case HttpStatus.SC_MOVED_TEMPORARILY: // http status code 302
                    case HttpStatus.SC_SEE_OTHER: // http status code 303
                    case HttpStatus.SC_TEMPORARY_REDIRECT: // http status code 307
                        step = 7;
                        response.code = -21;
                        step = 10;
                        // Apache HttpCore matches header names ignoring case, so "Location" is
                        // found too.
                        Header header = httpRes.getFirstHeader("location");
                        if (header != null) {
                            redirectUrl = header.getValue();
                            Logger.debug();
                        }
                        isRedirect = true;
                        log.redirected = true;
                        // Without a target, url is nulled so the next attempt rotates to the next
                        // address instead of counting a redirect.
                        if (TextUtils.isEmpty(redirectUrl)) { // 头里没有 location
                            redirectUrl = null;
                            response.code = -6;
                            url = null;
                        } else {
                            // With redirects not allowed the attempt ends with -7, and the target
                            // stays in redirectUrl for the log.
                            if (!request.followRedirect) {
                                Logger.debug();
                                response.code = -7;
                                boolean reset = request.reset;
                                finished = true;
                                break;
                            }
                            // A non-empty url makes finally count this as a redirect hop rather
                            // than a used try.
                            url = redirectUrl;
                        }
                        break;
                    default:
                        step = 7;
                        response.code = statusCode;
                        // Restores the start-of-attempt URL, so a status such as 500 moves the
                        // next attempt on to the next address.
                        url = redirectUrl;
                        break;
                }
                // Only a 200 body is read or handed on, so any other is consumed to give the
                // connection back.
                if (statusCode != HttpStatus.SC_OK && httpRes.getEntity() != null) {
                    httpRes.getEntity().consumeContent();
                }
            } catch (Exception e) {
                // Same URL restore as for a failed status, so the next attempt rotates addresses.
                url = redirectUrl;
                // A read that failed leaves the body open, so it is closed to give the connection back.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                Logger.error();
                log.exceptionName = e.getClass().getSimpleName();
                log.errorMessage = step + " " + UrlUtil.getErrorInfo(e);
                // Exception codes are only given while a network is available. Otherwise -4 is
                // set, and that ends the loop in finally.
                if (NetworkUtil.isNetworkAvailable()) {
                    // 连接超时异常
                    if (e instanceof ConnectTimeoutException) {
                        response.code = -10;
                    }
                    // 联接超时,读取数据超时异常
                    else if (e instanceof SocketTimeoutException) {
                        response.code = -11;
                    }
                    // 服务器无响应
                    else if (e instanceof NoHttpResponseException) {
                        response.code = -13;
                    }
                    else if (e instanceof UnknownHostException) {
                        response.code = -14;
                    }
                    // 该host连接失败(可能是网络断开，或服务器宕机)
                    else if (e instanceof HttpHostConnectException) {
                        response.code = -15;
                    }
                    // 传入参数异常
                    else if (e instanceof IllegalArgumentException) {
                        response.code = -16;
                    }
                    else if (e instanceof IllegalStateException) {
                        response.code = -22;
                    }
                    // 联接连接异常
                    else if (e instanceof SocketException) {
                        response.code = -12;
                    }
                    // ssl异常
                    else if (e instanceof SSLHandshakeException)
                        response.code = -24;
                    else
                        response.code = -3;
                } else {
                    response.code = -4;
                }

                // Any error text containing "Permission" overrides the code chosen above with -18.
                if (log.errorMessage.contains("Permission")) {
                    response.code = -18;
                }
            } catch (Throwable e) {
                // Errors other than the caught out-of-memory cases only restore the URL;
                // response.code keeps whatever value it had, and no error text is logged.
                url = redirectUrl;
            } finally {
                log.retryKey = request.key + "-" + tryIndex;
                log.retryIndex = tryIndex;
                // Decides how the loop advances. Example: after a 302 with a Location, url is
                // non-empty, so errorCounts becomes 1 and tryIndex stays. Seven hops in a row push
                // errorCounts past 6, which uses a try and sets -5.
                if (finished) {
                    // Only a refused redirect finishes with a non-empty redirectUrl; after more
                    // than six counted hops, -5 replaces its -7.
                    if (!TextUtils.isEmpty(redirectUrl) && errorCounts + 1 > 6) {
                        response.code = -5;
                    }
                } else if (TextUtils.isEmpty(url)) {
                    tryIndex++;
                    errorCounts = 0;
                } else { // 重定向地址未清空时累计次数
                    errorCounts++;
                    if (errorCounts > 6) {
                        tryIndex++;
                        response.code = -5;
                        errorCounts = 0;
                    }
                }
                // Intermediate redirect hops (-21) and runs without an app id produce no log
                // record.
                if (!TextUtils.isEmpty(AppInfo.getAppId()) && response.code != -21) {
                    response.totalTime = (int) (System.currentTimeMillis() - request.startTime);
                    log.code = response.code;
                    log.contentType = contentType;
                    log.totalTime = response.totalTime;
                    log.costTime = (int) (System.currentTimeMillis() - startNetTime);
                    // A finished attempt logs the redirect target it stopped at, if any; others
                    // log the URL the next attempt will use.
                    log.finalUrl = finished ? redirectUrl : url;
                    log.bodySize = request.body != null ? request.body.length : 0L;
                    log.isLastRetry = isLastRetry;
                    // Marks the log as a final failure when the last counted attempt did not
                    // succeed.
                    if (isLastRetry && log.code != 0) {
                        log.lastFailed = 1;
                    }
                    log.extraInfo = request.extraInfo;
                    try {
                        // The record is queued on the task manager and passed to the request's
                        // callback; a failure there is printed and does not change the result.
                        LogTask task = new LogTask(log);
                        TaskManager.getInstance().submit(task);
                        request.onLog(log);
                        log.toString();
                        log.toString();
                        Logger.debug();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (httpclient != null) {
                    boolean reset = request.reset;
                }
                // Measures only this attempt. Past 6 s on Wi-Fi, or 10 s otherwise, the current
                // response is returned and no retry follows.
                boolean gotoRetry = isTimeout(startNetTime);
                if (finished || response.code == -4 || response.code == -17 || gotoRetry) {
                    return response;
                }
            }
        }
        // Reached when tries are used up or retry was cleared; the last attempt's response is
        // returned.
        boolean reset = request.reset;
        return response;
    }

    /***
     * 发送请求的入口方法
     *
     * @return 请求结果
     */
    public final RequestResult send(final Request2 requestBase) {
        Response2 resp;
        try {
            // The cast requires a RequestConfig. Anything else, or any throwable from the retry
            // loop, turns into a response with code -19.
            RequestConfig request = (RequestConfig) requestBase;
            final long timeStart = System.currentTimeMillis();
            // executeWithRetry measures both the total timeout and the logged wait time from this
            // stamp.
            request.startTime = timeStart;
            new StringBuilder("doRequest... key:").append(requestBase.getKey());
            Logger.debug();
            resp = executeWithRetry(request);
            long totalTime = System.currentTimeMillis() - request.startTime;
            new StringBuilder("endRequest... key:").append(requestBase.getKey()).append("costTime: ").append(totalTime);
            Logger.debug();
        } catch (Throwable e) {
            resp = new Response2();
            resp.code = -19;
        }
        return resp;
    }

    /***
     * 构造一个基本的请求
     *
     * @param url  请求的域名或完整的URI
     * @param body 请求的内容
     * @return 请求实体
     * @throws RequestException
     */
    public static Request2 buildRequest(String url, byte[] body) throws RequestException {
        try {
            URL uri = new URL(UrlUtil.normalizeUrl(url));
            int[] ports = new int[1];
            ports[0] = uri.getPort();
            RequestConfig request = new RequestConfig(uri.getHost(), ports);
            // HTTPS is decided from the original string's prefix, ignoring case, not from the
            // parsed URL.
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https://")) {
                request.isHttps = true;
            }

            request.path = uri.getFile();
            request.body = body;
            return request;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RequestException("url format error:" + url);
        }
    }

    /***
     * 初始化连接
     *
     * @return HttpClient
     */
    private DefaultHttpClient getHttpClient(RequestConfig request) {
        // Built once; with automatic redirects turned off, 3xx responses reach executeWithRetry,
        // which follows them itself.
        if (httpClient == null) { // 初始化httpclient
            // 初始化httpclientparams
            BasicHttpParams httpParams = new BasicHttpParams();
            // 关闭自动重定向
            HttpClientParams.setRedirecting(httpParams, false);
            httpClient = new DefaultHttpClient(httpParams);
            // 支持 https请求访问
            if (request.isHttps) {
                try {
                    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    trustStore.load(null, null);
                    SSLSocketFactory sf = new TlsSocketFactory(trustStore, request.host);
                    sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("https", sf, 443));
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
                    httpClient = new DefaultHttpClient(ccm, httpParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpClient = null;
                }
            } else {
                // 创建 httpclient 类的实例以执行http请求
                httpClient = new DefaultHttpClient(httpParams);
            }
        }
        // Applied on every call, so each attempt uses the current proxy setting.
        NetworkUtil.applyProxy(httpClient);

        HttpClient httpc = this.httpClient;
        // Timeouts in seconds by network: Wi-Fi connect 5 / read 5, 4G 15 / 15, 3G 15 / 10, other
        // 10 / 20; they are set in milliseconds below.
        int sotimeout = 20;
        int connTimeout = 15;
        // 设置超时（秒）
        if (NetworkUtil.isWifi()) { // wifi
            connTimeout = 5;
            sotimeout = 5;
        } else if (NetworkUtil.is4G()) {
            sotimeout = 15;
        } else if (NetworkUtil.is3G()) {
            sotimeout = 10;
        } else {
            connTimeout = 10;
        }
        httpc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout * 1000);// 设置连接超时时间
        httpc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, sotimeout * 1000);// 设置读取数据超时时间
        // 错误重试
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        try {
            // Failure to set the keep-alive strategy is ignored and the client is still returned.
            httpClient.setKeepAliveStrategy(new KeepAliveStrategy());
        } catch (Throwable e) {
        }
        return httpClient;
    }

    /**
     * Both non-Wi-Fi branches use the same limit, so the cut-off is 6 s on Wi-Fi and 10 s on any
     * other network.
     */
    public static boolean isTimeout(long starTime) {
        if (NetworkUtil.isWifi()) {
            return (System.currentTimeMillis() - starTime) > 6000L;
        } else {
            if (NetworkUtil.is4G()) {
                return (System.currentTimeMillis() - starTime) > 10000L;
            } else {
                return (System.currentTimeMillis() - starTime) > 10000L;
            }
        }
    }


}
