/*
 * Renders each stop as a row with its number and description, reading the same List the activity
 * passes in so its in-place changes show after notifyDataSetChanged. getView reuses a recycled row
 * when given one, otherwise inflates a new one, then fills its two text views.
 */
package it.raldevex.wimb.bo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Il RubricaListViewAdapter e' l'adapter usato per mostrare numero e descrizione delle fermate in rubrica.
 * 
 */
public class RubricaListViewAdapter extends ArrayAdapter<Fermata> {

    private List<Fermata> fermate;
    private LayoutInflater layoutInflater;

    public RubricaListViewAdapter(Context context, int textViewResourceId, List<Fermata> objects) {
        super(context, textViewResourceId, objects);
        // Keeps the caller's list reference, which getView indexes directly by row position.
        this.fermate = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.rubrica_item, null);
        }
        else {
            view = convertView;
        }

        TextView numero = (TextView) view.findViewById(R.id.rubrica_item_numero);
        TextView descrizione = (TextView) view.findViewById(R.id.rubrica_item_descrizione);

        Fermata fermata = fermate.get(position);
        numero.setText(fermata.getNumero());
        descrizione.setText(fermata.getDescrizione());

        return view;
    }
}
