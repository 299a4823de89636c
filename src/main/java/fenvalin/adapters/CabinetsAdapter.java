/*
 * Binds each Cabinet to one cabinet_item_list row. A row shows the model string, the labelled new
 * serie, and an exists or not-exists text picked by getNotExists. Because the adapter wraps the
 * caller's list, sorting that list shows up after notifyDataSetChanged.
 */
package fenvalin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenvalin.R;
import fenvalin.model.Cabinet;

/**
 * A row per cabinet: model, new serie and whether it exists. Works on the caller's list itself.
 */
public class CabinetsAdapter extends ArrayAdapter<Cabinet> {

    public CabinetsAdapter(Context context, List<Cabinet> cabinets) {
        super(context, R.layout.cabinet_item_list, cabinets);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none is recycled. Every text is set on each call, so a
        // reused row keeps nothing from its previous cabinet.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cabinet_item_list, parent, false);
        }
        // The label and the serie are joined with one space, for example label plus "123" gives
        // "label 123".
        Cabinet cabinet = getItem(position);
        ((TextView) convertView.findViewById(R.id.cabinet_model_textview)).setText(cabinet.getModelString());
        ((TextView) convertView.findViewById(R.id.cabinet_serie_textview)).setText(getContext().getString(R.string.cabinet_serie_unilever_label) + " " + cabinet.getSerieNouaString());
        ((TextView) convertView.findViewById(R.id.cabinet_exists_textview)).setText(cabinet.getNotExists() ? R.string.cabinet_not_exists : R.string.cabinet_exists);
        return convertView;
    }
}
