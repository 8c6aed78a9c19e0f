/*
 * Robolectric tests for SpeechActivity. Each test opens it with a page url and reports the
 * text-to-speech engine ready by calling onInit(SUCCESS) directly. It then checks the paragraph
 * rows shown and the text the shadow engine was asked to speak. Rows are read back from the list
 * adapter, and the two buttons are reached through the layout around that list.
 */
package co.zalbedex.parasalvarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {

	/** As "Escuchar(Audio)" starts it, with the engine then reporting itself ready. */
	static SpeechActivity escuchar(String url) {
		SpeechActivity voz = Robolectric.buildActivity(SpeechActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		// The readiness callback is delivered here by hand, so speaking can start without waiting
		// on the engine.
		voz.onInit(TextToSpeech.SUCCESS);
		return voz;
	}

	static ListView parrafos(SpeechActivity voz) {
		return (ListView) voz.findViewById(R.id.parrafos);
	}

	static List<String> filas(SpeechActivity voz) {
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < parrafos(voz).getAdapter().getCount(); i++) {
			filas.add((String) parrafos(voz).getAdapter().getItem(i));
		}
		return filas;
	}

	static List<String> hablado() {
		// Drains the main looper first so that queued work has reached the engine before the
		// spoken list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	static void pulsarBoton(SpeechActivity voz, int boton) {
		// Assumes the list's parent holds a button container as child 0. Button 0 reads everything
		// and button 1 stops.
		ViewGroup botones = (ViewGroup) ((ViewGroup) parrafos(voz).getParent()).getChildAt(0);
		botones.getChildAt(boton).performClick();
	}

	@Test
	public void listaLosParrafosLimpios() {
		// Rows are compared exactly, including the runs of spaces left in the second numeral.
		assertEquals(Arrays.asList("Capítulo 1",
				"1. El primer numeral cuenta que la lectura empieza aquí.",
				"2. El segundo numeral dice  sigue leyendo   sin prisa  y  paso a paso   nota .",
				"3. El tercer numeral cierra el capítulo."), filas(escuchar("capitulo1.html")));
	}

	@Test
	public void unParrafoSeLeeHastaElFinal() {
		SpeechActivity voz = escuchar("capitulo1.html");
		// Tapping row 2 speaks from that row to the end, which here is rows 2 and 3 of the four.
		parrafos(voz).performItemClick(null, 2, 2);
		assertEquals(filas(voz).subList(2, 4), hablado());
	}

	@Test
	public void todoEmpiezaPorElPrimeroYDetenerCorta() {
		SpeechActivity voz = escuchar("capitulo1.html");
		// Button 0 reads every row, starting from the first.
		pulsarBoton(voz, 0);
		assertEquals(filas(voz), hablado());

		SpeechActivity otra = escuchar("capitulo1.html");
		parrafos(otra).performItemClick(null, 0, 0);
		// Stopping right after a tap on row 0 leaves only row 0 spoken, so the rest is never read.
		pulsarBoton(otra, 1);
		assertEquals(filas(otra).subList(0, 1), hablado());
	}

	@Test
	public void paginaIlegibleAvisaYQuedaVacia() {
		// An unreadable page shows an error toast and leaves an empty list, and then neither
		// button speaks anything.
		SpeechActivity voz = escuchar("falta.html");
		assertEquals("Error al cargar el texto", ShadowToast.getTextOfLatestToast());
		assertEquals(0, parrafos(voz).getAdapter().getCount());
		pulsarBoton(voz, 0);
		pulsarBoton(voz, 1);
		assertTrue(hablado().isEmpty());
	}

	@Test
	public void inicioCierra() {
		SpeechActivity voz = escuchar("capitulo1.html");
		// The home/up item finishes the activity.
		assertTrue(shadowOf(voz).clickMenuItem(android.R.id.home));
		assertTrue(voz.isFinishing());
	}
}
