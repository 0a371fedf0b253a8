/*
 * Checks the five fields on the UI thread, builds a JSON body from their trimmed text and posts it
 * in the background. Success clears the fields, and a toast reports each outcome. A 4xx answer
 * shows the error text from the response body, and any other REST failure shows a connection
 * message.
 */
package se.norsaria.fotbollskampen.fragment;

import android.widget.EditText;
import android.widget.Toast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.R;

/**
 * Writes a question, its right answer and three wrong ones, and sends it to the server.
 */
@EFragment(R.layout.fragment_question)
public class QuestionFragment extends BaseFragment {

	@FragmentArg
	int fragmentIndex = 0;

	@ViewById
	EditText question;
	@ViewById
	EditText rightAnswer;
	@ViewById
	EditText wrongAnswer1;
	@ViewById
	EditText wrongAnswer2;
	@ViewById
	EditText wrongAnswer3;

	@AfterViews
	protected void afterViews() {
		sendStatistics("QuestionFragment", "");
		((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
	}

	@Click
	void send() {
		EditText[] fields = {question, rightAnswer, wrongAnswer1, wrongAnswer2, wrongAnswer3};
		for (EditText field : fields) {
			// A field holding only whitespace counts as empty, and the first empty field stops the
			// send with a single message.
			if (field.getText().toString().trim().isEmpty()) {
				showMessage(getString(R.string.QUESTION_EMPTY_FIELD));
				return;
			}
		}
		try {
			JSONObject json = new JSONObject();
			json.put("question", text(question));
			json.put("right_answer", text(rightAnswer));
			// Gives a body such as {"question": q, "right_answer": r, "wrong_answers": [w1, w2,
			// w3]}, with the wrong answers in field order.
			json.put("wrong_answers", new JSONArray().put(text(wrongAnswer1)).put(text(wrongAnswer2)).put(text(wrongAnswer3)));
			sendQuestion(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String text(EditText field) {
		return field.getText().toString().trim();
	}

	@Background
	void sendQuestion(String json) {
		try {
			api.createQuestion(json);
			sent();
		} catch (HttpClientErrorException e) {
			try {
				// Expects a body like {"error": "..."}. A body that is not JSON, or has no error
				// key, gets the generic message instead.
				showMessage(new JSONObject(e.getResponseBodyAsString()).getString("error"));
			} catch (JSONException js) {
				showMessage(getString(R.string.LOGIN_UNKNOWN_ERROR));
			}
		} catch (RestClientException e) {
			// Any other REST failure, such as no connection or a 5xx answer, is shown as a
			// connection problem.
			showMessage(getString(R.string.ROUTER_INTERNET_CONNECTION_ERROR));
		}
	}

	@UiThread
	void sent() {
		for (EditText field : new EditText[]{question, rightAnswer, wrongAnswer1, wrongAnswer2, wrongAnswer3}) {
			field.setText("");
		}
		showMessage(getString(R.string.QUESTION_SENT));
	}

	@UiThread
	void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
}
