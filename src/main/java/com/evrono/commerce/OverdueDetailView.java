/*
 * Shows a scrollable dialog table: one header row of the columns' display names, then one row per
 * JSON object, with cell values looked up by each column's name.
 */
package com.evrono.commerce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.columInfo;

import java.util.List;

import org.json.JSONArray;

// Overdue detail dialog used by OrderEnterActivity
class OverdueDetailView {
	final OrderEnterActivity activity;
	/**
	 * Column definitions; their order sets both the header order and the cell order.
	 */
	final List columInfos;

	OverdueDetailView(
			OrderEnterActivity activity,
			List list) {
		this.activity = activity;
		columInfos = list;
	}

	public void getView(JSONArray jarr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Vade Aşım Detayı");

		ScrollView v_view = new ScrollView(activity);
		HorizontalScrollView h_view = new HorizontalScrollView(activity);
		TableLayout ll = new TableLayout(activity);

		TableRow row= new TableRow(activity);
		{
			int i,rowColor = Color.BLACK;
			TableRow.LayoutParams r1 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			row.setBackgroundColor(Color.LTGRAY);


			// Header cells come from dispName, while data cells below are looked up by name.
			for (i=0; i < columInfos.size(); i++)
			{
				TextView tvId = new TextView(activity);
				tvId.setText(((columInfo) columInfos.get(i)).dispName + " ");
				tvId.setTextColor(Color.WHITE);
				tvId.setLayoutParams(r1);
				row.addView(tvId);
			}
			ll.addView(row);

			try {
				for (int itm = 0; itm < jarr.length(); itm++) {
					row = new TableRow(activity);

					// Data rows alternate starting with DKGRAY, below the LTGRAY header.
					if (rowColor == Color.BLACK) {
						rowColor = Color.DKGRAY;
						row.setBackgroundColor(Color.DKGRAY);
					} else {
						rowColor = Color.BLACK;
						row.setBackgroundColor(Color.BLACK);
					}

					for (i=0; i < columInfos.size(); i++)
					{
						TextView tvId = new TextView(activity);
						// A key missing from a row shows as an empty cell instead of stopping the
						// table.
						tvId.setText(jarr.getJSONObject(itm).optString(((columInfo) columInfos.get(i)).name, "") + " ");
						tvId.setTextColor(Color.WHITE);
						tvId.setLayoutParams(r1);
						row.addView(tvId);
					}

					ll.addView(row);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Nesting the table in horizontal then vertical scrolling lets wide and long tables scroll
		// both ways.
		h_view.addView(ll);
		v_view.addView(h_view);

		builder.setView(v_view);
		// The empty listener still closes the dialog, because AlertDialog buttons dismiss it by
		// default.
		builder.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog AD = builder.create();
		AD.show();
	}
}
