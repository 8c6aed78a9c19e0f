/*
 * Shows one page in a WebView inside an action-bar activity, either an address loaded as given or
 * a page bundled under the assets' www folder, and adds reading tools through an options submenu.
 * onCreate builds a MyBrowserView client and hands it the optional search term, saved scroll
 * position and progress bar from the launching intent. It then loads the page and reads the
 * day/night mode from the "PREFERENCE" store. The menu items send mail, open the app's store page,
 * pass the asset path to SpeechActivity, save the scroll position, and toggle the mode. The toggle
 * restyles the page through JavaScript and stores "modo", which MyBrowserView reapplies after each
 * load.
 */
package co.zalbedex.parasalvarte;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

public class BrowserActivity extends SherlockActivity {

	/**
	 * Submenu built in onCreateOptionsMenu that holds every option item; its own item is shown as
	 * an always-visible overflow icon.
	 */
	SubMenu opciones;
	ShareActionProvider shareAction;

	View buscarView;

	/**
	 * Day/night toggle item; its title names the mode it will switch to.
	 */
	MenuItem noche;

	WebView myWebView = null;

	/**
	 * Asset-relative path of the page, set only when the intent carries a "nombre" extra; the
	 * reading-aloud and bookmark items pass it on.
	 */
	String stUrl = "";
	String stNombre = "";

	boolean loadingTab = false;

	String stTitle = "";

	int inicio = 0;
	int fin = 0;

	String texto = "";

	/**
	 * Display mode, "D" for day or "N" for night; loaded from preferences at the end of onCreate
	 * and flipped by the toggle item, which also stores it.
	 */
	String modo = "D";
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		setContentView(R.layout.browserview);
		// The client is created first so the intent extras can be handed to it; it needs the
		// activity for toasts, intents and preferences.
		MyBrowserView viewCliente = new MyBrowserView();
		viewCliente.setActivity(this);

		this.myWebView = (WebView) findViewById(R.id.webview);

		// Si se provee parametros, se procede
		if (this.getIntent().getStringExtra("numeral") != null) {
			String stNumeral = this.getIntent().getStringExtra("numeral");
			viewCliente.setNumeral(stNumeral);
		}

		// -1 means no position both here and in MyBrowserView's initial posicion, so the client
		// only gets a value when a real scroll offset arrived.
		if (this.getIntent().getIntExtra("posicion", -1) != -1) {
			int inPosicion = this.getIntent().getIntExtra("posicion", -1);
			viewCliente.setPosicion(inPosicion);
		}

		
		ProgressBar progreso = (ProgressBar)findViewById(R.id.ProgressBar);	
		viewCliente.setProgressBar(progreso);

		// JavaScript must be on for the javascript: loads that apply the day/night colors.
		this.myWebView.getSettings().setBuiltInZoomControls(true);
		this.myWebView.getSettings().setJavaScriptEnabled(true);
		this.myWebView.getSettings().setDomStorageEnabled(true);
		this.myWebView.setWebViewClient(viewCliente);

		String stUrl = "" + this.getIntent().getStringExtra("url");

		// Without "nombre" the url is loaded as given; with it, the url is a path under the
		// assets' www folder, e.g. "cap1.html" is loaded from www/cap1.html, and is kept in stUrl
		// for the menu items.
		if (this.getIntent().getStringExtra("nombre") == null) {
			this.myWebView.loadUrl(stUrl);
		} else {
			this.stNombre = ""
					+ this.getIntent().getStringExtra("nombre");

			this.myWebView.loadUrl("file:///android_asset/www/" + stUrl);
			this.stUrl = stUrl;
		}

		// MyBrowserView.onPageFinished reads the same file and key, so both sides agree on the
		// mode.
		SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		modo = settings.getString("modo", "D");

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back walks the WebView history first; only when there is nothing to go back to does the
		// key reach the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		// si no se cumplen las condiciones anteriores se delega el comportamiento al
		// padre
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	



		// The up arrow enabled here is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.opciones = menu.addSubMenu("Opciones");

		// --------------------------------------------------------

		MenuItem feed = this.opciones.add("Contáctanos");
		feed.setIcon(android.R.drawable.ic_menu_send);
		feed.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// The chooser lets the user pick any app that handles ACTION_SEND, with
						// recipient, subject and opening text prefilled.
						Intent correo = new Intent(Intent.ACTION_SEND);

						correo.setType("text/html");

						correo.putExtra(Intent.EXTRA_EMAIL,
								new String[] { "contacto@app.example" });

						correo.putExtra(
								Intent.EXTRA_SUBJECT,
								"Contacto -Para Salvarte");

						correo.putExtra(
								Intent.EXTRA_TEXT,
								"Hola, tengo estos comentarios o sugerencias para tu aplicación: ");

