/*
 * WebViewClient that BrowserActivity configures through its setters before the first load and that
 * then reacts to page events. Links whose host contains a fixed domain go to an external app. Each
 * start shows the progress bar and re-arms a once-per-load error toast. Each finish hides the bar,
 * checks the URL's HTTP status on a background thread, schedules a find or a scroll 800 ms later
 * when a term or position was given, and applies the stored day/night colors through JavaScript.
 * The blErrorMostrado flag is shared by onPageStarted, onReceivedError and the status check.
 */
package co.zalbedex.parasalvarte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyBrowserView extends WebViewClient {

	private Activity myActivity;
	private String numeral;
	private WebView myView;
	private ProgressBar progress;

	// Para no mostrar multiples errores de conexion
	private boolean blErrorMostrado = false;

	/**
	 * -1 means no saved scroll position; any other value is scrolled to after each finished page.
	 */
	private int posicion = -1;

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public void setActivity(Activity actividad) {
		this.myActivity = actividad;
	}

	public void setProgressBar(ProgressBar pProgress) {
		this.progress = pProgress;
	}

	public void setNumeral(String mNumeral) {
		this.numeral = mNumeral;
	}

	// Los enlaces a este sitio se abren fuera de la aplicacion
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// getHost() is null for addresses without a host, such as bundled asset pages, so those
		// stay in the WebView; returning true cancels the load here because an ACTION_VIEW
		// activity takes it.
		String host = Uri.parse(url).getHost();
		if (host != null && host.contains("jorgeloring.org")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.myActivity.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		this.progress.setVisibility(View.VISIBLE);

		// Clearing the flag here lets each new page show at most one connection error toast.
		blErrorMostrado = false;

	}

	@Override
	public void onPageFinished(final WebView view, final String url) {

		// The status check runs again for every finished page, on its own thread so that the
		// screen does not wait for the network. A failing status then clears the view on the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				if (!estaUrlOk(url)){
					myActivity.runOnUiThread(new Runnable() {
						public void run() {

							view.clearView();

							if (!blErrorMostrado){
								Toast.makeText(myActivity.getApplicationContext(),
										"Error de conexión. Fallo en Internet o en el sitio que accedes",
										Toast.LENGTH_SHORT).show();

								blErrorMostrado = true;
							}
						}
					});
				}
			}
		}).start();

		// Kept in a field for the delayed runnables below.
		this.myView = view;

		this.progress.setVisibility(View.GONE);

		if (this.numeral != null) {
			// The 800 ms delay gives the page time to lay out before every match of numeral is
			// highlighted; setFindIsUp is looked up by reflection and any failure there is
			// ignored, leaving just the highlights.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					myView.findAll(numeral);
					try {
						Method m = WebView.class.getMethod("setFindIsUp",
								Boolean.TYPE);
						m.invoke(myView, true);

					} catch (Throwable ignored) {
					}
				}
			}, 800);

		}

		if (this.posicion != -1) {

			// Same 800 ms delay, then scrolls vertically to the saved offset while keeping the
			// current horizontal one.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					myView.scrollTo(myView.getScrollX(), posicion);
				}
			}, 800);

		}

		// Compruebo el estado del modo nocturno o diurno. Ejecuto el script y
		// actualizo la pantalla con lo leído

		if ("D".equals(this.myActivity.getApplicationContext()
				.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
				.getString("modo", "D"))) {

			// Day mode, also used when no "modo" is stored: black text on white with #EEE divs,
			// the same colors as the toggle in BrowserActivity.
			view.loadUrl("javascript:document.body.style.color=\"black\";");
			view.loadUrl("javascript:document.body.style.background=\"white\";");
			view.loadUrl("javascript:document.getElementsByTagName(\"div\").style.background=\"#EEE\";");
			view.loadUrl("javascript:divs=document.getElementsByTagName(\"div\");for (i=0;i<divs.length;i++){divs[i].style.background=\"#EEE\";}");

		} else {
			// Night mode: #EEEEEE text on black with #666 divs.
			view.loadUrl("javascript:document.body.style.color=\"#EEEEEE\";");
			view.loadUrl("javascript:document.body.style.background=\"black\";");
			view.loadUrl("javascript:divs=document.getElementsByTagName(\"div\");for (i=0;i<divs.length;i++){divs[i].style.background=\"#666\";}");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		this.progress.setVisibility(View.GONE);

		// The flag is shared with the status check, so one failed load shows only one of the two
		// toasts.
		if (!blErrorMostrado){
		
			Toast.makeText(view.getContext(),
					"Error de conexión. ¿Tienes Internet? - " + description,
					Toast.LENGTH_SHORT).show();
	
			blErrorMostrado = true;
		}
	}

	/**
	 * Sends a HEAD request and reports false only for status 400, 403, 404 or 500; any other
	 * status, and any exception from the request, counts as OK. It blocks on the network, so
	 * onPageFinished calls it from a background thread.
	 */
	private boolean estaUrlOk(String stUrl) {

		boolean blOk = true;
		
		HttpHead  httpRequest = new HttpHead(stUrl);
		HttpClient httpclient = new DefaultHttpClient();

		try {
			HttpResponse response = httpclient.execute(httpRequest);
			int status = response.getStatusLine().getStatusCode();
			
			if (HttpStatus.SC_FORBIDDEN == status || HttpStatus.SC_BAD_REQUEST == status
					|| HttpStatus.SC_NOT_FOUND == status || HttpStatus.SC_INTERNAL_SERVER_ERROR == status) {
				blOk = false;
			}
			
		} catch (Exception e) {
		
		} finally {
			// A new client is made per call, and shutting its connection manager down frees its
			// connections whether or not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		
		return blOk;

	}

}
