// Stand-in for the Facebook SDK: the "my friends" Graph request. It answers the friend ids set
// up with LoginManager.setUpUser for the token's user, as a JSONArray of {"id": "<friend id>"}.
package com.facebook;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONArrayCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/** Runs the request on the calling thread, calls the callback, and returns the response. */
	public GraphResponse executeAndWait() {
		JSONArray friends = new JSONArray();
		try {
			for (String friendId : LoginManager.getFriendIds(accessToken)) {
				JSONObject friend = new JSONObject();
				friend.put("id", friendId);
				friends.put(friend);
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		GraphResponse response = new GraphResponse();
		if (callback != null) {
			callback.onCompleted(friends, response);
		}
		return response;
	}
}
