/*
 * Fills a grid page of face icons from a list of maps holding "id", "index" and "drawable"
 * entries, where a null map stands for the delete key. Each cell carries its values as tags under
 * R.id.faceGroup, faceId and faceIndex for code that reads clicks, and keeps its ImageView as the
 * plain tag. getGridViewColumnWidth reads a GridView's column width directly on API 16 and up and
 * by reflection below that.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.util.DisplayUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class AppealExpressionAdapter extends BaseAdapter{

	private Context context;

	private List<? extends Map<String, ?>> data;
	private String groupName;
	/**
	 * Number of rows that share a fixed 156dp of height.
	 */
	private int maxLines;
	
	public AppealExpressionAdapter(Context context, String groupName, int maxLines ,List<? extends Map<String, ?>> data) {
		super();
		this.context = context;
		this.groupName = groupName;
		this.maxLines = maxLines;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		@SuppressWarnings("unchecked")
		Map<String, ?> item = (Map<String, ?>) getItem(position);
		
		View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.view_face_item, null);
            // The group tag is set only when a cell is inflated, since every cell of this adapter
            // shares the same groupName.
            view.setTag(R.id.faceGroup, groupName);

            int faceSize;
            
            // Integer division runs before the dp conversion: maxLines 3 gives 52dp, maxLines 5
            // gives 31dp (156/5 truncated), and maxLines 0 would throw ArithmeticException.
            faceSize = DisplayUtil.dip2px(156/ maxLines);
            
            GridView.LayoutParams params = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, faceSize);
            
            view.setLayoutParams(params);
            // The plain tag holds the ImageView so later binds reach it without a lookup.
            view.setTag(view.findViewById(R.id.ivFace));
        }

        if (item != null) {
            view.setTag(R.id.faceId, item.get("id"));
            view.setTag(R.id.faceIndex, item.get("index"));
        } else {
            // "del" as the id and a null index mark the delete cell.
            view.setTag(R.id.faceId, "del");
            view.setTag(R.id.faceIndex, null);
        }
        
        if (item != null) {
            ((ImageView) view.getTag()).setImageDrawable((Drawable) item.get("drawable"));
        } else {
            ((ImageView) view.getTag()).setImageResource(R.drawable.chat_face_del);
        }
		
		return view;
	}
	
	public int getGridViewColumnWidth(GridView gridView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return gridView.getColumnWidth();
		} else {
			try {
				// Reads the private mColumnWidth field because older GridView has no public
				// getter; a missing field or denied access is rethrown unchecked.
				Field column = GridView.class.getDeclaredField("mColumnWidth");
				column.setAccessible(true);
				int columnWidth = (Integer) column.get(gridView);
				// Access is switched back off after the read.
				column.setAccessible(false);
				return columnWidth;
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

 
}
