package com.facebook;

/**
 * Stand-in for the Facebook SDK's logging switches that the app turns on in debug.
 */
public enum LoggingBehavior {
    GRAPH_API_DEBUG_INFO, APP_EVENTS, REQUESTS
}
