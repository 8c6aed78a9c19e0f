/*
 * Reads a bundled HTML page aloud paragraph by paragraph with the platform TextToSpeech engine.
 * onCreate starts the engine, loads the asset named by the "url" extra into parrafos, and lists
 * the paragraphs. Tapping a row or the play-all handler calls reproducir, which flushes the engine
 * and speaks one paragraph with its index as utterance id. When an utterance completes, the
 * listener set in onInit speaks the next index on the UI thread unless stop was set or the last
 * paragraph was reached, so playback chains to the end. onDestroy stops and shuts down the engine.
 */
package co.zalbedex.parasalvarte;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class SpeechActivity extends SherlockActivity implements
		TextToSpeech.OnInitListener {

	private ListView listaParrafos;

	SubMenu opciones;
	ShareActionProvider shareAction;


	View buscarView;

	/**
	 * Index of the paragraph being spoken; the completion listener speaks the one after it.
	 */
	int inParrafoActual;

	TextToSpeech tts;

	TextView txtNumeral;
	
	/**
	 * Id of the last completed utterance, which reproducir sets to the paragraph index.
	 */
	String utterId;
	

	/**
	 * Non-blank paragraphs in reading order, filled once in onCreate before the adapter is built
	 * on them.
	 */
	ArrayList<String> parrafos = new ArrayList<String>();

	/**
	 * Set by onClickStop so that a completing utterance does not start the next paragraph; cleared
	 * whenever playback is started again.
	 */
	boolean stop = false;

	@Override
	public void onInit(int status) {
	
	
		if (status != TextToSpeech.SUCCESS) {
			Log.e("TTS", "Initilization Failed!");
		}
		
		        // The completion callback may arrive on another thread, so the advance is posted
		        // with runOnUiThread.
		        tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
		            public void onUtteranceCompleted(String uttId) {
		                utterId = uttId;
		                Log.d("TAG", uttId);
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	
		                    	// Example: with 5 paragraphs, finishing index 3 speaks 4, while
		                    	// finishing 4 stops because 4 is not below 5 - 1.
		                    	if (!stop && inParrafoActual<parrafos.size()-1){
		                    		
		                    		reproducir(inParrafoActual+1);
		                    	}
		                    }
		                });
		            }
		        });
		
		
		}
	
	
	@Override
	public void onDestroy() {
		
		
		
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.speech);
		
		// Passing this as listener makes onInit run once the engine is ready.
		tts = new TextToSpeech(this, this);
		
		String stUrl = this.getIntent().getStringExtra("url");

		
		// Paragraphs are loaded before the adapter is built on the list; on a read error the list
		// stays empty and a toast is shown.
		llenarParrafos (stUrl);
		
		this.listaParrafos= (ListView) findViewById(R.id.parrafos);
		
		this.listaParrafos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position,
						long id) {
					
					// Tapping a row restarts chained playback from that paragraph.
					stop = false;
					reproducir (position);
				}						
			});


		ArrayAdapter<String> parrafosAdapter = new ArrayAdapter<String>(
				getApplicationContext(), android.R.layout.simple_list_item_1, parrafos);

		this.listaParrafos.setAdapter(parrafosAdapter);


	}

	public boolean onCreateOptionsMenu(Menu menu) {
		


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked
			finish();
			return true;
		default:

			return super.onOptionsItemSelected(item);

		}
	}

	
	/**
	 * position must be a valid index into parrafos. QUEUE_FLUSH drops any queued speech, and the
	 * paragraph index is used as the utterance id.
	 */
	private void reproducir (int position){
		
		inParrafoActual = position;
		
		// QUEUE_FLUSH alone would drop the current utterance; the explicit stop adds a toast if
		// stopping fails.
		if (tts.isSpeaking()) {
			if (tts.stop() == TextToSpeech.ERROR) {
				Toast.makeText(getApplicationContext(), "Error deteniendo", Toast.LENGTH_SHORT).show();
			}
		}
		
		String stparrafo = parrafos.get(position);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + position);
		tts.speak(stparrafo, TextToSpeech.QUEUE_FLUSH, params);
		
	}
	
	private void llenarParrafos (String stUrl){
		
		String thisLine, myString="";
		
		BufferedReader myReader =null;
		
		try{

			// stUrl is the same path under the assets' www folder that BrowserActivity loads.
			InputStream theHTML = this.getResources().getAssets().open("www/"+stUrl);

			 // Lines are joined with a space, as HTML reads a line break, so the paragraph breaks
			 // come only from Html.fromHtml's block elements, which are split on newline below.
			 myReader = new BufferedReader(new InputStreamReader(theHTML,"ISO-8859-1"));

			 while ((thisLine=myReader.readLine()) != null) {
		     
				 myString = myString + thisLine + " ";
		      
				 
			 }
	     
				 // Html.fromHtml drops tags and ends block elements with newlines, e.g. "<p>Uno
				 // (a)</p><p>Dos</p>" splits into "Uno (a)", an empty piece and "Dos", and the
				 // loop then turns "Uno (a)" into "Uno  a ".
				 String piezas[] = Html.fromHtml(myString).toString().split("\\n");
		     
				 for (int j=0; j< piezas.length; j++){
		    
					 
					 // Brackets, double quotes, guillemets and non-breaking spaces become plain
					 // spaces before the text is listed and spoken.
					 piezas[j]=piezas[j].replace('(', ' ').replace(')', ' ');
					 piezas[j]=piezas[j].replace('"', ' ').replace('[',' ').replace(']',' ');
					 piezas[j]=piezas[j].replace('«', ' ').replace('»',' ');
					 piezas[j]=piezas[j].replace('\u00A0', ' ');
					 
					 // Only pieces with visible text are kept, so blank lines between blocks never
					 // become list rows.
					 if (piezas[j].trim().length()!=0){
					 	
					 	this.parrafos.add(piezas[j]);

					 }
					 
				 }
		    
		}
		catch (Exception er){
				er.printStackTrace();
				
				Toast.makeText(getApplicationContext(), "Error al cargar el texto", Toast.LENGTH_SHORT).show();

		}
		finally{
			
			// myReader stays null if opening the asset failed; closing it also closes the asset
			// stream.
			if (myReader != null){

				try {
					myReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}
	
	public void onClickTodo(View v) {
		
		// An empty list, as after a read error, makes play-all do nothing.
		if (parrafos.size()>0){
			stop = false;
			reproducir (0);
		}
	}
	
	public void onClickStop(View v) {
		// Setting stop before tts.stop() keeps the completion listener from chaining to the next
		// paragraph.
		stop = true;
		
		if (tts.stop() == TextToSpeech.ERROR) {
			Toast.makeText(getApplicationContext(), "Error deteniendo", Toast.LENGTH_SHORT).show();
		}
	}
	
	

}
