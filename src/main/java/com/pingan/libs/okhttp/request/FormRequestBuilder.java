package com.pingan.libs.okhttp.request;

/**
 * 表单方式的 POST 请求（参数以表单提交，同 PostRequestBuilder.enqueue）
 */
public class FormRequestBuilder<T> extends PostRequestBuilder<T> {
}
