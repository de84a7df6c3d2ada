/*
 * Checks that HttpRequestHandler.postAnalytics sends a dump to a local MockWebServer as a POST
 * with the request-id and accessKey headers and a JSON body. A second call, made after the server
 * has closed, must return without throwing.
 */
package com.fenvorio.fraudsdk.helpers;

import static org.junit.Assert.assertEquals;

import com.fenvorio.fraudsdk.Profiling.MEM_DUMP_OUTPUT;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class HttpRequestHandlerTest {

    @Test
    public void postAnalyticsPostsTheDumpAsJsonAndSwallowsAFailure() throws Exception {
        MEM_DUMP_OUTPUT dump = new MEM_DUMP_OUTPUT();
        dump.setStartTime(5);
        dump.setInstallationId("i-1");
        // url is declared outside the try so the same address can be reused once the server is
        // closed and no longer answers.
        String url;
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse());
            url = server.url("/analytics").toString();
            new HttpRequestHandler().postAnalytics(url, dump, "rid", "ak");
            RecordedRequest r = server.takeRequest();
            assertEquals("POST rid ak", r.getMethod() + " " + r.getHeader("request-id") + " " + r.getHeader("accessKey"));
            // The keys appear in the order the handler writes them. The two vectors are empty and
            // maxDuration keeps its default 0, because only startTime 5 and installationId i-1
            // were set.
            assertEquals("{\"memUsageVector\":[],\"heapUsageVector\":[],\"startTime\":5,\"maxDuration\":0,\"installationId\":\"i-1\"}",
                    r.getBody().readUtf8());
        }
        // the server is gone: the post fails and nothing is thrown
        new HttpRequestHandler().postAnalytics(url, dump, "rid", "ak");
    }
}
