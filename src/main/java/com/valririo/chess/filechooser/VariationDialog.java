/*
 * Shows a small dialog that lists a given number of variations by letter and reports the picked
 * one. The constructor inflates the list, fills it with one row per variation and sizes the
 * window. A row click dismisses the dialog and passes the zero-based position to the listener.
 */
package com.valririo.chess.filechooser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valririo.chess.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VariationDialog extends Dialog implements AdapterView.OnItemClickListener {

	public static interface VariationListener {
		public void onVariationSelected(int variationNo);
	}

	private int variationCount;
	private VariationListener listener;

	private View contentView;
	private ListView variationList;

	public VariationDialog(Context context, int variationCount, VariationListener listener) {
		super(context, R.style.blue);

		this.variationCount = variationCount;
		this.listener = listener;
		final ViewStub stub = new ViewStub(getContext(), R.layout.variation_list);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(stub);

		contentView = stub.inflate();
		variationList = (ListView) contentView.findViewById(R.id.variation_list);
		variationList.setOnItemClickListener(this);

		populateVariations();

		final Window window = getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		final Display display = window.getWindowManager().getDefaultDisplay();
		final Point point = new Point();
		display.getSize(point);
		final int width = point.x;
		// The width is 60% of the display width, e.g. 1080 pixels gives 648, and the height wraps
		// the rows.
		lp.width =  (int)(width * 0.60);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
	}

	private void populateVariations() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The letter advances by one per row, so three variations read as the localized variation
		// word followed by A, B and C. Only the first row gets the main marker.
		char varNo = 'A';
		String variation = getContext().getResources().getString(R.string.variation);
		for (int i = 0; i < variationCount; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String name = variation + " " + varNo;
			if (i == 0) {
				name += " ("+getContext().getResources().getString(R.string.variation_main)+")";
			}
			map.put("name", name);
			varNo++;
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.variation_list_item, new String[] {"name"}, new int[] {R.id.variation_item});
		variationList.setAdapter(adapter);
	}

	/**
	 * Position 0 is the main line, matching the label given to the first row in
	 * populateVariations.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (listener != null) {
			listener.onVariationSelected(position);
		}
	}



}
