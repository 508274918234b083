/*
 * Sends any value as a UTF-8 JSON request body holding its toString() text; a null value fails
 * with a NullPointerException at that call.
 */
package com.lorrelio.manly_pro.utils.apimanager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  private static final MediaType MEDIA_TYPE = MediaType
      .parse("application/json; charset=UTF-8");

  @Override
  public RequestBody convert(T value) throws IOException {
    return RequestBody.create(MEDIA_TYPE, value.toString());
  }
}
