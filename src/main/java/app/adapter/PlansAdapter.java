/*
 * Shows purchasable plans as cards and drives the purchase flow when a card is tapped.
 * onBindViewHolder fills each card from a Plan and the saved preferences. A tap either hands the
 * plan to the hosting activity's purchasePlan or submitFreePlan, when the configured store app is
 * installed, or opens a confirmation dialog. In that dialog, applyCoupon asks the server to check
 * a coupon and only recomputes the displayed price. The confirm button calls submitPlanOrder,
 * which posts the plan index, coupon and user id, then either reports the plan active or opens the
 * returned payment page in a browser. Several paths cast the context to PlansActivity, so the
 * adapter must be created with one.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Plan;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.PlansActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.PlanHolder> {

    Context context;
    List<Plan> plans;

    public PlansAdapter(Context context, List<Plan> list) {
        this.context = context;
        this.plans = list;
    }


    /**
     * Looks the package up with no flags. NameNotFoundException is the only not-installed signal;
     * any other exception still propagates.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * The progress bar is shown at once and hidden in both the response and error listeners, so
     * every outcome clears it. The dialog is dismissed only on success, so it stays open for
     * another try after a failure message.
     */
    private void submitPlanOrder(final String planIndex,final String coupon,
                                 final ProgressBar progressBar,final Dialog dialog){

        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST,
                General.getInstance().getBaseUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                progressBar.setVisibility(View.GONE);
                try {

                    JSONObject obj = new JSONObject(response);

                    // Any status other than a case-insensitive "true" counts as a refusal, and its
                    // msg is shown. A missing key or an unparsable body lands in the catch below
                    // and shows the generic connection error.
                    if (obj.get("status").toString().equalsIgnoreCase("true")) {

                        String url=obj.get("url").toString();

                        // the plan is active right away; any other url is a payment page
                        if(url.contains("my-account")){
                            // After the fixed success toast, the activity reloads its plan list
                            // and user info before the dialog closes.
                            Toast.makeText(context,"پلن شما با موفقیت فعال شد ",Toast.LENGTH_SHORT).show();
                            ((PlansActivity)context).refreshPlans();
                            ((PlansActivity)context).refreshUserInfo();
                            dialog.dismiss();

                        }else{
                            // The selector intent asks the system for a browser app to open the
                            // payment url, rather than resolving the url to whatever app claims
                            // it.
                            Intent intent = Intent.makeMainSelectorActivity(
                                    Intent.ACTION_MAIN,
                                    Intent.CATEGORY_APP_BROWSER);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                            dialog.dismiss();
                        }

                    } else {

                        String msg = obj.get("msg").toString();
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    Toast.makeText(context, R.string.error_connection,
                            Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, R.string.error_connection,
                        Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The params are built when the request body is written, so the user id is read
                // from preferences at send time. The coupon arrives already encoded by the caller,
                // or empty.
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "setPlanOrder");
                params.put("planIndex", planIndex);
                params.put("coupon", coupon);
                AppPrefs prefs = new AppPrefs(context);
                params.put("userId",prefs.getUserId());

                return params;
            }

        };

        // Caching is turned off, so no stored response is reused for this order.
        request.setShouldCache(false);

        // With a negative maximum retry count Volley makes no retry, so a timed-out send reaches
        // the error listener without being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));


        General.getInstance().addToRequestQueue(request);
    }


    /**
     * Builds and shows the confirmation dialog for one plan. planPrice stays the raw string so
     * applyCoupon can parse it again later; only the displayed copy is grouped.
     */
    private void showPlanDialog(final String planIndex,String planName,final String planPrice,
                                String days){

        final Dialog d = new Dialog(context);

        d.setContentView(R.layout.dialog_submit_plan);

        TextView tvDesc = d.findViewById(R.id.desc_tv);
        final EditText etCoupon = d.findViewById(R.id.coupon_et);
        final ProgressBar progressBar=d.findViewById(R.id.progress_bar);
        final TextView tvFinalPrice=d.findViewById(R.id.final_price);

        CardView applyCard=d.findViewById(R.id.card_apply);
        applyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Only non-empty input triggers the coupon check, and the soft keyboard is hidden
                // once it is sent.
                if(etCoupon.getText().toString().length()>0){

                    applyCoupon(etCoupon.getText().toString(),progressBar,etCoupon,planPrice,d);
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });


        // Falls back to the raw price when it is not a whole int. For example, "49000" becomes
        // "49,000" in a comma-grouping locale, while "49.5" stays as given.
        String finalPrice=planPrice;
        try {

            finalPrice = String.format("%,d",
                    Integer.parseInt(planPrice));
        }catch (Exception e){}


        // The resource text has three placeholders: xxx becomes the plan name, yyy the day count
        // with its unit label, and www the grouped price with the currency.
        tvDesc.setText(context.getString(R.string.buy_plan_confirm)
                .replace("xxx",planName).replace("yyy",
                        days+" "+context.getString(R.string.days))
        .replace("www",finalPrice+" "+  new AppPrefs(context).getCurrency()));


        // This is the undiscounted price; applyCoupon overwrites this view if a coupon is
        // accepted.
        tvFinalPrice.setText(finalPrice+" "+  new AppPrefs(context).getCurrency());
        d.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String coupon="";
                // Emptiness is tested on the trimmed text, but the untrimmed text is what gets
                // encoded, and a blank field sends an empty coupon. The order carries the coupon
                // string, not the figure shown in the dialog.
                if(etCoupon.getText().toString().trim().length()>0){
                    String c=etCoupon.getText().toString();

                    coupon= General.getInstance().encode(c);
                }
                submitPlanOrder(planIndex,coupon,progressBar,d);

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        d.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();

    }

    /**
     * Asks the server whether the coupon is valid and, if so, rewrites only the dialog's
     * final-price view; nothing here stores the discount. The progress bar and retry handling
     * follow the same pattern as submitPlanOrder.
     */
    private void applyCoupon(final String coupon,final ProgressBar progressBar,
                             final EditText etCoupon,final String planPrice,final Dialog dialog){

        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST,
                General.getInstance().getBaseUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressBar.setVisibility(View.GONE);
                try {

                    JSONObject obj = new JSONObject(response);

                    if (obj.get("status").toString().equalsIgnoreCase("true")) {

                        final TextView tvFinalPrice = dialog.findViewById(R.id.final_price);

                        String discount_type= obj.get("discount_type").toString();
                        String discount= obj.get("amount").toString();

                        // Any discount_type other than "percent" is treated as a fixed amount
                        // subtracted from the price.
                        if (!discount_type.equalsIgnoreCase("percent")) {

                            // fixed discount, never below zero
                            double discountedPrice = Double.parseDouble(planPrice) -
                                    Double.parseDouble(discount);

                            // If either number above fails to parse, the exception escapes to the
                            // outer catch and shows the connection error. For a price of 50000, a
                            // discount of 15000 shows "35,000", while 60000 gives a negative
                            // result and shows "0".
                            try {
                                if (discountedPrice <= 0) {
                                    tvFinalPrice.setText("0" + " " + new AppPrefs(context).getCurrency());
                                } else {

                                    String price = String.format("%,d", (int) discountedPrice);
                                    tvFinalPrice.setText(price + " " + new AppPrefs(context).getCurrency());

                                }

                            } catch (Exception e) {

                                // The int cast drops any fraction, e.g. 34999.9 shows as 34999.
                                tvFinalPrice.setText((int) discountedPrice + " " + new AppPrefs(context).getCurrency());
                            }

                        } else {

                            try {

                                if(!discount.equalsIgnoreCase("")) {

                                    // The amount is a percentage off. With 20 and a price of
                                    // 50000: percent is 80, and 80 / 100 * 50000 = 40000, shown as
                                    // "40,000". An empty amount leaves the price unchanged, and an
                                    // unparsable one is swallowed by the catch below.
                                    double percent = 100 - Double.parseDouble(discount);
                                    double price = (percent / 100) * Double.parseDouble(planPrice);

                                    try {
                                        String price2 = String.format("%,d", (int) price);
                                        tvFinalPrice.setText(price2 + " " + new AppPrefs(context).getCurrency());

                                    } catch (Exception e) {

                                        tvFinalPrice.setText((int) price + " " + new AppPrefs(context).getCurrency());
                                    }
                                }

                            } catch (Exception e) {

                            }

                        }

                        try {
                            // The coupon row is hidden once a coupon is accepted, while the
                            // accepted text stays in etCoupon, which the confirm button reads.
                            dialog.findViewById(R.id.coupon_ll).setVisibility(View.GONE);
                        }catch (Exception e){
                            Toast.makeText(context, R.string.error_connection,
                                    Toast.LENGTH_SHORT).show();
                        }



                    } else {

                        String msg = obj.get("msg").toString();
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // Clearing the rejected code means a later confirm sends an empty coupon.
                        etCoupon.setText("");

                    }

                } catch (Exception e) {
                    Toast.makeText(context, R.string.error_connection,
                            Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, R.string.error_connection,
                        Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "checkCoupon");
                // Unlike submitPlanOrder, the coupon is sent as typed, without encoding, and no
                // user id is included.
                params.put("coupon", coupon);


                return params;
            }

        };

        // As in submitPlanOrder, no retry is made and no cached response is used.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        request.setShouldCache(false);

        General.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onBindViewHolder(final PlanHolder holder, final int position) {

        // Preferences supply the currency suffix, theme colour, profile status and store name used
        // below.
        final AppPrefs prefs=new AppPrefs(context);

        final Plan plan = plans.get(position);
        holder.planName.setText(plan.getName());

        // An empty count or a limit of "0" both show unlimited. The test reads advLimit directly,
        // while the number shown otherwise comes from getAdvCount.
        if (plan.getAdvCount().equalsIgnoreCase("")
                || plan.advLimit.equalsIgnoreCase("0")) {
            holder.advAmount.setText(R.string.unlimited);

        } else {
            holder.advAmount.setText(plan.getAdvCount() + " " + context.getString(R.string.ad));
        }

        holder.days.setText(plan.getDays() + " " + context.getString(R.string.days));
        String plainText = plan.getDescription();

        holder.description.setText(plainText);

        try {

            // A plan counts as paid only when regularPrice is non-empty, not "false" and a
            // positive integer. The card then shows getPrice() grouped, e.g. "120000" as
            // "120,000"; otherwise it says free.
            if (plan.regularPrice.length() > 0 &&
                    !plan.regularPrice.equalsIgnoreCase("false") &&
                    Integer.parseInt(plan.regularPrice)>0) {

                int priceValue = Integer.parseInt(plan.getPrice());
                String price = String.format("%,d",
                        priceValue);


                holder.price.setText(price + " " + prefs.getCurrency());
            } else {
                holder.price.setText(R.string.free);
            }

        } catch (Exception ex) {
            // Reached when either string is not an int, e.g. "99.5"; the raw price is shown with
            // the currency.
            holder.price.setText(plan.getPrice() + " " + prefs.getCurrency());
        }





        // The saved theme colour has no leading hash, so one is prepended before parsing.
        holder.headerCard.setCardBackgroundColor(Color.parseColor("#" + prefs.getThemeColor()));
        holder.buyCard.setCardBackgroundColor(Color.parseColor("#" + prefs.getThemeColor()));

        // Order matters: when ads cannot be added, the count text set above is replaced with "-".
        if (plan.getCanAddAdv().equalsIgnoreCase("yes")) {
            holder.addAdvIcon.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));
            holder.addAdvIcon.setImageResource(R.drawable.tik_ic);
        } else {
            holder.addAdvIcon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            holder.addAdvIcon.setImageResource(R.drawable.ic_remove_cross);

            holder.advAmount.setText("-");
        }

        if (plan.getShowContact().equalsIgnoreCase("yes")) {

            holder.contactIcon.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));

            holder.contactIcon.setImageResource(R.drawable.tik_ic);

        } else {
            holder.contactIcon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            holder.contactIcon.setImageResource(R.drawable.ic_remove_cross);

        }


        // A profile status of "no" hides the whole profile row, whatever the plan's own profile
        // flag says.
        if(prefs.getProfileStatus().equalsIgnoreCase("no")){
            holder.profileLayout.setVisibility(View.GONE);
        }else{
            holder.profileLayout.setVisibility(View.VISIBLE);
            if (plan.getHasProfile().equalsIgnoreCase("yes")) {

                holder.profileIcon.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));

                holder.profileIcon.setImageResource(R.drawable.tik_ic);

            } else {
                holder.profileIcon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                holder.profileIcon.setImageResource(R.drawable.ic_remove_cross);

            }
        }

        // The listener is replaced on each bind and captures this row's plan and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // builds for the Bazaar store buy through it when the store app is installed
                if(prefs.getStoreName().equalsIgnoreCase("bazaar")
                        && isPackageInstalled("com.farsitel.bazaar", context.getPackageManager())){

                    // Uses the same paid test as the price display. Paid plans go to the
                    // activity's purchasePlan only when its login flag is set; free ones go
                    // straight to submitFreePlan with no dialog.
                    if(plan.regularPrice.length() > 0 &&
                            !plan.regularPrice.equalsIgnoreCase("false") &&
                            Integer.parseInt(plan.regularPrice)>0){
                        if(((PlansActivity)context).bazaarLoggedIn){
                            ((PlansActivity)context).purchasePlan(position);
                        }else{

                            Toast.makeText(context,context.getString(R.string.please_register_to_bazar),Toast.LENGTH_SHORT).show();
                            // If the store's login link cannot be opened, e.g. no activity handles
                            // it, the exception is ignored and only the toast remains.
                            try {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("bazaar://login"));
                                intent.setPackage("com.farsitel.bazaar");
                                context.startActivity(intent);

                            }catch (Exception e){

                            }

                        }

                    }else{
                        ((PlansActivity)context).submitFreePlan(plan.getPlanIndex());
                    }


                }else{

                    // Without the matching store app, every plan, paid or free, goes through the
                    // confirmation dialog and the server order.
                    showPlanDialog(plan.getPlanIndex(),plan.getName(),plan.getPrice(),plan.getDays());
                }


            }
        });

    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowView = layoutInflater.inflate(R.layout.plan_recycler_item, parent, false);

        return new PlanHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class PlanHolder extends RecyclerView.ViewHolder {

        public TextView planName;
        public TextView days;
        public TextView advAmount;
        public TextView description;
        public ImageView contactIcon;
        public ImageView addAdvIcon;
        public ImageView profileIcon;

        public TextView price;
        public CardView headerCard;
        public CardView buyCard;
        public LinearLayout profileLayout;

        /**
         * Views are looked up once per inflated card, so binding does no view searches.
         */
        public PlanHolder(View view) {
            super(view);

            this.planName = view.findViewById(R.id.plan_name_tv);
            this.days = view.findViewById(R.id.days_tv);
            this.advAmount = view.findViewById(R.id.adv_amount_tv);
            this.contactIcon = view.findViewById(R.id.sign_contact_iv);
            this.description = view.findViewById(R.id.desc_tv);
            this.addAdvIcon = view.findViewById(R.id.sign_add_adv_iv);
            this.price = view.findViewById(R.id.price_tv);
            this.headerCard = view.findViewById(R.id.header_card);
            this.buyCard = view.findViewById(R.id.card_buy);
            this.profileIcon=view.findViewById(R.id.sign_has_profile);
            this.profileLayout=view.findViewById(R.id.has_profile_ll);


        }

    }
}
