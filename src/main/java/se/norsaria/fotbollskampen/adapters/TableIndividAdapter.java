package se.norsaria.fotbollskampen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.norsaria.fotbollskampen.Objects.Stats;
import se.norsaria.fotbollskampen.R;

/**
 * Leaderboard rows: position, name and the points of the period set by setTime (0 week, 1 month,
 * 2 season).
 */
@EBean
public class TableIndividAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    Stats[] items = new Stats[0];

    int time = 1;

    public void init(Stats[] in_items) {
        items = in_items;
    }

    public void setTime(int in_time) {
        time = in_time;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Stats getItem(int pos) {
        return items[pos];
    }

    @Override
    public long getItemId(int pos) {
        return items[pos].getUser_id();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_tablerow, parent, false);
        }
        Stats s = items[pos];
        int points = time == 0 ? s.getW_scores() : time == 1 ? s.getM_scores() : s.getY_scores();
        ((TextView) convertView.findViewById(R.id.tableposition)).setText(String.valueOf(pos + 1));
        ((TextView) convertView.findViewById(R.id.tableteam)).setText(s.getDisplay_name());
        ((TextView) convertView.findViewById(R.id.tablepoints)).setText(String.valueOf(points));
        return convertView;
    }
}
