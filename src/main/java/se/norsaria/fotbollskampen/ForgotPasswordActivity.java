/*
 * Lets a user ask for a password reset by entering a user name or email. The Send button stays
 * dimmed and unclickable until the field holds more than four characters, and this is checked
 * again on each text change. A click runs send on a background thread, which hides the keyboard
 * and posts the name to the game API. success and failed show toasts on the UI thread, and failed
 * picks its message from a status code.
 */
package se.norsaria.fotbollskampen;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends BaseABActivity {

    @ViewById(R.id.UserNameOrMail)
    EditText userOrMail;

    @ViewById(R.id.Send)
    Button send;
    @ViewById
    ImageView cmore;

    ORMLiteHelper helper;

    @AfterViews
    public void afterViews() {
        checkIfReady();
        enableHomeAsUp();
        if (!BuildConfig.FLAVOR.equals("Fotbollskampen"))
            cmore.setVisibility(View.GONE);
        userOrMail.addTextChangedListener(textWatcher);

    }

    @Click(R.id.Send)
    @Background
    public void send() {
        // Text shorter than three characters is rejected with status 0 and no API call.
        if (userOrMail.getText().length() < 3)
            failed(0);
        else {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(userOrMail.getWindowToken(), 0);
            resetPassword(userOrMail.getText().toString());
        }
    }

    public void resetPassword(String name) {
        try {
            JSONObject json = new JSONObject();
            json.put("username_or_email", name);
            ResponseEntity<String> response = api.resetPassword(json.toString());
            Log.d("", "response" + response.getStatusCode().toString());
            // Only a 202 reply shows the success toast; any other status that throws no exception
            // shows nothing.
            if (response.getStatusCode().toString().equals("202"))
                success();

        } catch (HttpClientErrorException e) {
            // A 4xx reply from the server is reported as an unknown user.
            failed(2);
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSON error is only logged; the user sees no message.
            e.printStackTrace();
        } catch (ResourceAccessException e) {
            // ResourceAccessException means the server could not be reached, so a connection error
            // is shown.
            failed(1);
            e.printStackTrace();
        } catch (HttpServerErrorException e) {
            e.printStackTrace();
            // A 5xx reply shows the generic error.
            failed(3);
        }
    }

    @UiThread
    public void success() {
        Toast toast = Toast.makeText(this, getString(R.string.FORGOT_PASSWORD_SUCCESS_MESSAGE), Toast.LENGTH_LONG);
        toast.show();
    }

    @UiThread
    public void failed(int status) {
        // Codes: 0 is input too short, 1 no connection, 2 user not found, 3 server error. Any
        // other value leaves the message empty.
        String message = "";
        switch (status) {
            case 0:
                message = getString(R.string.LOGIN_WRONG_USERNAME_PASSWORD_ERROR);
                break;
            case 1:
                message = getString(R.string.ROUTER_INTERNET_CONNECTION_ERROR);
                break;
            case 2:
                message = getString(R.string.FORGOT_PASSWORD_ERROR_USER_NOT_FOUND);
                break;
            case 3:
                message = getString(R.string.LOGIN_UNKNOWN_ERROR);
                break;
        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Sees the text before the change; the onTextChanged call below sees it after.
            checkIfReady();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkIfReady();
        }
    };

    public void checkIfReady() {
        // E.g. five characters make the button clickable at full opacity; four leave it
        // unclickable at 0.7 alpha.
        if (userOrMail.getText().toString().length() > 4) {
            send.setClickable(true);
            send.setAlpha(1f);
        } else {
            send.setClickable(false);
            send.setAlpha(0.7f);
        }
    }


}
