/*
 * Robolectric test of the topic index. It checks how each of the first three rows is styled by
 * level and that tapping a row opens BrowserActivity with that topic's url and name. It also
 * checks that the adapter's setList replaces the rows it shows.
 */
package co.zalbedex.parasalvarte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemasActivityTest {

	@Test
	public void listaElIndicePorNivelYAbreLaPagina() {
		TemasActivity temas = Robolectric.buildActivity(TemasActivity.class).setup().get();
		ListView lista = temas.getListView();
		// Rows 0 to 2 are taken to be levels 0, 1 and 2. The sizes are in sp and are scaled by
		// scaledDensity to match getTextSize's pixels: at 1.5, for example, 22 sp is 33 px.
		int[] tamanos = { 22, 18, 15 };
		int[] fondos = { R.color.list_background0, R.color.list_background1, R.color.list_background2 };
		for (int nivel = 0; nivel < 3; nivel++) {
			View fila = lista.getAdapter().getView(nivel, null, lista);
			TextView texto = (TextView) fila.findViewById(android.R.id.text1);
			assertEquals(tamanos[nivel] * temas.getResources().getDisplayMetrics().scaledDensity,
					texto.getTextSize(), 0.01);
			assertEquals(temas.getColor(fondos[nivel]), ((ColorDrawable) fila.getBackground()).getColor());
			// Only the level-2 row is italic; the others have either no typeface or a non-italic
			// one.
			assertEquals(nivel == 2, texto.getTypeface() != null
					&& texto.getTypeface().getStyle() == Typeface.ITALIC);
		}

		// Row 1 is the "Capítulo 1" entry in the test resources.
		lista.performItemClick(null, 1, 1);
		Intent lectura = shadowOf(temas).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), lectura.getComponent().getClassName());
		assertEquals("capitulo1.html", lectura.getStringExtra("url"));
		assertEquals("Capítulo 1", lectura.getStringExtra("nombre"));

		((TemasAdapter) lista.getAdapter()).setList(new ArrayList<Map<String, String>>(temas.temas.subList(0, 1)));
		assertEquals(1, lista.getAdapter().getCount());
	}
}
