/*
 * Shows a claim statement as a vertical list. It reads a flat string list from the "statement"
 * extra, pairs consecutive entries into title/value items and hands them to StatementAdapter, and
 * it shows the "memid" extra in the plate text view. The list is kept in a static field, so it
 * outlives this activity instance.
 */
package com.valroria.pfhindiapp.claimstatus;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.passbook.model.StatementItem;
import app.ui.passbook.adapter.StatementAdapter;

import com.munnaaseelanny.pfbalancehindi.R;

import java.util.ArrayList;

public class ClaimDetailActivity extends AppCompatActivity {
	public static ArrayList<String> statementList;
	public RecyclerView detailRecyclerView;
	public String memberId=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passbook);
		// If the extra is missing, statementList is null and the toArray call below throws.
		statementList = (ArrayList) getIntent().getSerializableExtra("statement");
		memberId=getIntent().getStringExtra("memid");
		TextView t=(TextView) findViewById(R.id.plate);
		t.setText(memberId);
		// Entries must alternate title and value with an even count. For example,
		// ["Status","Settled","Amount","500"] yields two items, and with an odd count the final
		// statement[i+1] read throws.
		String[] statement=statementList.toArray(new String[0]);
		detailRecyclerView=(RecyclerView) findViewById(R.id.detail_recyclerview);
		detailRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		ArrayList<StatementItem> items=new ArrayList<StatementItem>();
		// entries come in pairs
		for(int i=0;i<statement.length;i+=2)
		{
			StatementItem item=new StatementItem();
			item.title=statement[i];
			item.value=statement[i+1];
			items.add(item);
		}
		StatementAdapter adapter=new StatementAdapter(this,items);
        detailRecyclerView.setAdapter(adapter);
	}
}
