/*
 * Reads the whole response body as a string and parses it as a JSONObject, returned under the
 * call's declared type.
 */
package com.lorrelio.manly_pro.utils.apimanager;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

	@Override public T convert(ResponseBody body) throws IOException {
		try {
			T t = (T) new JSONObject(body.string());
			return t;
		} catch (JSONException e) {
			// Text that is not a JSON object gives null, not an exception.
			return null;
		}
	}
}
