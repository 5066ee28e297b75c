/*
 * Fills R.layout.row_item rows from the DataModel list handed to ArrayAdapter. getView reuses a
 * row the list hands back and finds its four TextViews through the ViewHolder stored in the row's
 * tag.
 */
package anf.schoolbok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each DataModel's four fields in one R.layout.row_item row.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> {

    /**
     * Kept in each row's tag so a recycled row skips the four findViewById lookups.
     */
    private static class ViewHolder {
        TextView txtName, txtType, txtVersion, txtFeature;
    }

    public CustomAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.row_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModel dataModel = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means no row can be reused, so one is inflated and its holder
        // attached once.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtName = convertView.findViewById(R.id.name);
            viewHolder.txtType = convertView.findViewById(R.id.type);
            viewHolder.txtVersion = convertView.findViewById(R.id.version_number);
            viewHolder.txtFeature = convertView.findViewById(R.id.feature);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All four texts are set on every call because a recycled row still shows the previous
        // item's values.
        viewHolder.txtName.setText(dataModel.getName());
        viewHolder.txtType.setText(dataModel.getType());
        viewHolder.txtVersion.setText(dataModel.getVersion_number());
        viewHolder.txtFeature.setText(dataModel.getFeature());
        return convertView;
    }
}
