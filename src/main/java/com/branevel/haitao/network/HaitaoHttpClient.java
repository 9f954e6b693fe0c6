package com.branevel.haitao.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.branevel.haitao.utils.Constant;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts each action of the server's interface, {web root}/api/{action}, and hands its JSON answer
 * on. A failure without an answer (no network, no server) comes back as statusCode -1.
 */
public class HaitaoHttpClient {
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// each request its own context over the shared one: in a shared context a request that runs
		// beside another reads the other's released connection, and fails after its answer came
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	public static void post(String action, RequestParams params, SimpleHttpResponseHandler responseHandler) {
		client.post(Constant.getWebRootUrl() + "/api/" + action, params, responseHandler);
	}

	public static abstract class SimpleHttpResponseHandler extends JsonHttpResponseHandler {
		// the answer's object; null when the body is empty or not JSON
		public abstract void onSuccess(JSONObject response);

		public abstract void onSuccess(JSONArray response);

		public abstract void onFailure(int statusCode, Throwable throwable);

		@Override
		public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			onSuccess(response);
		}

		@Override
		public final void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			onSuccess(response);
		}

		@Override
		public final void onSuccess(int statusCode, Header[] headers, String responseString) {
			onSuccess((JSONObject) null);
		}

		@Override
		public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onFailure(statusCode == 0 ? -1 : statusCode, throwable);
		}

		@Override
		public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			onFailure(statusCode == 0 ? -1 : statusCode, throwable);
		}

		@Override
		public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onFailure(statusCode == 0 ? -1 : statusCode, throwable);
		}
	}
}
