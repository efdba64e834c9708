package com.dalterio.open.http.okhttp3;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives notification when an HTTP request is completed.
 */
public interface Callback extends okhttp3.Callback {
  /**
   * Called when the request could not be executed due to cancellation, a
   * connectivity problem or timeout.
   */
  void onFailure(Call call, IOException e);

  /**
   * Called when the HTTP response was returned by the remote server.
   */
  void onResponse(Call call, Response response);
}
