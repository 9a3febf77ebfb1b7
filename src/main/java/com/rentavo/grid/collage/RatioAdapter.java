/*
 * Supplies a list or grid with one thumbnail per drawable resource ID, inflating gal_thumb rows
 * and reusing them through a view holder. The row whose position equals the static selectedPostion
 * gets the selector colour as background and every other row gets white, so setting that field and
 * refreshing the list moves the highlight.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatioAdapter extends BaseAdapter{
    private Context context;
    Integer[] resids;
    int width;
    int colwidth;
    /**
     * Static, so it is shared by every instance; -1 matches no position, so no row is highlighted
     * until it is set.
     */
    public static int selectedPostion =-1;
    int imageBackground;
	  float screenDensity = 1.0f;
    
    public static class ViewHolder{ 
        public ImageView thumb;
        public LinearLayout thumbLayout;
    }
    public RatioAdapter(Context baseContext,Integer[] resid)
    {
        this.context = baseContext;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // A seventh of the screen width, e.g. 1080 px gives 154.
        colwidth = width/7;
        resids = resid;
    	screenDensity = baseContext.getResources().getDisplayMetrics().density;

    }

    @Override
    public int getCount() {
       return resids.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the resource ID stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
       	View view = convertView;
        ViewHolder holder;
        // A new row is inflated and given a holder as its tag; a recycled convertView already
        // carries one, which is read back below.
        if(convertView==null)
        {
         
           LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           view = layoutInflater.inflate(R.layout.gal_thumb, parent,false);
           holder = new ViewHolder();
           holder.thumb = (ImageView) view.findViewById(R.id.gl_thumb);
           holder.thumbLayout = (LinearLayout) view.findViewById(R.id.gl_parent);
           view.setTag(holder);
           
        }
        holder = (ViewHolder)view.getTag();
        // The background is set in both branches because a recycled row may still carry the
        // highlight from its previous position.
        holder.thumb.setImageResource(resids[position]);
        // Highlight the currently selected item
        if(selectedPostion==position)
           holder.thumbLayout.setBackgroundColor(context.getResources().getColor(R.color.selector_color));
        else 
           holder.thumbLayout.setBackgroundColor(Color.WHITE);
    	
       return view;
      
      
    }
  
	
}
