/*
 * Turns an OkHttp Response into T, and may throw IOException while reading.
 */
package com.pingan.libs.okhttp.parser;

import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 把响应解析成回调需要的类型
 */
public interface StringResponseParser<T> {
    T parse(Response response) throws IOException;
}
