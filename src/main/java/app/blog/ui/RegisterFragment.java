/*
 * Collects a phone number, email and password, checks them locally, and registers the user with
 * one POST to the API. A button click runs validateInput and, only when it passes, register. The
 * server answer either shows its own message or stores the new user's phone, id and email and
 * moves on to MainActivity. The host must be a LoginActivity, which supplies the loading overlay
 * and is finished on success.
 */
package app.blog.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityPage;
import com.tik4.app.charsoogh.activity.LoginActivity;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    EditText phoneEdit, emailEdit, passwordEdit;
    TextView rulesText;
    CardView registerButton;
    /**
     * Set in onActivityCreated by casting the host; a host of another type throws there.
     */
    LoginActivity activity;

    /**
     * Shows the host's loading overlay and sends the three fields under the registerWithEmail
     * action; both the success and error paths hide the overlay again.
     */
    private void register() {
        activity.showLoading();
        StringRequest request = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        activity.hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a "false" state, compared without case, is a failure, shown
                            // with the server's msg; any other state counts as success.
                            if (jsonObject.get("state").toString().equalsIgnoreCase("false")) {
                                showMessage(jsonObject.get("msg").toString());
                            }else {
                                showMessage(getString(R.string.registered_successfully));
                                AppPrefs prefs = AppPrefs.getInstance(getActivity());
                                prefs.setUserPhone(phoneEdit.getText().toString());
                                // A success answer without userId throws here and falls to the
                                // catch, which shows the connection-problem message; the phone
                                // stored just before stays stored.
                                prefs.setUserId(jsonObject.get("userId").toString());
                                prefs.setEmail(emailEdit.getText().toString());
                                // The login activity is finished after MainActivity starts, so
                                // back does not return to this form.
                                startActivity(new Intent(getActivity(), MainActivity.class));
                                activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(getString(R.string.connection_problem));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage(getString(R.string.connection_problem));
                activity.hideLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "registerWithEmail");
                params.put("email",emailEdit.getText().toString());
                params.put("phone",phoneEdit.getText().toString());
                params.put("password",passwordEdit.getText().toString());
                return params;
            }

        };
        request.setShouldCache(false);
        // With a maximum retry count below zero, Volley makes no retry after a failed attempt, so
        // the registration is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Hides the soft keyboard before showing a short toast. Without a focused view a new View is
     * used in its place, and any failure while hiding is ignored so the toast still shows.
     */
    private void showMessage(String msg) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = getActivity().getCurrentFocus();
            if (view == null) {
                view = new View(getActivity());
            }
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){

        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty input fails before the pattern match, which must cover the whole string.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Checks run in order and only the first failure is shown. The phone must start with 0 and
     * have at least 10 characters, so 0123456789 passes and 123456789 fails. Next the email must
     * match the pattern, then the password needs at least 6 characters.
     */
    private boolean validateInput(){
        if (phoneEdit.getText().toString().startsWith("0") && phoneEdit.getText().toString().length() > 9) {
            if (isValidEmail(emailEdit.getText().toString())) {
                if (passwordEdit.getText().toString().length() > 5) {
                    return true;
                } else {
                    showMessage(getString(R.string.password_should_be_at_least_6));
                    return false;
                }
            } else {
                showMessage(getString(R.string.wrong_email));
                return false;
            }
        }else {
            showMessage(getString(R.string.wrong_number_notice));
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LoginActivity)getActivity();
        // The stored primary color is hex without #, which is added here; an invalid value makes
        // parseColor throw.
        registerButton.setCardBackgroundColor(Color.parseColor("#" + AppPrefs.getInstance(getActivity()).getPrimaryColor()));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()){
                    register();
                }
            }
        });

        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules page with the localized title and the page id stored in
                // preferences.
                Intent i = new Intent(getActivity(), ActivityPage.class);
                i.putExtra("title", getString(R.string.rules_and_regulation));
                i.putExtra("pageId",new AppPrefs(getActivity()).getRulesPageId());
                startActivity(i);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();
        // A default language other than "en" switches the resources to the fa locale and its
        // layout direction before the layout is inflated.
        if (!getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));
        } else {
            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
        }
        getResources().updateConfiguration(config, dm);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.register_frag,container,false);
        phoneEdit = v.findViewById(R.id.phone_et);
        rulesText = v.findViewById(R.id.rules_tv);
        emailEdit = v.findViewById(R.id.email_et);
        passwordEdit = v.findViewById(R.id.pass_et);
        registerButton = v.findViewById(R.id.sendRegisterToServer);
        return v;
    }

}
