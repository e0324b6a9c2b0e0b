package com.ralrabex.http.responsehandler;

/**
 * 网络请求结果回调，在主线程中调用
 */
public class ResponseResultHandler<T> {

	// 请求成功(HTTP 200)，t为返回内容
	public void onSuccess(T t) {
	}

	// 网络错误或服务器返回错误
	public void onFailure(Throwable t, String strMsg) {
	}
}
