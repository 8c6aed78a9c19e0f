/*
 * Robolectric tests that drive BrowserActivity through its WebView client callbacks, its options
 * submenu, key events and saved state. They then check the loaded URL, the progress bar, toasts,
 * shared preferences and started intents. Static helpers build the activity from an intent with
 * "url" and "nombre" extras, fetch its WebView, client and progress bar, and open the submenu by
 * letting the activity fill a MenuBuilder. MenuActivityTest reuses PAGINA, preferencias, web and
 * cliente.
 */
package co.zalbedex.parasalvarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	/**
	 * The full asset URL a bare page name such as "capitulo1.html" is expected to become.
	 */
	static final String PAGINA = "file:///android_asset/www/capitulo1.html";

	static BrowserActivity abrir(Intent intent) {
		// setup() runs create, start, resume and visible, so the menu and the first load happen as
		// they would on a device.
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	static Intent pagina(String url, String nombre) {
		return new Intent().putExtra("url", url).putExtra("nombre", nombre);
	}

	static BrowserActivity abrirCapitulo() {
		return abrir(pagina("capitulo1.html", "Capítulo 1"));
	}

	static WebView web(BrowserActivity actividad) {
		return (WebView) actividad.findViewById(R.id.webview);
	}

	static WebViewClient cliente(BrowserActivity actividad) {
		// The client is taken from the shadow so tests can call its callbacks directly instead of
		// waiting for real loads.
		return shadowOf(web(actividad)).getWebViewClient();
	}

	static View progreso(BrowserActivity actividad) {
		return actividad.findViewById(R.id.ProgressBar);
	}

	static SharedPreferences preferencias() {
		// The same store name and mode that MenuActivity reads, so a mark written in one is seen
		// by the other.
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
	}

	/** The "Opciones" submenu, built by the activity into a real menu as the window would. */
	static MenuBuilder opciones(BrowserActivity actividad) {
		MenuBuilder menu = new MenuBuilder(actividad);
		actividad.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Assumes item 0 of the top menu carries the submenu with every action; the cast fails if
		// another item comes first.
		return (MenuBuilder) menu.getItem(0).getSubMenu();
	}

	static MenuItem pulsar(MenuBuilder opciones, String titulo) {
		// Titles must match exactly. performItemAction must report the item as handled, and an
		// unknown title fails with that title in the message.
		for (int i = 0; i < opciones.size(); i++) {
			MenuItem item = opciones.getItem(i);
			if (titulo.equals(item.getTitle().toString())) {
				assertTrue(opciones.performItemAction(item, 0));
				return item;
			}
		}
		throw new AssertionError("sin opción " + titulo);
	}

	static Intent pulsar(BrowserActivity actividad, String titulo) {
		pulsar(opciones(actividad), titulo);
		// The next intent the activity started, or null when the action started none.
		return shadowOf(actividad).getNextStartedActivity();
	}

	/** Only onCreate: the menu, once prepared, loads its own scripts after the page. */
	static String urlCargada(Intent intent) {
		return web(Robolectric.buildActivity(BrowserActivity.class, intent).create().get()).getUrl();
	}

	@Test
	public void leePaginaIncluidaODireccionDada() {
		// A bare name is resolved under the app's www assets, while a full http URL is loaded as
		// given.
		assertEquals(PAGINA, urlCargada(pagina("capitulo1.html", "Capítulo 1")));
		assertEquals("http://127.0.0.1/otra.html",
				urlCargada(new Intent().putExtra("url", "http://127.0.0.1/otra.html")));
	}

	@Test
	public void progresoYUnSoloAvisoDeErrorDeRed() {
		BrowserActivity lector = abrirCapitulo();
		// Starting a page shows the progress bar. Two identical errors then hide it, but only one
		// toast appears, with the description appended after " - ".
		cliente(lector).onPageStarted(web(lector), PAGINA, null);
		assertEquals(View.VISIBLE, progreso(lector).getVisibility());
		cliente(lector).onReceivedError(web(lector), -2, "sin red", PAGINA);
		cliente(lector).onReceivedError(web(lector), -2, "sin red", PAGINA);
		assertEquals(View.GONE, progreso(lector).getVisibility());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Error de conexión. ¿Tienes Internet? - sin red", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paginaConEstadoDeErrorSeLimpiaYAvisaUnaVez() throws Exception {
		// Port 0 lets the system pick a free port. The handler holds back its 404 until the latch
		// opens, so the test can check the state before any status arrives.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		CountDownLatch respuesta = new CountDownLatch(1);
		servidor.createContext("/", intercambio -> {
			try {
				respuesta.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			intercambio.sendResponseHeaders(404, -1);
			intercambio.close();
		});
		servidor.start();
		try {
			String url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/falta.html";
			BrowserActivity lector = abrir(new Intent().putExtra("url", url));
			cliente(lector).onPageStarted(web(lector), url, null);
			// Finishing the same page twice must still produce at most one toast.
			cliente(lector).onPageFinished(web(lector), url);
			cliente(lector).onPageFinished(web(lector), url);
			// The page finishes without waiting for the server's answer.
			assertEquals(View.GONE, progreso(lector).getVisibility());
			assertEquals(0, ShadowToast.shownToastCount());
			respuesta.countDown();
			// Polls up to 500 times at 10 ms (about 5 s), draining the main looper each time. The
			// toast only appears after the server answers on another thread and the result reaches
			// the main looper.
			for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The 404 leads to the view being cleared and to a single toast with the site-failure
			// text.
			assertTrue(shadowOf(web(lector)).wasClearViewCalled());
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("Error de conexión. Fallo en Internet o en el sitio que accedes",
					ShadowToast.getTextOfLatestToast());
		} finally {
			servidor.stop(0);
		}
	}

	@Test
	public void enlacesDelSitioSeAbrenFuera() {
		BrowserActivity lector = abrirCapitulo();
		String delSitio = "http://www.jorgeloring.org/libro.html";
		// A link on the book's own site is handed to an external viewer with ACTION_VIEW, and the
		// method returns true so the WebView does not load it. Any other host stays in the WebView
		// and starts nothing.
		assertTrue(cliente(lector).shouldOverrideUrlLoading(web(lector), delSitio));
		Intent fuera = shadowOf(lector).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fuera.getAction());
		assertEquals(delSitio, fuera.getDataString());

		assertFalse(cliente(lector).shouldOverrideUrlLoading(web(lector), "http://127.0.0.1/otra.html"));
		assertNull(shadowOf(lector).getNextStartedActivity());
	}

	/** Records what findAll looks for; Robolectric's WebView does nothing with it. */
	@Implements(WebView.class)
	public static class ShadowBuscador extends ShadowWebView {
		/**
		 * Static so the test can read it after the activity's own WebView calls findAll. It
		 * outlives each instance, so tests reset it first.
		 */
		static String buscado;

		@Implementation
		protected int findAll(String texto) {
			buscado = texto;
			return 0;
		}
	}

	@Test
	@Config(shadows = ShadowBuscador.class)
	public void resaltaElNumeralTrasCargar() {
		ShadowBuscador.buscado = null;
		BrowserActivity lector = abrir(pagina("capitulo1.html", "Capítulo 1").putExtra("numeral", "2."));
		cliente(lector).onPageFinished(web(lector), PAGINA);
		// Nothing has been searched 700 ms after the page finishes, but by 800 ms the "numeral"
		// extra has gone to findAll. The highlight is therefore delayed by more than 700 ms and at
		// most 800 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNull(ShadowBuscador.buscado);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("2.", ShadowBuscador.buscado);
	}

	@Test
	public void marcaLaLectura() {
		BrowserActivity lector = abrirCapitulo();
		// "Marcar Lectura" stores this vertical offset as "posicion". It also stores the url extra
		// as received, not the resolved asset URL.
		web(lector).scrollTo(0, 75);
		pulsar(opciones(lector), "Marcar Lectura");
		assertEquals("capitulo1.html", preferencias().getString("url", null));
		assertEquals(75, preferencias().getInt("posicion", -1));
		assertEquals("Se guarda esta posición para continuar leyendo luego", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modoNocheYClaro() {
		// The night script sets every div's background to #666; the day script is the same with
		// #EEE.
		String noche = "javascript:divs=document.getElementsByTagName(\"div\");for (i=0;i<divs.length;i++){divs[i].style.background=\"#666\";}";
		BrowserActivity lector = abrirCapitulo();
		assertEquals(PAGINA, shadowOf(web(lector)).getLastLoadedUrl());
		MenuBuilder opciones = opciones(lector);
		// Each toggle loads its script, stores "N" or "D" under "modo", and retitles the item to
		// the opposite mode.
		assertEquals("Modo claro", pulsar(opciones, "Modo Noche").getTitle());
		assertEquals(noche, shadowOf(web(lector)).getLastLoadedUrl());
		assertEquals("N", preferencias().getString("modo", null));
		assertEquals("Modo Noche", pulsar(opciones, "Modo claro").getTitle());
		assertEquals(noche.replace("#666", "#EEE"), shadowOf(web(lector)).getLastLoadedUrl());
		assertEquals("D", preferencias().getString("modo", null));

		// With "N" already saved, a new activity starts with item 4 titled "Modo Claro" and
		// reapplies the night script once a page finishes.
		preferencias().edit().putString("modo", "N").commit();
		BrowserActivity otro = abrirCapitulo();
		assertEquals("Modo Claro", opciones(otro).getItem(4).getTitle());
		cliente(otro).onPageFinished(web(otro), PAGINA);
		assertEquals(noche, shadowOf(web(otro)).getLastLoadedUrl());
	}

	@Test
	public void contactoPorCorreo() {
		// "Contáctanos" wraps an ACTION_SEND email intent in a chooser; the test checks the first
		// recipient, the subject prefix and that a body is present.
		Intent selector = pulsar(abrirCapitulo(), "Contáctanos");
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals("contacto@app.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(correo.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Contacto"));
		assertNotNull(correo.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void calificaEnLaTiendaOEnLaWeb() {
		String ficha = "details?id=co.zalbedex.parasalvarte";
		// The first tap yields the store-scheme intent. With activity checks on, that intent has
		// no handler, so the activity falls back to the web store page, which the registered
		// browser resolves.
		assertEquals("market://" + ficha, pulsar(abrirCapitulo(), "Califícanos").getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + ficha));
		ResolveInfo navegador = new ResolveInfo();
		navegador.activityInfo = new ActivityInfo();
		navegador.activityInfo.packageName = "navegador";
		navegador.activityInfo.name = "Navegador";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, navegador);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(web.getDataString(), pulsar(abrirCapitulo(), "Califícanos").getDataString());
	}

	@Test
	public void escuchaLaPaginaActual() {
		// "Escuchar(Audio)" starts SpeechActivity with the page's url extra exactly as it was
		// received.
		Intent audio = pulsar(abrirCapitulo(), "Escuchar(Audio)");
		assertEquals(SpeechActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals("capitulo1.html", audio.getStringExtra("url"));
	}

	static void atras(BrowserActivity lector) {
		// Sends a full key press, down then up, as the system delivers it.
		lector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void atrasRecorreElHistorialYLuegoCierra() {
		BrowserActivity lector = abrirCapitulo();
		// While there is history, back calls goBack and keeps the activity open. Once there is
		// none, back finishes it without another goBack.
		shadowOf(web(lector)).setCanGoBack(true);
		atras(lector);
		assertEquals(1, shadowOf(web(lector)).getGoBackInvocations());
		assertFalse(lector.isFinishing());
		shadowOf(web(lector)).setCanGoBack(false);
		atras(lector);
		assertEquals(1, shadowOf(web(lector)).getGoBackInvocations());
		assertTrue(lector.isFinishing());
	}

	@Test
	public void inicioCierraYElEstadoGuardaLaPagina() {
		ActivityController<BrowserActivity> controlador =
				Robolectric.buildActivity(BrowserActivity.class, pagina("capitulo1.html", "Capítulo 1")).setup();
		// A history entry is pushed so that saving has a page to write. Restoring the bundle into
		// a fresh WebView must give that URL back.
		shadowOf(web(controlador.get())).pushEntryToHistory(PAGINA);
		Bundle estado = new Bundle();
		controlador.saveInstanceState(estado);
		WebView restaurada = new WebView(controlador.get());
		restaurada.restoreState(estado);
		assertEquals(PAGINA, restaurada.copyBackForwardList().getItemAtIndex(0).getUrl());

		// The home/up item finishes the activity.
		assertTrue(shadowOf(controlador.get()).clickMenuItem(android.R.id.home));
		assertTrue(controlador.get().isFinishing());
	}
}
