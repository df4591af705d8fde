/*
 * Supplies a fixed three-row menu to an Android list, building each row from parallel arrays of
 * icons, titles and descriptions. The list asks getCount for the row total, then calls getView per
 * position, which inflates the row layout and applies the typefaces given at construction.
 */
package tr.com.quabeza.platincard.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tr.com.quabeza.platincard.R;

public class MenuItemAdapter extends BaseAdapter {

	/**
	 * Row count comes from this array, so the title and description arrays need entries at the
	 * same positions, or getView throws for those rows.
	 */
	private int[] iconIds = { R.drawable.iconavantajlar,
			R.drawable.icontlyukle, R.drawable.iconiletisim };
	/**
	 * getItem returns these values, so position 2 yields the boxed Integer 2.
	 */
	private int[] itemIndices = { 0, 1, 2 };
	private String[] itemTitles = { "AVANTAJLAR", "HIZLI TL YÜKLEME",
			"HIZLI İLETİŞİM" };
	private String[] itemDescriptions = {
			"BYS Platin Card’ın sağladığı özel indirim ve avantajları inceleyebilirsiniz.",
			"Kredi yükleme işleminizi hızlı ve güvenli bir şekilde yapabilirsiniz.",
			"BYS Platin Card ile ilgili öneri ve dileklerinizi hızlı iletebilirsiniz." };
	Typeface titleTypeface;
	Typeface textTypeface;

	public MenuItemAdapter(Context context, Typeface titleTypeface,
			Typeface textTypeface) {
		this.titleTypeface = titleTypeface;
		this.textTypeface = textTypeface;
	}

	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Object getItem(int index) {
		return itemIndices[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		// Passing a null root inflates a detached row; the list attaches the returned view itself.
		View rowView = layoutInflater.inflate(R.layout.menuitemlayout, null);
		TextView textTitle = (TextView) rowView.findViewById(R.id.itemBaslik);
		TextView textDescription = (TextView) rowView.findViewById(R.id.itemText);
		ImageView icon = (ImageView) rowView.findViewById(R.id.itemIcon);
		textTitle.setTypeface(titleTypeface);
		textDescription.setTypeface(textTypeface);
		textTitle.setText(itemTitles[position]);
		textDescription.setText(itemDescriptions[position]);
		icon.setImageResource(iconIds[position]);
		return rowView;
	}
}
