// Stand-in for xUtils' RequestParams: headers, query-string parameters and file body parts of a
// request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();

	private final List<String[]> queryStringParams = new ArrayList<String[]>();

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** {name, value} pairs, in the order added. */
	public List<String[]> getHeaders() {
		return headers;
	}

	/** {name, value} pairs, in the order added. */
	public List<String[]> getQueryStringParams() {
		return queryStringParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
