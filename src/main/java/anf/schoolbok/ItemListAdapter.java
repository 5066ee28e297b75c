package anf.schoolbok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each student in its own row and hands the row's marks field to its Bean. Rows are never
 * recycled for another student, so the marks typed stay with that student however the list is
 * scrolled.
 */
public class ItemListAdapter extends ArrayAdapter<Bean> {
    private final int resource;

    public ItemListAdapter(Context context, int resource, ArrayList<Bean> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bean bean = getItem(position);
        if (bean.getEditText() != null) {
            return (View) bean.getEditText().getParent();
        }
        View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.student_name)).setText(bean.getName());
        ((TextView) row.findViewById(R.id.admission_no)).setText(String.valueOf(bean.getTotal()));
        ((TextView) row.findViewById(R.id.total)).setText("/ " + bean.getTotalMarks());
        bean.setEditText(row.findViewById(R.id.obtained));
        return row;
    }
}
