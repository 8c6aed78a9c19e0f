/*
 * Robolectric tests for the start menu. They launch MenuActivity through the manifest's launcher
 * intent and click list rows by position, then inspect the intent that was started. One test
 * follows a saved mark all the way into BrowserActivity to check the restored scroll offset.
 * Preference and WebView helpers are shared with BrowserActivityTest.
 */
package co.zalbedex.parasalvarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/** Starts the app as the launcher does: through the MAIN/LAUNCHER entry of the manifest. */
	static MenuActivity iniciar() {
		Application contexto = RuntimeEnvironment.getApplication();
		Intent lanzador = contexto.getPackageManager()
				.getLaunchIntentForPackage(contexto.getPackageName());
		// Fails if the manifest's launcher entry points at any other activity.
		assertEquals(MenuActivity.class.getName(), lanzador.getComponent().getClassName());
		return Robolectric.buildActivity(MenuActivity.class, lanzador).setup().get();
	}

	static Intent pulsar(MenuActivity menu, int fila) {
		ListView lista = menu.getListView();
		// A null view still reaches onListItemClick with this position. The result is null when
		// the click started nothing.
		lista.performItemClick(null, fila, fila);
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void listaSusFilasYAbreLosTemas() {
		MenuActivity menu = iniciar();
		ListView lista = menu.getListView();
		assertEquals(2, lista.getAdapter().getCount());
		// Row 1 is built from the fila_menu layout, and both its title and icon views must be
		// filled.
		View fila = lista.getAdapter().getView(1, null, lista);
		assertEquals("Continuar lectura", ((TextView) fila.findViewById(R.id.row_titulo)).getText().toString());
		assertNotNull(((ImageView) fila.findViewById(R.id.icono)).getDrawable());

		assertEquals(TemasActivity.class.getName(), pulsar(menu, 0).getComponent().getClassName());
	}

	@Test
	public void continuaLaLecturaMarcada() {
		// commit writes synchronously, so the mark is in place before the menu reads it.
		BrowserActivityTest.preferencias().edit()
				.putString("url", "capitulo1.html").putInt("posicion", 120).commit();
		Intent lectura = pulsar(iniciar(), 1);
		assertEquals("capitulo1.html", lectura.getStringExtra("url"));
		assertEquals(120, lectura.getIntExtra("posicion", -1));

		BrowserActivity lector = Robolectric.buildActivity(BrowserActivity.class, lectura).setup().get();
		WebView web = BrowserActivityTest.web(lector);
		BrowserActivityTest.cliente(lector).onPageFinished(web, BrowserActivityTest.PAGINA);
		// Advances the main looper 800 ms past page finish so delayed work runs; the WebView must
		// end at the saved offset of 120.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(120, web.getScrollY());
	}

	@Test
	public void sinMarcaAvisaYNoAbreNada() {
		// Each test starts with empty preferences, so row 1 starts nothing and only shows a toast.
		assertNull(pulsar(iniciar(), 1));
		assertEquals("Aún no has marcado ninguna lectura", ShadowToast.getTextOfLatestToast());
	}
}
