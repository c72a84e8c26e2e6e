/*
 * Decides at launch whether sign-in is needed: a user already held by SessionManager skips
 * straight to MainActivity. Otherwise a form collects name, email and gender, and Login posts them
 * to the server's login call. The fields of the reply's user_data fill a UserObject, which is
 * stored in the session; its token also goes to TokenSession, and then the main screen replaces
 * this one. A spinner covers the request and is dismissed on both reply and error.
 */
package com.telrirex.vote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. A stored user goes straight to the main screen; otherwise a sign-in form sends
 * username, email and gender to the server's login call, and the user it returns, with its token,
 * is stored before the main screen opens.
 */
public class StartActivity extends AppCompatActivity {

    SessionManager SM;
    EditText username, email;
    RadioGroup gender;
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SM = new SessionManager(this);
        // The early return skips the layout, the networking setup and the spinner, so none of the
        // fields below are set on this path.
        if (SM.getUser() != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_start);
        AndroidNetworking.initialize(this);
        // Cancellable lets the user dismiss the spinner with back; the request keeps running and
        // its reply is still handled.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        username = findViewById(R.id.signin_username);
        email = findViewById(R.id.signin_email);
        gender = findViewById(R.id.signin_gender);

        Button signin = findViewById(R.id.signin_btn);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = username.getText().toString().trim();
                String mail = email.getText().toString().trim();
                int checked = gender.getCheckedRadioButtonId();
                // getCheckedRadioButtonId gives -1 when no gender is chosen; name and email are
                // only checked for being empty after trimming, not for their form.
                if (name.length() == 0 || mail.length() == 0 || checked == -1) {
                    Toast.makeText(StartActivity.this, "Fill in every field", Toast.LENGTH_SHORT).show();
                } else {
                    // Any checked button other than gender_female is sent as male.
                    Login(name, mail, checked == R.id.gender_female ? "female" : "male");
                }
            }
        });
    }

    public void Login(String name, String mail, String gender_value) {
        hud.show();
        // The request carries the Client-Service and Auth-Key headers from Constant, and its URL
        // is Constant.main followed by the call name, here login.
        AndroidNetworking.post(Constant.main + "login")
                .addHeaders("Client-Service", Constant.ClientService)
                .addHeaders("Auth-Key", Constant.AuthKey)
                .addBodyParameter("username", name)
                .addBodyParameter("email", mail)
                .addBodyParameter("gender", gender_value)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hud.dismiss();
                        try {
                            // A reply without a user_data object throws here, and the server's
                            // message field is shown instead. The fields inside are read with
                            // optString, so a missing one is stored as an empty string instead of
                            // causing a failure.
                            JSONObject user_data = response.getJSONObject("user_data");
                            UserObject UO = new UserObject();
                            UO.setUser_pk(user_data.optString("user_pk"));
                            UO.setUsername(user_data.optString("username"));
                            UO.setEmail(user_data.optString("email"));
                            UO.setGender(user_data.optString("gender"));
                            UO.setProfile_pic(user_data.optString("profile_pic"));
                            UO.setToken(user_data.optString("token"));
                            SM.setUser(UO);
                            // The token is kept in TokenSession as well as inside the stored user.
                            new TokenSession(StartActivity.this).setToken(UO.getToken());
                            openMain();
                        } catch (JSONException e) {
                            Toast.makeText(StartActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hud.dismiss();
                        // Every failure reported by the networking library gets the same fixed
                        // message; the error's details are not shown.
                        Toast.makeText(StartActivity.this, "Sign in failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen from the stack, so back from the main screen leaves the app
        // instead of returning to the form.
        finish();
    }
}
