/*
 * Lists the login names from a list of User records, giving each row a delete icon that is wired
 * to one shared DeleteUserListener from MainActivity. Every row has the same fixed height, derived
 * from MainActivity.scale. Rows are recycled through a small holder that keeps the name text and
 * the icon.
 */
package cc.miterio.bywioi.wifioutlet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.MainActivity;
import cc.miterio.bywioi.wifioutlet.bo.User;

import java.util.List;

public class LoginUserAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<User> tcpGateways_list;  
	private int itemH;
	private MainActivity.DeleteUserListener deleteUserListener;
	

	public LoginUserAdapter(Activity activity,  List<User> tcpGateways_list,MainActivity.DeleteUserListener deleteUserListener) {  
        this.tcpGateways_list = tcpGateways_list;  
        this.deleteUserListener=deleteUserListener;
        inflater = LayoutInflater.from(activity);  
        
		float dd = MainActivity.scale;
		  // Multiplies 46 by the scale and adds 0.5 before the cast, so the result rounds to the
		  // nearest pixel: a scale of 2.0 gives 92.5, which becomes 92, and 1.5 gives 69.5, which
		  // becomes 69.
		  itemH = (int) ((46 * dd) + 0.5f);  
    }  

    @Override  
    public int getCount() {  
        return tcpGateways_list.size();  
    }  
    
    /**
     * Unlike the other adapters' setData, this one refreshes the list at once through
     * notifyDataSetChanged.
     */
    public void setData(List<User> list){
    	this.tcpGateways_list=list;
    	this.notifyDataSetChanged();
    }

    @Override  
    public Object getItem(int position) {  
        return tcpGateways_list.get(position);  
    }  

    @Override  
    public long getItemId(int position) {  
        return position;  
    }  

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	LoginedViewHolder holder;
    	if(convertView==null){
    		holder = new LoginedViewHolder();  
    	    convertView = inflater.inflate(R.layout.login_useradapter_item, null);  
    	    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,itemH);
    	    convertView.setLayoutParams(lp);
    	    holder.textView = (TextView) convertView.findViewById(R.id.login_user_name_tv) ;
    	    holder.imagebutton=(ImageView)convertView.findViewById(R.id.login_user_delete_iv);
    	    convertView.setTag(holder);  
    	}else{
    		holder = (LoginedViewHolder) convertView.getTag();  
    	}   
    	User user=tcpGateways_list.get(position);
		holder.textView.setText(user.getLoginname());
		// The icon itself is the view handed to the shared listener, so its content description is
		// the value that differs from row to row.
		holder.imagebutton.setContentDescription(user.getLoginname());
		holder.imagebutton.setOnClickListener(deleteUserListener);
		convertView.setContentDescription(user.getLoginname());

        return convertView;  
    }  

    private static class LoginedViewHolder {  
    	private TextView textView;  
		private ImageView imagebutton;
    }




  
}
