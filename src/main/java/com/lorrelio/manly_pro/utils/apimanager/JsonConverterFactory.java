/*
 * Gives Retrofit JSON converters that ignore the declared type: each request body is the value's
 * toString() text, and each response body is parsed as a JSONObject.
 */
package com.lorrelio.manly_pro.utils.apimanager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
	public static JsonConverterFactory create() {
		return new JsonConverterFactory();
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
			Annotation[] methodAnnotations, Retrofit retrofit) {
		// The type and annotations go unused, so every body parameter takes this path.
		return new JsonRequestBodyConverter<Object>();
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		return new JsonResponseBodyConverter<Object>();
	}
}
