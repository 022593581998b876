/*
 * POST request subclass that reports DELETE as its method, so it can carry a body.
 */
package com.jalvobex.fashion.util;

import org.apache.http.client.methods.HttpPost;

public class HttpDelete extends HttpPost {
    public HttpDelete(String URL) {
        super(URL);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
