package se.norsaria.fotbollskampen;

import android.widget.EditText;
import android.widget.Toast;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

import se.norsaria.fotbollskampen.helpers.TrackingHelper;

/**
 * Creates an account from a user name, e-mail and password, then signs in as LoginActivity does.
 */
@EActivity(R.layout.activity_new_account)
public class NewAccountActivity extends LoginActivity {

    @ViewById
    EditText email;

    /**
     * Runs in the background, as LoginActivity's does.
     */
    @Override
    public void initAuth() {
        String user = username.getText().toString().trim();
        try {
            JSONObject json = new JSONObject();
            json.put("username", user);
            json.put("email", email.getText().toString().trim());
            json.put("password", password.getText().toString().trim());
            ResponseEntity<String> response = api.createAccount(json.toString());
            FKApplication.TOKEN = "token " + new JSONObject(response.getBody()).getString("token");
            if (BuildConfig.FLAVOR.equals("Trivia40")) {
                TrackingHelper.trackRegisterAccount(user);
            }
            getAccountDetails();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_ACCEPTABLE) {
                showGoToPlay();
                return;
            }
            try {
                refused(new JSONObject(e.getResponseBodyAsString()).getString("error"));
            } catch (JSONException js) {
                failed(2);
            }
        } catch (ResourceAccessException e) {
            failed(1);
        } catch (HttpServerErrorException | JSONException e) {
            failed(2);
        }
    }

    @UiThread
    void refused(String message) {
        removeSpinner();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
