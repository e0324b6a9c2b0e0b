/*
 * Feeds an expandable list of fences, with each group a fence JSON object and each child a device
 * JSON object under it. groups and childs must be index-aligned, so childs.get(i) holds the
 * devices of groups.get(i). Rows are inflated fresh on every call, and their click handlers act
 * through the static EnclosureActivity.instance. Before the delete or add-device actions they
 * write fenceId or devId onto that activity, and row taps center its map on the fence or device.
 * Several fields are scratch values overwritten by each build or click, not per-row state.
 */
package com.ralrabex.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.example.liabarpersonal.EnclosureActivity;
import com.example.liabarpersonal.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Fence objects, read for fenceId, name, status and latlng.
	 */
	private List<JSONObject> groups;
	/**
	 * One device list per fence, read for devId, devName, onLine, lat and lng.
	 */
	private List<List<JSONObject>> childs;
    private Context mContext;
    /**
     * Created once in the constructor from the context's layout inflater service.
     */
    private LayoutInflater inflater = null;
    /**
     * Holds only the most recently built row; every getGroupView or getChildView call overwrites
     * it.
     */
    private View groupView =null;
    private View childView =null;
    /**
     * Scratch values written inside click handlers and shared by all rows, so they reflect only
     * the last click.
     */
    private String[] latlngStr = null;
	private LatLng exLatLng = null;
	private JSONObject childJson = null;
   
    public ExpandableAdapter(Context context,List<JSONObject> groups, List<List<JSONObject>> childs) {
        this.groups = groups;
        this.childs = childs;
        mContext = context;
       
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, unique only within one group.
        return childPosition;
    }
    
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
    	
        // convertView is ignored, so each call inflates a new row and attaches new listeners.
        childView = inflater.inflate(R.layout.enc_child_item, null);
        TextView childDevNameTv = (TextView) childView.findViewById(R.id.childDevNameTv);
        ImageView encIv = (ImageView) childView.findViewById(R.id.encIv);
		Button encDelBtn = (Button) childView.findViewById(R.id.encDelBtn);
		encDelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			    try {
			    	// devId and fenceId are stored on the activity before BindingOrDelete is
			    	// called with the two positions and the "del" action.
			    	EnclosureActivity.instance.devId=childs.get(groupPosition).get(childPosition).getString("devId");
			    	EnclosureActivity.instance.fenceId=groups.get(groupPosition).getString("fenceId");
			    	EnclosureActivity.instance.BindingOrDelete(groupPosition,childPosition,"del");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
			}
		});
		
		childView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try {
					// lat and lng are stored as strings and parsed here; a missing key or
					// non-numeric text is printed and the map stays where it was.
					childJson=childs.get(groupPosition).get(childPosition);
					exLatLng=new LatLng(Double.parseDouble(childJson.getString("lat")),Double.parseDouble(childJson.getString("lng")));
				    EnclosureActivity.instance.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(exLatLng));				    
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
        try {
        	
        	//0: 离线 1:在线
        	
        	childDevNameTv.setText(childs.get(groupPosition).get(childPosition).getString("devName"));
        	// onLine exactly "0" picks dev_menu_icon; any other value, including "1", picks
        	// dev_menu_icon_lx.
        	if(childs.get(groupPosition).get(childPosition).getString("onLine").equals("0")){
        		encIv.setBackgroundResource(R.drawable.dev_menu_icon);			
			}else{
				encIv.setBackgroundResource(R.drawable.dev_menu_icon_lx);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // When the outer list is empty every group reports 0 children; otherwise childs must have
        // an entry at groupPosition.
        return childs.size()>0?childs.get(groupPosition).size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
  
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // As in getChildView, a fresh row is inflated each time and convertView is unused.
        groupView = inflater.inflate(R.layout.enc_group_item, null);  
        TextView encNameTv = (TextView) groupView.findViewById(R.id.encNameTv);
        TextView encStatusTv = (TextView) groupView.findViewById(R.id.encStatusTv);
        Button encAddBtn = (Button) groupView.findViewById(R.id.encAddBtn);
        Button encEditBtn = (Button) groupView.findViewById(R.id.encEditBtn);
        
        try {
        	
        	String status = groups.get(groupPosition).getString("status");
            encNameTv.setText(groups.get(groupPosition).getString("name"));
    		// status "0" shows the stop label in real_not_line_color, and any other value shows
    		// the start label in dev_status_zc_color. Both colours are read through
    		// EnclosureActivity.instance.re.
    		if(status.equals("0")){
    			encStatusTv.setText("("+mContext.getString(R.string.enclosure_status_stop)+")");
    			encStatusTv.setTextColor(EnclosureActivity.instance.re.getColor(R.color.real_not_line_color));
    		}else{
    			encStatusTv.setText("("+mContext.getString(R.string.enclosure_status_start)+")");
    			encStatusTv.setTextColor(EnclosureActivity.instance.re.getColor(R.color.dev_status_zc_color));
    		}
    		
    		encEditBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
                     // Passes this group's position with mode 1 to PopEditEnc.
                     EnclosureActivity.instance.PopEditEnc(groupPosition,1);					
				}
			});
    		
    		encAddBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
                     try {
                    	// fenceId is set on the activity before PopAddDevMenu is called for this
                    	// group.
                    	EnclosureActivity.instance.fenceId=groups.get(groupPosition).getString("fenceId");
					    EnclosureActivity.instance.PopAddDevMenu(groupPosition);
						
					} catch (JSONException e) {
					     e.printStackTrace();
					}
                     
				}
			});
    		
    		groupView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					try {
						// latlng is a pipe-separated string whose fields 1 and 2 are taken as
						// latitude and longitude, so "x|30.5|114.3" centers the map on (30.5,
						// 114.3). Field 0 is not used.
						latlngStr=groups.get(groupPosition).get("latlng").toString().split("\\|");
						exLatLng=new LatLng(Double.parseDouble(latlngStr[1]),Double.parseDouble(latlngStr[2]));
					    EnclosureActivity.instance.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(exLatLng));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
    			
    		});
    		
			
		} catch (JSONException e) {
			// If status, name or fenceId-related reads fail, the rest of this block is skipped,
			// leaving the row without the listeners attached after that point.
			e.printStackTrace();
		}

        return groupView;
    }

   @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; taps are handled by each child row's own
        // click listener.
        return false;
    }
}
