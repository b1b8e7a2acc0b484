/*
 * A LinearLayout that inflates layout_radio_button into itself and lets callers set its label text
 * and image background. The checked flag is only stored and returned: changing it does not change
 * the image, and setIscheck accepts null, which getIscheck returns unchanged.
 */
package cc.miterio.bywioi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;

public class RadioButtonLayout extends LinearLayout{
	private TextView radiotextshow;
	private ImageView radioimage;
	private Boolean ischeck=false;
	
	public RadioButtonLayout(Context context){
		super(context);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.layout_radio_button, this, true);
		radiotextshow = (TextView) findViewById(R.id.radiotextshow);
		radioimage =(ImageView) findViewById(R.id.radioimage);
	}
	public void setradiotextshow(String text){
		radiotextshow.setText(text);
	}
	public void setradioimage(int rid){
		radioimage.setBackgroundResource(rid);
	}
	public Boolean getIscheck() {
		return ischeck;
	}
	public void setIscheck(Boolean ischeck) {
		this.ischeck = ischeck;
	}
	
}
