/*
 * Builds the profile and settings screen. onCreateView first sets the locale and layout direction
 * from the default-language string, then inflates the layout and stores its views in fields.
 * onActivityCreated reads AppPrefs to fill texts, set which rows are visible and attach click
 * listeners. Most rows start another activity. The support, logout, city and language rows open a
 * Dialog built from a layout, and the city and language dialogs hand their rows to adapters
 * together with the dialog. showCityDialog and populateCustomLinks turn JSON arrays from prefs
 * into String[] rows for RecyclerView adapters.
 */
package app.blog.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityBlog;
import com.tik4.app.charsoogh.activity.ActivityFavorite;
import com.tik4.app.charsoogh.activity.ActivityPage;
import com.tik4.app.charsoogh.activity.LoginActivity;
import com.tik4.app.charsoogh.activity.MyAdsActivity;
import com.tik4.app.charsoogh.activity.PaymentHistoryActivity;
import com.tik4.app.charsoogh.activity.PlansActivity;
import com.tik4.app.charsoogh.activity.ProfileActivity;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CityAdapter;
import app.adapter.LanguageAdapter;
import app.adapter.CustomLinkAdapter;

/**
 * Keeps only view references as state. Every setting shown comes from AppPrefs, read either once
 * at setup or again when a row is tapped.
 */
public class ProfileSettingsFragment extends Fragment {

    /**
     * Each view field is assigned once in onCreateView from the inflated setting_profile layout.
     * onActivityCreated then uses the fields directly, so they must be set before it runs.
     */
    View myAdsView;
    TextView welcomeText;
    View supportView, rulesView, aboutUsView, cityView, logoutView, loginView, paymentHistoryView, blogView, profileView, favoriteView;
    TextView cityNameText, changeCityText, blogText;
    ImageView telegramIcon, whatsIcon, instaIcon, facebookIcon, youtubeIcon, linkedinIcon, twitterIcon, aparatIcon;
    LinearLayout globeLayout, membershipPlansLayout;
    RecyclerView customLinksRecycler;
    LinearLayout advertiseBox;
    ImageView advertiseImage;

    /**
     * Reads the custom-link JSON array from prefs and turns each object into a three-element row
     * of img, title and value, in that order. CustomLinkAdapter receives that list as it is.
     */
    private void populateCustomLinks() {
        AppPrefs prefs = new AppPrefs(getActivity());
        JSONArray customLinks = prefs.getCustomLinks();

        List<String[]> LINKS = new ArrayList<>();

        // An element that is not an object, or that lacks img, title or value, throws inside the
        // try and is skipped. The list can therefore be shorter than the array: an array of 3
        // whose second object has no title yields 2 rows.
        for (int i = 0; i < customLinks.length(); i++) {
            try {
                JSONObject link = customLinks.getJSONObject(i);
                String[] arr = new String[]{
                        link.get("img").toString(),
                        link.get("title").toString(),
                        link.get("value").toString()};
                LINKS.add(arr);
            } catch (Exception ignored) {
            }
        }


        // A new adapter and layout manager are set on every call. The only caller is
        // onActivityCreated, which runs after customLinksRecycler has been assigned.
        CustomLinkAdapter customLinkAdapter = new CustomLinkAdapter(getActivity(), LINKS);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        customLinksRecycler.setLayoutManager(layoutManager);
        customLinksRecycler.setAdapter(customLinkAdapter);

    }

