/*
 * A Volley request that decodes the response body as JSON into a given class with Gson.
 * parseNetworkResponse runs on a Volley worker thread and turns the bytes into an object plus a
 * cache entry; deliverResponse then hands that object to the listener on the queue's delivery
 * thread.
 */
package com.solvatro.app.ejianlian.coach.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * Volley Gson 请求类
 */
public class GsonRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private Gson gson = new Gson();
    private Class<T> clazz;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response
            .ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; HttpHeaderParser falls back to
            // ISO-8859-1 when the header gives none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // parseCacheHeaders builds the cache entry from the reply's HTTP cache headers, so the
            // queue can reuse the reply.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
