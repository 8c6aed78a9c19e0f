package co.zalbedex.parasalvarte;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each item is a Map whose "nombre" key gives the row text and whose "nivel" key picks the style:
 * 0 gives size 22, 1 gives 18, 2 gives 15 in italics.
 */
public class TemasAdapter extends ArrayAdapter {

	private Context mContext = null;
	private ArrayList<Map<String, String>> mLista = null;
	private int mResource;
	
	public TemasAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	public TemasAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
	public TemasAdapter(Context context, int resource,int textViewResourceId, List objects) {
		super(context, resource,textViewResourceId, objects);
	}
	public TemasAdapter(Context context, int resource, int textViewResourceId,Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	/**
	 * getView reads mContext, mLista and mResource, which only this constructor sets.
	 */
	public TemasAdapter(Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
		
		mContext = context;
		// Asignamos nuestra lista a la lista de la clase y el recurso XML
		mLista = (ArrayList<Map<String, String>>) objects;
		mResource = resourceId;
		
	}
	
	
	public TemasAdapter(Context context, int textViewResourceId, Object[] objects) {
		super(context, textViewResourceId, objects);
	}
	
	public void setList(List lista) {
		
		// The new list must be an ArrayList, or this cast throws ClassCastException.
		mLista = (ArrayList<Map<String, String>>) lista;
		notifyDataSetChanged();
	}
	
	// The rows come from mLista, which setList replaces, so the count is taken from it too.
	public int getCount() {
		return mLista != null ? mLista.size() : super.getCount();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		//  Crear un inflador de un XML para el Layout
		LayoutInflater inflater = (LayoutInflater) mContext
		  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//  Obtenemos el recurso XML y lo tratamos para obtener la vista
		View rowView = inflater.inflate(mResource, parent, false);
		
		// Obtenemos los text view identificados
		TextView textNombre = (TextView) rowView.findViewById(android.R.id.text1);
		
		Map<String, String> temaMap = mLista.get(position);

		//  Obtenemos la cadena de texto y  la preparamos para mostrar
	    String nombre =  "" + temaMap.get("nombre") ;
	    
	    
		textNombre.setText(nombre);
		 
		textNombre.setTextColor(Color.parseColor("#FFFFFF"));
		// el nivel del elemento determina su tamaño y color de fondo
		String nivel =  "" + temaMap.get("nivel");
	    
	    
	    	
	    // A missing "nivel" becomes "null" here, and parseInt throws NumberFormatException on it.
	    // Levels other than 0 to 2 keep the default size and background.
	    int inNivel = Integer.parseInt(nivel);
	    
	    switch (inNivel) {
	    case 0:
	    	// especificar nuevo tamaño
	    	textNombre.setTextSize(22);
	    	// modificar color de fondo
	    	rowView.setBackgroundResource(R.color.list_background0);
	    	
	    	 
	    	break;
	    	
	    case 1:
	    	// color de fondo
	    	textNombre.setBackgroundResource(R.color.list_background1);
	    	// especificar nuevo tamaño
	    	textNombre.setTextSize(18);
	    	rowView.setBackgroundResource(R.color.list_background1);
	    	
	    	break;
	    	
	    case 2:

	    	// especificar nuevo tamaño
	    	textNombre.setTextSize(15);
	    	// cursiva
	        textNombre.setTypeface(null, Typeface.ITALIC);
	        
	        rowView.setBackgroundResource(R.color.list_background2);
	        

	    
	}
	    
	    return rowView;
	
}
}
