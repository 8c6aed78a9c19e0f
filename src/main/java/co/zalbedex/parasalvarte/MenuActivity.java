/*
 * Builds a two-row start menu and acts on taps. Row 0 opens the topic index. Any other row resumes
 * a saved reading: it reads "url" and "posicion" from the private "PREFERENCE" store and passes
 * them, with a fixed title, as extras to BrowserActivity. When no URL has been saved, it shows a
 * toast and starts nothing.
 */
package co.zalbedex.parasalvarte;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pantalla de inicio: abre el índice de temas o continúa la lectura marcada en BrowserActivity.
 */
public class MenuActivity extends SherlockListActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each row is a map with "titulo" and "icono" keys. The order of adds fixes the positions
		// that onListItemClick compares against, so the index row must stay first.
		ArrayList<Map<String, Object>> filas = new ArrayList<Map<String, Object>>();
		filas.add(fila("Temas", android.R.drawable.ic_menu_agenda));
		filas.add(fila("Continuar lectura", android.R.drawable.ic_menu_mylocation));

		setListAdapter(new MenuAdapter(this, R.layout.fila_menu, filas));
	}

	private Map<String, Object> fila(String titulo, int icono) {
		Map<String, Object> fila = new HashMap<String, Object>();
		fila.put("titulo", titulo);
		fila.put("icono", icono);
		return fila;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Only position 0 is singled out; every other position falls through to "continue
		// reading".
		if (position == 0) {
			startActivity(new Intent(this, TemasActivity.class));
			return;
		}

		// La marca que guarda "Marcar Lectura": la página y su desplazamiento vertical
		SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		// The "" default makes a missing mark and a saved empty URL look the same, and the length
		// check below catches both.
		String stUrl = settings.getString("url", "");

		if (stUrl.length() == 0) {
			Toast.makeText(getApplicationContext(),
					"Aún no has marcado ninguna lectura", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Intent miIntent = new Intent(this, BrowserActivity.class);
		miIntent.putExtra("url", stUrl);
		miIntent.putExtra("nombre", "Continuar lectura");
		// If only the URL was stored, the offset defaults to 0 and the page opens at its top.
		miIntent.putExtra("posicion", settings.getInt("posicion", 0));
		startActivity(miIntent);
	}
}
