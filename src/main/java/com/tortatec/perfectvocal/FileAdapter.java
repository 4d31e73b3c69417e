/*
 * Turns SortItem entries into list rows built entirely in code, choosing a layout from each item's
 * type. Type 0 rows show an icon, a one-line title, a subtitle and a right-aligned duration, and
 * they are the only rows recycled: their views are kept in an ItemViewHolder stored as the row's
 * tag. Type 1 rows are bold section headers. Types 2 and 4 are fixed-height option rows with a
 * divider above every row but the first, and type 4 adds a checkbox showing the item's checked
 * flag. getItemViewType and isEnabled read the same type field, so recycling and selectability
 * follow it too.
 */
package com.tortatec.perfectvocal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class FileAdapter extends ArrayAdapter<SortItem> {
	
	public FileAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	/**
	 * One recycling pool per type from 0 to 4; getItemViewType returns the item's type unchanged,
	 * so every SortItem.type must lie in that range or the list's recycler indexes past its pools.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 5;
	}
	/**
	 * Because recycling is keyed by this type, a convertView that reaches the type 0 branch was
	 * built by that branch, which makes the ItemViewHolder cast there valid.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return getItem(position).type;
	}
	@Override
	public boolean isEnabled(int position)
	{
		// Headers (type 1) are never selectable, type 2 rows are selectable only when enabled, and
		// every other type is always enabled.
		return getItem(position).type != 1 ? getItem(position).type != 2 ? true : getItem(position).enabled : false;
	}
	/**
	 * Only type 0 reuses convertView; types 1, 2 and 4 build a fresh view tree on each call and
	 * ignore the one passed in. Every dp size is converted with applyDimension, so 6 dp becomes 12
	 * px on a screen of density 2.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (getItem(position).type == 0)
		{
			if (convertView != null)
			{
				// The tag set when the row was first built gives direct access to the views to
				// refresh.
				ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
				holder.row.setChecked(getItem(position).checked);
				
				holder.titleView.setText(getItem(position).label);
				holder.subtitleView.setText(getItem(position).subtitle);
				holder.extraView.setText(getItem(position).duration);
			}
			else
			{	
				// setChecked on this row mirrors SortItem.checked, both here and when the row is
				// recycled.
				CheckableLayout view = new CheckableLayout(AppUI.appContext);
				convertView = view;
				
				LayoutParams devLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				devLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				devLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				// A 6 dp gap between the icon and the text.
				devLayoutParams.setMargins(0, 0, 
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,AppUI.appResources.getDisplayMetrics()), 0);
				
				ImageView image = new ImageView(AppUI.appContext);
				image.setImageResource(getItem(position).icon);
				// Ids 1, 2, 3 and 8 need only be unique within this row; the RIGHT_OF and LEFT_OF
				// rules below find the icon and the duration by them.
				image.setId(1);
				image.setLayoutParams(devLayoutParams);
				
				LinearLayout infoLayout = new LinearLayout(AppUI.appContext);
				infoLayout.setOrientation(LinearLayout.VERTICAL);
				
				TextView titleTextView = new TextView(AppUI.appContext);
				titleTextView.setText(getItem(position).label);
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				titleTextView.setTextColor(Color.WHITE);
				titleTextView.setId(2);
				// One line with an end ellipsis, so a long name is cut short instead of wrapping
				// under the duration.
				titleTextView.setLines(1);
				titleTextView.setEllipsize(TextUtils.TruncateAt.END);
				
				TextView spacer = new TextView(AppUI.appContext);
				spacer.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, AppUI.appResources.getDisplayMetrics()));
				
				TextView subtitleTextView = new TextView(AppUI.appContext);
				subtitleTextView.setText(getItem(position).subtitle);
				subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				subtitleTextView.setTextColor(Color.LTGRAY);
				subtitleTextView.setId(3);
				
				TextView extraTextView = new TextView(AppUI.appContext);
				extraTextView.setText(getItem(position).duration);
				extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				extraTextView.setTextColor(Color.WHITE);
				extraTextView.setId(8);
				
				infoLayout.addView(titleTextView);
				infoLayout.addView(subtitleTextView);
				
				LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
				infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				// Bounded right of the icon and left of the duration, so the text never overlaps
				// either one.
				infoLayoutParams.addRule(RelativeLayout.LEFT_OF,8);
				
				infoLayout.setLayoutParams(infoLayoutParams);
				
				LayoutParams extraLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				extraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				extraLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				extraLayoutParams.setMargins(0, 0, 
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,AppUI.appResources.getDisplayMetrics()), 0);
				extraTextView.setLayoutParams(extraLayoutParams);
				
				view.addView(image);
				view.addView(infoLayout);
				view.addView(extraTextView);
				
				view.setChecked(getItem(position).checked);
				
				ItemViewHolder holder = new ItemViewHolder();
				holder.row = view;
				holder.titleView = titleTextView;
				holder.subtitleView = subtitleTextView;
				holder.extraView = extraTextView;
				
				view.setTag(holder);
			}
		}
		else if (getItem(position).type == 1)
		{	
			convertView = new LinearLayout(AppUI.appContext);
			((LinearLayout)convertView).setOrientation(LinearLayout.VERTICAL);
			
			TextView textView = new TextView(AppUI.appContext);
			textView.setTextColor(Color.LTGRAY);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textView.setTypeface(null, Typeface.BOLD);
			textView.setText(getItem(position).label);
			
			int tempPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					12, AppUI.appResources.getDisplayMetrics());
			// The bottom padding is half the rest: 12 dp is 24 px at density 2, so the bottom gets
			// 12 px, which keeps the header close to the row under it.
			textView.setPadding(tempPadding, tempPadding, tempPadding, tempPadding >> 1);
	
			((LinearLayout)convertView).addView(textView);
		}
		else if (getItem(position).type == 2)
		{
			convertView = new RelativeLayout(AppUI.appContext);
			
			// A direct list child must carry AbsListView.LayoutParams; this fixes the row height
			// at 75 dp.
			int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					75,AppUI.appResources.getDisplayMetrics());
			
			((RelativeLayout)convertView).setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, pixelHeight));
			
			RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			LinearLayout textLayout = new LinearLayout(AppUI.appContext);

			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setLayoutParams(relLayoutParams);
			
			TextView titleView = new TextView(AppUI.appContext);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			titleView.setText(getItem(position).label);
			
			int tempPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					6, AppUI.appResources.getDisplayMetrics());
			
			// tempPadding << 1 doubles 6 dp to 12 dp of side padding.
			titleView.setPadding(tempPadding << 1, 0, tempPadding << 1, 0);
			
			TextView subtitleView = new TextView(AppUI.appContext);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			subtitleView.setText(getItem(position).subtitle);
			
			subtitleView.setPadding(tempPadding << 1 ,0, tempPadding << 1, 0);
			
			// Enabled entries get a white title, which matches isEnabled: disabled type 2 rows
			// are disabled and drawn dimmed.
			if (getItem(position).enabled)
			{
				titleView.setTextColor(Color.WHITE);
			}
			else
			{
				titleView.setTextColor(Color.LTGRAY);
				subtitleView.setTextColor(Color.DKGRAY);
			}
			// getItem(position - 1) can be read only because position 0 is excluded here; the
			// first row has no divider.
			if (position != 0)
			{
				RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				borderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				TextView border = new TextView(AppUI.appContext);
				border.setBackgroundColor(Color.DKGRAY);
				
				// thicker border right below a section header
				if (getItem(position-1).type == 1)
				{
					border.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							3,AppUI.appResources.getDisplayMetrics()));
				}
				else
				{
					border.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							1,AppUI.appResources.getDisplayMetrics()));
				}
				border.setLayoutParams(borderLayoutParams);
				
				((RelativeLayout)convertView).addView(border);
			}
			
			textLayout.addView(titleView);
			textLayout.addView(subtitleView);
			
			((RelativeLayout)convertView).addView(textLayout);
			
		}
		else if (getItem(position).type == 4) 
		{
			// Same fixed-height row as type 2, but 70 dp tall and with a checkbox on the right.
			convertView = new RelativeLayout(AppUI.appContext);
			
			int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					70,AppUI.appResources.getDisplayMetrics());
			
			((RelativeLayout)convertView).setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, pixelHeight));
			
			LinearLayout textLayout = new LinearLayout(AppUI.appContext);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setId(2);
			
			TextView titleView = new TextView(AppUI.appContext);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			titleView.setText(getItem(position).label);
			
			int tempPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					6, AppUI.appResources.getDisplayMetrics());
			
			titleView.setPadding(tempPadding << 1, 0, tempPadding << 1, 0);
			
			TextView subtitleView = new TextView(AppUI.appContext);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			subtitleView.setText(getItem(position).subtitle);
			
			subtitleView.setPadding(tempPadding << 1 ,0, tempPadding << 1, 0);
			
			CheckBox checkBox = new CheckBox(AppUI.appContext);
			checkBox.setId(3);
			// Neither clickable nor focusable, so a tap reaches the list row instead of being
			// taken by the checkbox; its tick shows SortItem.checked as it was at build time.
			checkBox.setClickable(false);
			checkBox.setFocusable(false);
			checkBox.setChecked(getItem(position).checked);
			
			
			if (position != 0)
			{
				TextView border = new TextView(AppUI.appContext);
				border.setBackgroundColor(Color.DKGRAY);
				
				if (getItem(position-1).type == 1)
				{
					border.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							3,AppUI.appResources.getDisplayMetrics()));
				}
				else
				{
					border.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							1,AppUI.appResources.getDisplayMetrics()));
				}
				border.setId(1);
				
				RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				borderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				border.setLayoutParams(borderLayoutParams);
				
				
				RelativeLayout.LayoutParams boxLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				boxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				boxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				checkBox.setLayoutParams(boxLayoutParams);
				
				RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// LEFT_OF 3 keeps the text left of the checkbox, so a long title stops before it.
				textLayoutParams.addRule(RelativeLayout.LEFT_OF, 3);
				textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				textLayout.setLayoutParams(textLayoutParams);
								
				((RelativeLayout)convertView).addView(border);
				
			}
			
			textLayout.addView(titleView);
			textLayout.addView(subtitleView);

			((RelativeLayout)convertView).addView(textLayout);
			((RelativeLayout)convertView).addView(checkBox);
			
		}
		else
		{
			convertView = null;
		}
		
		return convertView;
	}

}
