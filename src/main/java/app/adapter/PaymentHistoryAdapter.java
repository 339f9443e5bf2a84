/*
 * Lists a user's payments, one card per Payment, with a summary sentence, the date, a coloured
 * status badge and an optional nested list of comments. onBindViewHolder formats the amount and
 * builds the summary from string resources and Payment fields. It then maps the status text to a
 * badge colour and label, and passes the non-blank comment texts to a CommentListAdapter on the
 * row's inner RecyclerView. Every branch sets the badge and the inner list's visibility, so a
 * recycled row never keeps another payment's state.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Payment;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryHolder> {

    Context context;
    List<Payment> payments;

    public PaymentHistoryAdapter(Context context, List<Payment> list) {
        this.context = context;
        this.payments = list;
    }


    @Override
    public int getItemCount() {
        return payments.size();
    }

    @Override
    public void onBindViewHolder(final PaymentHistoryHolder holder, final int position) {

        Payment payment = payments.get(position);
        // Only the currency suffix is read from preferences here.
        AppPrefs prefs=AppPrefs.getInstance(context);
        String amount =payment.amount;
        try {

             // Adds grouping separators when the amount is a whole number, e.g. "1500000" becomes
             // "1,500,000" in a comma-grouping locale. A value such as "12.5" fails to parse, and
             // the raw string is kept.
             amount=String.format("%,d",
                     BigInteger.valueOf(Long.parseLong(amount)));
        }catch (Exception e){}


        // The " \n " splits the summary onto two lines: the amount with its currency, then the
        // plan, ad title and date.
        String text=context.getString(R.string.payment_amount)+" "
                +amount+" "+prefs.getCurrency()+
                " \n "+context.getString(R.string.forr__)+" "+
                payment.planName+" "+context.getString(R.string.due_to_ad)+" "
                +payment.adTitle+" "+context.getString(R.string.in_date_of)+" "+payment.date;

        holder.text.setText(text);
        holder.date.setText(payment.date);

        // Matching ignores case, and any status other than the three listed falls to the generic
        // black badge.
        if(payment.status.equalsIgnoreCase("completed")){
            holder.statusCard.setCardBackgroundColor(Color.parseColor("#2BAE2C"));
            holder.status.setText(R.string.completed);
        }else if(payment.status.equalsIgnoreCase("pending")){
            holder.statusCard.setCardBackgroundColor(Color.DKGRAY);
            holder.status.setText(R.string.not_paid);
        }else if(payment.status.equalsIgnoreCase("processing")){
            holder.statusCard.setCardBackgroundColor(Color.parseColor("#3A74D2"));
            holder.status.setText(R.string.payed_and_processing);

        }else{
            holder.statusCard.setCardBackgroundColor(Color.BLACK);
            holder.status.setText(R.string.other_status);
        }

        // The list is made visible first and hidden again below if nothing usable is found, so
        // each of the three outcomes ends with an explicit visibility.
        if(payment.comments!=null){
            holder.comments.setVisibility(View.VISIBLE);
            if(payment.comments.length()>0){

                List<String> comments=new ArrayList<>();

                for(int i=0;i<payment.comments.length();i++){
                    // An entry that is not an object or has no comment_content is skipped
                    // silently, so one bad entry does not drop the rest. Whitespace-only texts are
                    // skipped too: entries with "  " and "ok " yield just "ok".
                    try {
                        JSONObject single=payment.comments.getJSONObject(i);
                        String comment=single.get("comment_content").toString();
                        if(comment.trim().length()>0){
                            comments.add(comment.trim());
                        }

                    }catch (Exception e){

                    }
                }

                if(comments.size()>0){
                    // A new layout manager and adapter are made on every bind, replacing whatever
                    // a recycled row held.
                    holder.comments.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
                    holder.comments.setAdapter(new CommentListAdapter(context,comments));
                }else{
                    holder.comments.setVisibility(View.GONE);
                }


            }else{
                holder.comments.setVisibility(View.GONE);
            }
        }else{
            holder.comments.setVisibility(View.GONE);
        }

    }

    @Override
    public PaymentHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowView = layoutInflater.inflate(R.layout.payment_history_row, parent, false);

        return new PaymentHistoryHolder(rowView);
    }

    public class PaymentHistoryHolder extends RecyclerView.ViewHolder {

        TextView text;
        TextView date;
        TextView status;
        CardView statusCard;
        RecyclerView comments;


        /**
         * Views are looked up once per inflated row; the inner comments list is filled later, in
         * onBindViewHolder.
         */
        public PaymentHistoryHolder(View view) {
            super(view);

            this.text = view.findViewById(R.id.textView);
            this.date = view.findViewById(R.id.ui_date_tv);
            this.status = view.findViewById(R.id.text_status);
            this.statusCard = view.findViewById(R.id.card_accept);

            this.comments=view.findViewById(R.id.comments);



        }

    }
}
