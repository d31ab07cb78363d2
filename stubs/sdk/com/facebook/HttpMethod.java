// Stand-in for the Facebook SDK's HttpMethod: the HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
