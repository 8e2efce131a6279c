// Stand-in for xUtils' ResponseInfo: a finished request's status and body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final int statusCode;

	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
