/*
 * Supplies the rows of a navigation list, where each row is a single text label whose string
 * resource depends on the row position and on whether the stored account is premium. getCount and
 * getTextForPosition both look up the same account through the injected DAO, using the user id
 * held in preferences, and they query again on each call. As a result the row count and the labels
 * change together when the premium flag changes. getView inflates one row layout and formats the
 * label with the app name.
 */
package se.norsaria.fotbollskampen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EBean
public class DrawerAdapter extends BaseAdapter {

    /**
     * Both injected fields are read on every count and label lookup; nothing is cached between
     * calls.
     */
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Account, Long> accountDao;
    @Pref
    FKPreferences_ prefs;

    @Override
    public int getCount() {

        int ret;
        try {
            // Any failure lands in the catch, including a missing account, and then yields the
            // non-premium count of 9.
            Account acc = accountDao.queryForId((long) prefs.userId().get());
            // Premium accounts get 8 rows and others 9, matching the highest case indexes 7 and 8
            // in getTextForPosition; the extra row is the upgrade entry.
            ret = acc.is_premium() ? 8 : 9;
        } catch (Exception e){
            e.printStackTrace();
            ret = 9;
        }
        return ret;
    }

    @Override
    public String getItem(int pos) {
        // Returns the label without the app-name argument that getView passes when formatting.
        return context.getString(getTextForPosition(pos));
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use inflates the row and stores the holder in the view's tag; a recycled view
        // hands back the same holder, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_draweritem, parent, false);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title string gets the app name as a format argument. On any failure the row is left
        // without text.
        try {
            holder.tv.setText(context.getString(getTextForPosition(pos), context.getString(R.string.APP_NAME)));
        }
        catch (Exception e){
            e.printStackTrace();
            holder.tv.setText("");
        }
        return convertView;
    }

    private int getDrawableForPosition(int pos) {
        return 0;
    }

    /**
     * Only SQLException is caught here, and then 0 is returned. A missing account gets the
     * non-premium entries, as in getCount.
     */
    private int getTextForPosition(int pos) {
        // ret stays 0 only when the query throws; every path through the switches returns
        // directly.
        int ret = 0;
        try {
            Account acc = accountDao.queryForId((long) prefs.userId().get());

            // The premium list leaves out the upgrade entry, so from position 4 on the labels
            // shift by one. Position 4 is settings for premium accounts and the upgrade entry
            // otherwise, and logout sits at 7 versus 8.
            if (acc != null && acc.is_premium()) {
                switch (pos) {
                    case 0:
                        return R.string.MENU_PLAY_TITLE;
                    case 1:
                        return R.string.MENU_BADGES_TITLE;
                    case 2:
                        return R.string.MENU_LEADERBOARD_TITLE;
                    case 3:
                        return R.string.MENU_CREATE_QUESTION_TITLE;
                    case 4:
                        return R.string.MENU_SETTINGS_TITLE;
                    case 5:
                        return R.string.MENU_CONTACT_TITLE;
                    case 6:
                        return R.string.MENU_ABOUT_TITLE;
                    case 7:
                        return R.string.MENU_LOGOUT_TITLE;
                    // Positions past the last row fall back to the account title.
                    default:
                        return R.string.PLAYER_PROFILE_ACCOUNT_TITLE;
                }
            } else {
                switch (pos) {
                    case 0:
                        return R.string.MENU_PLAY_TITLE;
                    case 1:
                        return R.string.MENU_BADGES_TITLE;
                    case 2:
                        return R.string.MENU_LEADERBOARD_TITLE;
                    case 3:
                        return R.string.MENU_CREATE_QUESTION_TITLE;
                    case 4:
                        return R.string.MENU_UPGRADE_PREMIUM_TITLE;
                    case 5:
                        return R.string.MENU_SETTINGS_TITLE;
                    case 6:
                        return R.string.MENU_CONTACT_TITLE;
                    case 7:
                        return R.string.MENU_ABOUT_TITLE;
                    case 8:
                        return R.string.MENU_LOGOUT_TITLE;
                    default:
                        return R.string.PLAYER_PROFILE_ACCOUNT_TITLE;
                }
            }
        } catch (SQLException e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Injected root context, used for inflating rows and resolving strings.
     */
    @RootContext
    Context context;

    static class ViewHolder {
        TextView tv;
    }
}
