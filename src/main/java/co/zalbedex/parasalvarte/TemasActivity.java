/*
 * Loads three parallel string arrays (names, levels, URLs) from resources and joins them by index
 * into maps kept in the temas field. That list goes to TemasAdapter for display. A tap passes the
 * chosen entry's "url" and "nombre" to BrowserActivity.
 */
package co.zalbedex.parasalvarte;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Índice del libro: cada tema abre su página en BrowserActivity.
 */
public class TemasActivity extends SherlockListActivity {

	/**
	 * Package-visible; TemasActivityTest reads it directly. Its order is the order rows are built
	 * in.
	 */
	ArrayList<Map<String, String>> temas = new ArrayList<Map<String, String>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		String[] nombres = res.getStringArray(R.array.temas_nombre);
		String[] niveles = res.getStringArray(R.array.temas_nivel);
		String[] urls = res.getStringArray(R.array.temas_url);

		// The loop is bounded by the names array, so the level and URL arrays must have at least
		// as many entries. A shorter one throws ArrayIndexOutOfBoundsException, and extra entries
		// are ignored.
		for (int i = 0; i < nombres.length; i++) {
			Map<String, String> tema = new HashMap<String, String>();
			tema.put("nombre", nombres[i]);
			tema.put("nivel", niveles[i]);
			tema.put("url", urls[i]);
			temas.add(tema);
		}

		setListAdapter(new TemasAdapter(this,
				android.R.layout.simple_list_item_1, temas));
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent miIntent = new Intent(this, BrowserActivity.class);
		// Uses the clicked position directly as an index into temas, which relies on row positions
		// matching list indexes.
		miIntent.putExtra("url", temas.get(position).get("url"));
		miIntent.putExtra("nombre", temas.get(position).get("nombre"));
		startActivity(miIntent);
	}
}
