package com.gartetec.utils.http;

import org.apache.http.HttpEntity;

/**
 * Builds the body of a post; AsyncHttpClient reports a throw to the handler as a failure with
 * status 0.
 */
public interface EntityProvider {
    HttpEntity getEntity(AsyncResponseHandler handler) throws Exception;
}
