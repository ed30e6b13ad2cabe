/*
 * Feeds a ListView from the caller's list of RecordDetails, one row per recording showing its
 * title, duration and date. getView inflates R.layout.list_row only when no recycled row is handed
 * in. It then rebinds all three text fields every time, so a reused row never keeps an earlier
 * recording's text. Item ids are just positions, so after a removal the same id names a different
 * recording.
 */
package com.galvivel.beautifulvoicerecorder.HelperClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.beautifulvoicerecorder.R;

import java.util.ArrayList;

public class CustomListViewAdapter extends BaseAdapter {

	// The caller's own list, so its in-place edits show after notifyDataSetChanged.
	private ArrayList<RecordDetails> records;
	private LayoutInflater inflater;

	public CustomListViewAdapter(ArrayList<RecordDetails> records, Context context) {
		this.records = records;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent supplies layout params, while false leaves attaching the row to the
			// ListView.
			convertView = inflater.inflate(R.layout.list_row, parent, false);
		}
		RecordDetails record = records.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(record.getTitle());
		((TextView) convertView.findViewById(R.id.rowDuration)).setText(record.getDuration());
		((TextView) convertView.findViewById(R.id.date)).setText(record.getDate());
		return convertView;
	}
}
