/*
 * Binds StatementItem title/value pairs into RecyclerView rows. onCreateViewHolder inflates
 * R.layout.statement_item, Holder caches its two TextViews, and onBindViewHolder fills them from
 * the item at that position. The list is held by reference, so getItemCount follows whatever the
 * caller's list holds.
 */
package app.ui.passbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.passbook.model.StatementItem;

import com.munnaaseelanny.pfbalancehindi.R;

import java.util.List;

/**
 * Lists title/value pairs, one row each.
 */
public class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.Holder> {
    public final Context context;
    public final List<StatementItem> items;

    public StatementAdapter(Context context, List<StatementItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the row's layout params, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.statement_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Both views are set on every bind because holders are reused across positions and would
        // otherwise keep old text.
        holder.title.setText(items.get(position).title);
        holder.value.setText(items.get(position).value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title, value;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            value = view.findViewById(R.id.value);
        }
    }
}