    /**
     * Shows a searchable city picker. action is passed through to CityAdapter unchanged.
     */
    public void showCityDialog(JSONArray citiesArray, final boolean changeCity, String action) throws JSONException {

        // When changeCity is true, a row with id -1 and the all_of label goes first. For example,
        // two cities give three rows, with the -1 row at index 0 and the cities in array order
        // after it.
        List<String[]> CITY_LIST = new ArrayList<>();
        if (changeCity)
            CITY_LIST.add(new String[]{"-1", getString(R.string.all_of)});

        for (int j = 0; j < citiesArray.length(); j++) {
            // getJSONObject and get throw JSONException for an entry that is not an object or
            // lacks id or name. Unlike in populateCustomLinks, that error is not caught here, so
            // it leaves through the throws clause before any dialog is built.
            JSONObject obj = citiesArray.getJSONObject(j);
            String[] arr = {obj.get("id").toString(), obj.get("name").toString()};
            CITY_LIST.add(arr);
        }

        final Dialog citiesDialog = new Dialog(getActivity());
        citiesDialog.setContentView(R.layout.dialog_city);
        EditText editText = citiesDialog.findViewById(R.id.editText_dialog);
        RecyclerView recyclerCity = citiesDialog.findViewById(R.id.recyclerCity);

        // The watcher is attached before the adapter is set, so onTextChanged checks the adapter
        // for null first. It then casts the adapter to CityAdapter, the type set below.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (recyclerCity.getAdapter() != null) {
                    CityAdapter cityAdapter = (CityAdapter) recyclerCity.getAdapter();
                    // An empty query calls resetFilter to restore the full list; any other text is
                    // passed to filter unchanged.
                    if (s.toString().length() == 0) {
                        cityAdapter.resetFilter();
                    } else {
                        cityAdapter.filter(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The row list, the dialog and the action string all go to CityAdapter. What a tapped row
        // does is decided inside that adapter, not in this method.
        CityAdapter cityAdapter = new CityAdapter(getActivity(), CITY_LIST, citiesDialog, action);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerCity.setLayoutManager(layoutManager);
        recyclerCity.setAdapter(cityAdapter);

        // Replaces the dialog window's default background with a transparent one, so only the
        // inflated dialog_city layout is drawn. The support, logout and language dialogs below do
        // the same.
        citiesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        citiesDialog.show();
    }


    /**
     * The configuration is changed before inflate, so the views created during inflation resolve
     * strings and layout direction under that locale.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Configuration conf = getResources().getConfiguration();
        // A DEFULT_LANG value of en, in any letter case, selects English. Every other value
        // selects the fa locale for both the locale and the layout direction.
        if (getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
            conf.setLayoutDirection(Locale.ENGLISH);
            conf.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        } else {
            conf.setLayoutDirection(new Locale("fa"));
            conf.setLocale(new Locale("fa"));
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setting_profile, container, false);
        // Each lookup ties one field to one id in setting_profile. If an id were not in that
        // layout, its field would be null and the first use in onActivityCreated would throw.
        myAdsView = view.findViewById(R.id.myAds);
        welcomeText = view.findViewById(R.id.text_welcome);
        supportView = view.findViewById(R.id.support_ll);
        rulesView = view.findViewById(R.id.rules_ll);
        favoriteView = view.findViewById(R.id.favorite_ll);
        aboutUsView = view.findViewById(R.id.about_us_ll);
        cityView = view.findViewById(R.id.city_ll);
        cityNameText = view.findViewById(R.id.city_name);
        logoutView = view.findViewById(R.id.logout_ll);
        loginView = view.findViewById(R.id.loginLL);
        blogView = view.findViewById(R.id.blog_ll);
        blogText = view.findViewById(R.id.blog_text);
        profileView = view.findViewById(R.id.profile_ll);
        changeCityText = view.findViewById(R.id.change_city_btn_tv);
        paymentHistoryView = view.findViewById(R.id.payment_history_ll);
        telegramIcon = view.findViewById(R.id.telegram_iv);
        whatsIcon = view.findViewById(R.id.whats_iv);
        instaIcon = view.findViewById(R.id.insta_iv);
        facebookIcon = view.findViewById(R.id.facebook_iv);
        youtubeIcon = view.findViewById(R.id.youtube_iv);
        linkedinIcon = view.findViewById(R.id.linkedin_iv);
        twitterIcon = view.findViewById(R.id.twitter_iv);
        aparatIcon = view.findViewById(R.id.aparat_iv);
        globeLayout = view.findViewById(R.id.globeLL);
        membershipPlansLayout = view.findViewById(R.id.membership_plans_ll);
        customLinksRecycler = view.findViewById(R.id.recycler_custom_links);
        advertiseBox = view.findViewById(R.id.advertiseBoxLL);
        advertiseImage = view.findViewById(R.id.advIv);
        return view;
    }

    /**
     * Runs after onCreateView, so every view field is already set. The setup order matters only at
     * the end, where the payment-gateway check overrides the visibility chosen earlier.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at tap time through the AppPrefs singleton, not through the
                // local prefs instance created below. A logged-out user goes to LoginActivity
                // instead of MyAdsActivity.
                if (AppPrefs.getInstance(getActivity()).isLoggedIn())
                    startActivity(new Intent(getActivity(), MyAdsActivity.class));
                else
                    startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        // The listeners below capture prefs and read it when clicked, so values can change between
        // setup and tap.
        final AppPrefs prefs = new AppPrefs(getActivity());
        // Starts with the not-registered message and replaces it only when logged in. The
        // logged-in text is the phone number placed between two strings, with single spaces around
        // it.
        String welcomeMessage = getString(R.string.still_doesnt_register);
        if (prefs.isLoggedIn()) {
            welcomeMessage = getString(R.string.dear_user_with_number) + " " + prefs.getUserPhone() + " " + getString(R.string.logged_in_app_successfully);
        }
        welcomeText.setText(welcomeMessage);
        supportView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new Dialog is built on every tap, so the support text, theme color and custom
                // support data are read fresh each time.
                final Dialog dialog = new Dialog(getActivity());
                // After the layout is set, the support icon is tinted with MULTIPLY using the
                // theme color from prefs, with a # put in front. Color.parseColor throws
                // IllegalArgumentException if that string is not a valid color.
                dialog.setContentView(R.layout.dialog_support);
                ((ImageView) dialog.findViewById(R.id.support_iv)).setColorFilter(Color.parseColor("#" + prefs.getThemeColor()), PorterDuff.Mode.MULTIPLY);
                TextView desc = dialog.findViewById(R.id.desc_tv);
                CardView yesBtn = dialog.findViewById(R.id.yes);
                desc.setText(prefs.getSupportText());
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The custom card stays visible only when the custom support object has a title
                // that is neither JSON null nor of length zero; otherwise it is set to GONE.
                CardView customSupportCard = dialog.findViewById(R.id.card_custom);
                try {
                    // Any exception in this block, such as a missing target key or a theme color
                    // that cannot be parsed, is caught below and hides the card.
                    JSONObject customSupport = prefs.getCustomSupport();
                    if (customSupport.isNull("title") || customSupport.get("title").toString().length() == 0) {
                        customSupportCard.setVisibility(View.GONE);
                    } else {
                        // title and target are copied into final locals so that the click listener
                        // can use them.
                        final String title = customSupport.get("title").toString();
                        final String target = customSupport.get("target").toString();
                        customSupportCard.setCardBackgroundColor(Color.parseColor("#" + prefs.getThemeColor()));
                        ((TextView) dialog.findViewById(R.id.text_custom)).setText(title);
                        customSupportCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A target of length zero only closes the dialog and starts
                                // nothing.
                                if (target.length() > 0) {
                                    // A target that passes this check is dialed, anything else is opened as a link
                                    if (StringUtils.isNumeric(target)) {
                                        // StringUtils.isNumeric accepts only digit characters, so
                                        // 12345 is dialed while +12 345 goes to the link branch.
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in.
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse("tel:" + target));
                                        startActivity(callIntent);
                                    } else {
                                        try {
                                            // If no app can handle the link, the exception is
                                            // swallowed, the tap has no visible effect and the
                                            // dialog stays open.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                                            startActivity(intent);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // The card is hidden in the catch as well, so a card whose setup threw partway
                    // never stays on screen.
                    customSupportCard.setVisibility(View.GONE);
                }


                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        blogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent blogIntent = new Intent(getActivity(), ActivityBlog.class);
                startActivity(blogIntent);
            }
        });

        rulesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rules and about-us rows both open ActivityPage and differ only in the title
                // string and in the page id, which is read from prefs at tap time.
                Intent it = new Intent(getActivity(), ActivityPage.class);
                it.putExtra("title", getString(R.string.rules_and_regulation));
                it.putExtra("pageId", prefs.getRulesPageId());
                startActivity(it);
            }
        });
        aboutUsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), ActivityPage.class);
                it.putExtra("title", getString(R.string.about_us));
                it.putExtra("pageId", prefs.getAboutUsPageId());
                startActivity(it);
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always opens the login screen; this row is shown only when the user is logged
                // out, as set further below.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cities JSON is read again on each tap. A parse error, or a JSONException
                // thrown out of showCityDialog, is swallowed, and the tap then shows nothing.
                String strCities = prefs.getCitiesJson();
                try {
                    // true adds the -1 all row at the top, and select_city is the action string
                    // CityAdapter receives.
                    showCityDialog(new JSONArray(strCities), true, "select_city");
                } catch (Exception ignored) {
                }
            }
        });
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityFavorite.class));
            }
        });

        membershipPlansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PlansActivity.class));
            }
        });

        // The city name and its text color are set once at setup. The color is again the theme
        // color from prefs with a # put in front.
        cityNameText.setText(prefs.getSelectedCityName());

        cityNameText.setTextColor(Color.parseColor("#" + prefs.getThemeColor()));
        // Logged in: the plans row is shown only when the membership status is on, in any letter
        // case, and logout, profile and payment history are shown with login hidden. Logged out:
        // plans and profile are hidden and login is shown, while this branch leaves the logout and
        // payment history rows as the layout defines them.
        if (prefs.isLoggedIn()) {
            if (prefs.getMembershipPlansStatus().equalsIgnoreCase("on"))
                membershipPlansLayout.setVisibility(View.VISIBLE);
            else
                membershipPlansLayout.setVisibility(View.GONE);
            logoutView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            profileView.setVisibility(View.VISIBLE);
            paymentHistoryView.setVisibility(View.VISIBLE);
        } else {
            membershipPlansLayout.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            profileView.setVisibility(View.GONE);
        }
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        // The city label from prefs is followed by a space, a colon and a space; a label of City
        // gives "City : ".
        changeCityText.setText(prefs.getCityLabel() + " : ");

        paymentHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PaymentHistoryActivity.class));
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog is built on each tap, and only its yes button logs the
                // user out.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialg_log_out);

                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // prefs.logout runs first, then the splash screen starts and the hosting
                        // activity finishes, which removes it from the back stack.
                        prefs.logout();
                        Intent splashIntent = new Intent(getActivity(), SplashActivity.class);
                        // The dialog is dismissed before the activity finishes, so its window is
                        // not left attached to a finishing activity.
                        dialog.dismiss();
                        getActivity().startActivity(splashIntent);
                        getActivity().finish();
                    }
                });

                dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();
            }
        });

        // The blog row is shown only when the blog status is on, in any letter case, and then it
        // takes the blog title from prefs as its label.
        if (prefs.getBlogStatus().equalsIgnoreCase("on")) {
            blogView.setVisibility(View.VISIBLE);
            blogText.setText(prefs.getBlogTitle());
        } else
            blogView.setVisibility(View.GONE);

        // The language row appears only when the multi-language value is true, in any letter case.
        // Its click listener is attached only in that branch.
        if (!prefs.getMultiLanguage().equalsIgnoreCase("true")) {
            globeLayout.setVisibility(View.GONE);
        } else {
            globeLayout.setVisibility(View.VISIBLE);
            globeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts with an empty object, so a failure in getLanguages falls back to one
                    // fa entry with a native_name. If even that put fails, the language list is
                    // empty.
                    JSONObject languageObject = new JSONObject();
                    try {
                        languageObject = prefs.getLanguages();
                    } catch (Exception e) {
                        try {
                            languageObject.put("fa", new JSONObject().put("native_name", "فارسی"));
                        } catch (Exception ignored) {
                        }
                    }
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_language);

                    RecyclerView recyclerLang = dialog.findViewById(R.id.recyclerLang);

                    List<String[]> LANG_LIST = new ArrayList<>();
                    // Each key is used as a language code. An entry that is not an object or lacks
                    // native_name throws inside the try and drops only its own row; the loop
                    // continues with the next key.
                    Iterator<String> iter = languageObject.keys();
                    while (iter.hasNext()) {
                        try {
                            String languageCode = iter.next();
                            String[] arr = {languageCode, languageObject.getJSONObject(languageCode).get("native_name").toString()};
                            LANG_LIST.add(arr);
                        } catch (Exception ignored) {
                        }
                    }

                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                    recyclerLang.setLayoutManager(layoutManager);
                    // settings is the action string LanguageAdapter receives, passed together with
                    // the rows and the dialog.
                    recyclerLang.setAdapter(new LanguageAdapter(getActivity(), LANG_LIST, dialog, "settings"));

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.show();
                }
            });
        }


        // Every social icon below follows the same pattern. A non-empty URL in prefs gets a
        // listener that reads the URL again at tap time and opens it through a chooser titled with
        // the select string. An empty URL hides the icon. Exceptions from parsing or starting the
        // chooser are swallowed.
        if (prefs.getFacebook().length() > 0) {
            facebookIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getFacebook()));
                        // createChooser makes the system show its app picker instead of going
                        // straight to a default handler.
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            facebookIcon.setVisibility(View.GONE);
        }

        // Same pattern as above, for the linkedin link from prefs.
        if (prefs.getLinkedin().length() > 0) {
            linkedinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getLinkedin()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            linkedinIcon.setVisibility(View.GONE);
        }

        // Same pattern, for the youtube link from prefs.
        if (prefs.getYoutube().length() > 0) {
            youtubeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getYoutube()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            youtubeIcon.setVisibility(View.GONE);
        }

        // Same pattern, for the aparat link from prefs.
        if (prefs.getAparat().length() > 0) {
            aparatIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getAparat()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            aparatIcon.setVisibility(View.GONE);
        }

        // Same pattern, for the whatsapp link from prefs.
        if (prefs.getWhatsapp().length() > 0) {
            whatsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getWhatsapp()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            whatsIcon.setVisibility(View.GONE);
        }


        // Same pattern, for the twitter link from prefs.
        if (prefs.getTwitter().length() > 0) {
            twitterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getTwitter()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            twitterIcon.setVisibility(View.GONE);
        }

        // Same pattern, for the telegram link from prefs.
        if (prefs.getTelegram().length() > 0) {
            telegramIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getTelegram()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            telegramIcon.setVisibility(View.GONE);
        }

        // Same pattern, for the instagram link; this is the last icon set up.
        if (prefs.getInstagram().length() > 0) {
            instaIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(prefs.getInstagram()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            instaIcon.setVisibility(View.GONE);
        }

        // Reading img and link throws if either key is missing, and the catch below then hides the
        // whole advertise box.
        try {
            JSONObject advertise = prefs.getAdvertise();
            String img = advertise.get("img").toString();
            final String link = advertise.get("link").toString();
            // An img of length zero hides the box; any other value shows the box and loads that
            // image with Glide.
            if (img.length() > 0) {
                advertiseBox.setVisibility(View.VISIBLE);
                // Banner spans the screen width at a 3:1 ratio
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                RequestBuilder<Drawable> advertiseRequest = Glide.with(getActivity()).load(img);
                // Worked numbers: a width of 1080 gives 1080 x 360. A width of 1000 gives 1000 x
                // 333, because integer division truncates.
                advertiseRequest.apply(new RequestOptions().override(screenWidth, screenWidth / 3));
                advertiseRequest.into(advertiseImage);
                // Links of 7 characters or fewer get no click listener, so the image is not
                // tappable. For example, a link of 8 characters gets a listener and one of 7 does
                // not.
                if (link.length() > 7) {
                    advertiseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // A link that does not start with http is limited to one fixed package
                            // through setPackage, so only an activity in that package can receive
                            // it. Links starting with http are left open to any app.
                            if (!link.startsWith("http"))
                                intent.setPackage("com.okmelk.app.android");
                            intent.setData(Uri.parse(link));
                            // A link that no app on the device opens does nothing.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                    });
                }
            } else {
                advertiseBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            advertiseBox.setVisibility(View.GONE);
        }

        // Errors from building the custom links are swallowed here, so they cannot stop the
        // payment-gateway check below.
        try {
            populateCustomLinks();
        } catch (Exception ignored) {
        }

        // Payment history is hidden when the gateway is none, in any letter case. This check runs
        // last, so it overrides the logged-in branch above, which had shown that row.
        if (prefs.getPaymentGateway().equalsIgnoreCase("none"))
            paymentHistoryView.setVisibility(View.GONE);
    }
}
