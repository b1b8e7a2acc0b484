/*
 * Compound view that inflates layout_periodictime_button into itself and exposes setters that put
 * text into its three TextViews.
 */
package cc.miterio.bywioi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;

public class PeriodictimeButton extends LinearLayout {
	TextView timeshow,weekshow,stateshow;
	public PeriodictimeButton(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Attaching to this (true) makes the inflated children part of this layout, which is why
	    // the findViewById calls below can find them.
	    inflater.inflate(R.layout.layout_periodictime_button, this, true);
		timeshow=(TextView)findViewById(R.id.timeshow);
	    weekshow=(TextView)findViewById(R.id.weekshow);
	    stateshow=(TextView)findViewById(R.id.stateshow);
	}
	public void settimeshow(String string){
		timeshow.setText(string);
	}
	public void setweekshow(String string){
		weekshow.setText(string);
	}
	public void setstateshow(String string){
		stateshow.setText(string);
	}
}
