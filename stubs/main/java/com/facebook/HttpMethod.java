// Stand-in for the Facebook SDK 3.x (sign-in service): graph request methods.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
