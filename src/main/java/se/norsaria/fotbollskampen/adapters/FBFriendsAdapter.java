/*
 * Shows an array of players as rows, each with a name and an avatar image loaded asynchronously
 * through Picasso. The array is handed over through init and read directly by getCount, getItem,
 * getItemId and getView; until init is called the list is empty. Each row reuses a cached holder
 * and chooses between an uncropped team logo and a circle-cropped avatar based on the avatar path.
 */
package se.norsaria.fotbollskampen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EBean
public class FBFriendsAdapter extends BaseAdapter {

    /**
     * Null until init; getCount treats null as zero rows, while getItem and getItemId index the
     * array directly and need init first.
     */
    Player[] items = null;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Team, Long> teamDao;

    public void init(Player[] in_items) {
        items = in_items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Player getItem(int pos) {
        return items[pos];
    }

    @Override
    public long getItemId(int pos) {
        return items[pos].getId();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchplayeritem, parent, false);
            holder = new ViewHolder();
            holder.display_name = (TextView) convertView.findViewById(R.id.display_name);
            holder.teampic = (ImageView) convertView.findViewById(R.id.teampic);
            holder.smallTeam = (ImageView) convertView.findViewById(R.id.smallTeam);
            holder.level = (TextView) convertView.findViewById(R.id.level);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.display_name.setText(items[pos].getDisplay_name());
        // Reset to visible on every bind, since a recycled row may have had it hidden by a
        // team-logo avatar.
        holder.smallTeam.setVisibility(View.VISIBLE);

        if (items[pos].getAvatar() != null) {
            // An avatar path containing "team_logotypes" is shown uncropped and hides the small
            // team icon; any other path is cropped to a circle. A failed load shows the
            // placeholder drawable.
            if (items[pos].getAvatar().contains("team_logotypes")) {
                Picasso.with(context).load(items[pos].getAvatar()).error(R.drawable.ic_container).into(holder.teampic);
                holder.smallTeam.setVisibility(View.GONE);
            } else {
                Picasso.with(context).load(items[pos].getAvatar()).error(R.drawable.ic_container).transform(new CropCircleTransformation()).into(holder.teampic);
            }
        } else {
            // Without an avatar, the placeholder itself is loaded and cropped to a circle.
            Picasso.with(context).load(R.drawable.ic_container).transform(new CropCircleTransformation()).into(holder.teampic);
        }

        return convertView;
    }

    @RootContext
    protected Context context;

    static class ViewHolder {
        ImageView teampic;
        TextView display_name;
        ImageView smallTeam;
        TextView level;
    }
}
