package com.taobao.weex.bridge;

/**
 * Stand-in for the uni-app runtime's callback into the page's JavaScript. invokeAndKeepAlive may
 * be called again; invoke is the last call.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
