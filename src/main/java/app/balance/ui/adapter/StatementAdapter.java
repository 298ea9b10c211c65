/*
 * Binds a list of StatementRow objects into a RecyclerView. onCreateViewHolder inflates
 * R.layout.statement_row, and Holder looks up its five TextViews once per inflated view.
 * onBindViewHolder then copies the row at the given position into those views. The list is kept by
 * reference, not copied, so getItemCount always reports the current size of the caller's list.
 */
package app.balance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.balance.ui.model.StatementRow;

import com.munnaaseelanny.pfbalancehindi.R;

import java.util.List;

/**
 * Lists passbook transactions, one row each with its date, description, reference, amount and
 * balance.
 */
public class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.Holder> {
    /**
     * Used only to get a LayoutInflater when a new row view is needed.
     */
    public final Context context;
    public final List<StatementRow> rows;

    public StatementAdapter(Context context, List<StatementRow> rows) {
        this.context = context;
        this.rows = rows;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row takes its layout params from the RecyclerView, and
        // attachToRoot is false because RecyclerView adds the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.statement_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // All five fields are set on every bind because holders are reused, and a skipped field
        // would keep the text of an earlier row.
        StatementRow row = rows.get(position);
        holder.date.setText(row.date);
        holder.description.setText(row.description);
        holder.reference.setText(row.reference);
        holder.amount.setText(row.amount);
        holder.balance.setText(row.balance);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated view, so binding never searches the view tree.
         */
        public final TextView date, description, reference, amount, balance;

        public Holder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            description = view.findViewById(R.id.description);
            reference = view.findViewById(R.id.reference);
            amount = view.findViewById(R.id.amount);
            balance = view.findViewById(R.id.balance);
        }
    }
}
