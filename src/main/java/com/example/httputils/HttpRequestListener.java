package com.example.httputils;

/** Both methods are called on the main thread. */
public interface HttpRequestListener {
	void onSuccess(String result);

	void onFailure(int errCode, String reason);
}