						startActivity(Intent.createChooser(correo,
								"Contáctanos"));

						return true;
					}
				});
		// --------------------------------------------------------

		MenuItem califica = this.opciones.add("Califícanos");
		califica.setIcon(android.R.drawable.checkbox_on_background);

		califica.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// The market: scheme needs a store app; if none can take it,
						// ActivityNotFoundException is thrown and the same listing is opened over
						// http instead.
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=co.zalbedex.parasalvarte")));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=co.zalbedex.parasalvarte")));
						}

						return true;
					}
				});

		// --------------------------------------------------------

		MenuItem leer = this.opciones.add("Escuchar(Audio)");
		leer.setIcon(android.R.drawable.ic_btn_speak_now);
		leer.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// SpeechActivity opens the same asset file under "www/" and splits it into
				// paragraphs to speak.
				Intent miIntent = new Intent(BrowserActivity.this,
						SpeechActivity.class);

				miIntent.putExtra("url", stUrl);

				startActivity(miIntent);

				return true;
			}
		});

		// --------------------------------------------------------

		MenuItem posicion = this.opciones.add("Marcar Lectura");
		posicion.setIcon(android.R.drawable.ic_menu_mylocation);
		posicion.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						Toast.makeText(
								BrowserActivity.this
										.getApplicationContext(),
								"Se guarda esta posición para continuar leyendo luego",
								Toast.LENGTH_SHORT).show();

						// Stores the page path and the current vertical scroll offset under "url"
						// and "posicion", the same offset unit MyBrowserView scrolls to.
						SharedPreferences settings = getSharedPreferences(
								"PREFERENCE", MODE_PRIVATE);
						settings.edit()
								.putString("url", stUrl)
								.putInt("posicion",
										myWebView.getScrollY())
								.commit();
						return true;
					}
				});

		// --------------------------------------------------------
		
		if (modo.equals("D")) {
			noche = this.opciones.add("Modo Noche");
		} else {
			noche = this.opciones.add("Modo Claro");
		}

		noche.setIcon(android.R.drawable.ic_menu_mylocation);
		noche.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// The page already on screen is restyled with three javascript: loads rather than
				// reloaded: night gives #EEEEEE text on black with #666 divs, day gives black on
				// white with #EEE divs.
				if (modo.equals("D")) {

					// Pasa de MODO DIURNO a NOCTURNO

					myWebView
							.loadUrl("javascript:document.body.style.color=\"#EEEEEE\";");
					myWebView
							.loadUrl("javascript:document.body.style.background=\"black\";");

					item.setTitle("Modo claro");

					modo = "N";

					myWebView
							.loadUrl("javascript:divs=document.getElementsByTagName(\"div\");for (i=0;i<divs.length;i++){divs[i].style.background=\"#666\";}");

				} else {

					// Pasa de MODO NOCTURNO a DIURNO

					myWebView
							.loadUrl("javascript:document.body.style.color=\"black\";");
					myWebView
							.loadUrl("javascript:document.body.style.background=\"white\";");

					item.setTitle("Modo Noche");

					modo = "D";

					myWebView
							.loadUrl("javascript:divs=document.getElementsByTagName(\"div\");for (i=0;i<divs.length;i++){divs[i].style.background=\"#EEE\";}");
				}

				// Storing the mode lets onCreate and MyBrowserView's onPageFinished apply it to
				// later pages.
				SharedPreferences settings = getSharedPreferences(
						"PREFERENCE", MODE_PRIVATE);
				settings.edit().putString("modo", modo).commit();

				return true;
			}
		});

		// The submenu's own item becomes the overflow icon, always shown in the action bar.
		this.opciones.getItem().setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark);
		this.opciones.getItem().setShowAsAction(
		MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// android.R.id.home is the up arrow enabled in onCreateOptionsMenu; it closes this
		// activity.
		case android.R.id.home:
			// app icon in action bar clicked
			finish();
			return true;
		default:

			return super.onOptionsItemSelected(item);

		}
	}

	/**
	 * Builds a plain-text share intent with the title as subject and the link as body.
	 */
	private Intent shareIntent(String linkShare, String titleShare) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, titleShare);
		intent.putExtra(Intent.EXTRA_TEXT, linkShare);
		return intent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Adds the WebView's history state to the saved bundle after the activity's own state.
		this.myWebView.saveState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is prepared each time it is shown, and in night mode the body colors are
		// reapplied then, with white text rather than the toggle's #EEEEEE.
		if (modo.equals("N")) {
			myWebView.loadUrl("javascript:document.body.style.color=\"white\";");
			myWebView
					.loadUrl("javascript:document.body.style.background=\"black\";");
		}
		return true;

	}

}
