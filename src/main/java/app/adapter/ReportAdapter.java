/*
 * Lists report reasons inside a dialog; tapping one closes the dialog and passes that reason's
 * text to ActivitySingleAdvertise.submitReport.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivitySingleAdvertise;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {


    List<String> reasons;
    Context context;
    Dialog dialog;

    /**
     * context must be an ActivitySingleAdvertise; with any other host, a tap throws
     * ClassCastException.
     */
    public ReportAdapter(Dialog dialog,Context context,List<String> reasons){

        this.context = context;
        this.dialog = dialog;
        this.reasons = reasons;
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        public ReportViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.title_tv);
        }
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, final int position) {

        holder.titleView.setText(reasons.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Dismisses first, so the dialog is closed even if submitReport throws.
            dialog.dismiss();
                ((ActivitySingleAdvertise)context).submitReport(reasons.get(position));
            }
        });
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.single_report_item,parent,false));
    }
}
