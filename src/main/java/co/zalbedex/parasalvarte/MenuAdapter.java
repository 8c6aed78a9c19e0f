package co.zalbedex.parasalvarte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Row adapter for lists of maps. "titulo" is shown as text, and "icono", if present, must be an
 * Integer drawable resource id.
 */
public class MenuAdapter extends ArrayAdapter {

	private Context mContext = null;
	private ArrayList<Map<String, Object>> mLista = null;

	// the layout that will be applied to this adapter
	private int mResource;

	public MenuAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public MenuAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	/**
	 * This is the only constructor that sets mContext, mLista and mResource, all of which getView
	 * needs. The list must be an ArrayList, or the cast fails.
	 */
	public MenuAdapter(Context context, int resourceId,
			List objects) {
		super(context, resourceId, objects);
		mContext = context;
		mLista = (ArrayList<Map<String, Object>>) objects;
		mResource = resourceId;

	}

	public MenuAdapter(Context context, int textViewResourceId,
			Object[] objects) {

		super(context, textViewResourceId, objects);

	}

	public void setList(List lista) {

		mLista = (ArrayList<Map<String, Object>>) lista;
		notifyDataSetChanged();
	}

	// The rows come from mLista, which setList replaces, so the count is taken from it too.
	public int getCount() {
		return mLista != null ? mLista.size() : super.getCount();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Map<String, Object> rowMap = mLista.get(position);

		ViewHolder hold;
		// Inflates and looks up a row's views once, then reuses them through the tag on recycled
		// rows.
		if (convertView == null) {
			hold = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(mContext);

			convertView = inflater.inflate(mResource, parent, false);

			hold.textTituloRow = (TextView) convertView
					.findViewById(R.id.row_titulo);

			hold.imgIcono = (ImageView) convertView.findViewById(R.id.icono);

			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();

		}

		hold.textTituloRow.setText("" + rowMap.get("titulo"));

		// When "icono" is null the ImageView is emptied, so a recycled row drops the icon it
		// showed before.
		if (rowMap.get("icono") != null) {
			hold.imgIcono.setImageResource((Integer) rowMap.get("icono"));
		} else {
			hold.imgIcono.setImageDrawable(null);
		}
		return convertView;
	}

	// ViewHolder "pattern": use this design pattern
	// to increase the
	// performance of your ListView
	static class ViewHolder {
		public TextView textTitulo;
		public ImageView imgIcono;
		public TextView textTituloRow;

	}
}
