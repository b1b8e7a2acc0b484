/*
 * A LinearLayout that inflates layout_equipmentname into itself and shows a device name in its
 * equipmentnameshow TextView.
 */
package cc.miterio.bywioi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;

public class Equipmentshowname extends LinearLayout {

	TextView nameshow;

	public Equipmentshowname(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view (true) before findViewById runs, so the TextView can
		// be found among this view's children.
		inflater.inflate(R.layout.layout_equipmentname, this, true);
		nameshow = (TextView) findViewById(R.id.equipmentnameshow);
	}

	public void setname(String name) {

		nameshow.setText(name);
	}

}
