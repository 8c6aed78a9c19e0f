package co.zalbedex.parasalvarte;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	static BrowserActivity abrir(Intent intent) {
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	static Intent pagina(String url, String nombre) {
		return new Intent().putExtra("url", url).putExtra("nombre", nombre);
	}

	static WebView web(BrowserActivity actividad) {
		return (WebView) actividad.findViewById(R.id.webview);
	}

	/** Only onCreate: the menu, once prepared, loads its own scripts after the page. */
	static String urlCargada(Intent intent) {
		return web(Robolectric.buildActivity(BrowserActivity.class, intent).create().get()).getUrl();
	}

	@Test
	public void leePaginaIncluidaODireccionDada() {
		assertEquals("file:///android_asset/www/capitulo1.html",
				urlCargada(pagina("capitulo1.html", "Capítulo 1")));
		assertEquals("http://127.0.0.1/otra.html",
				urlCargada(new Intent().putExtra("url", "http://127.0.0.1/otra.html")));
	}
}
