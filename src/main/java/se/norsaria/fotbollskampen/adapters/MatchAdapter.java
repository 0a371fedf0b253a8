/*
 * Renders a sectioned list of game sessions, one row per session, with optional section headers
 * and a layout chosen by session state. setData supplies the sessions and a list of section
 * starts. getView uses the sections to show headers and to round the bottom of each section's last
 * row. It then splits the session's player entries into the current user's and the opponent's by
 * matching the user id from preferences. Those entries, the players loaded from the local database
 * and the session's state context decide whether the active or the history views are filled.
 * getTimeDiffString turns an update time into short or long elapsed-time text, and a listener
 * supplied by the host is attached to the clear button of the ended section.
 */
package se.norsaria.fotbollskampen.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import se.norsaria.fotbollskampen.Objects.Guess;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.PlayerServer;
import se.norsaria.fotbollskampen.Objects.Session;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EBean
public class MatchAdapter extends BaseAdapter {

    @Pref
    FKPreferences_ prefs;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Player, Long> playerDao;
    @RootContext
    protected Context context;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Team, Long> baseTeamDao;

    /**
     * The session list; getCount and getItem read it, and setData replaces it.
     */
    private ArrayList<Session> items = new ArrayList<>();

    /**
     * Each pair is (row position where a section begins, string resource id of its header). The
     * positions are compared against getView's pos, so they index into items.
     */
    ArrayList<Pair<Integer, Integer>> sections = new ArrayList<>();

    /**
     * They carry the player entries found in the loop in getView to the score and WAITING code
     * later in the same call.
     */
    private PlayerServer myPlayerServer;
    private PlayerServer opPlayerServer;

    /**
     * Replaces both lists; no change notification is sent here, so callers refresh the list view
     * themselves.
     */
    public void setData(ArrayList<Session> in_items, ArrayList<Pair<Integer, Integer>> in_sections) {
        items = in_items;
        sections = in_sections;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Session getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_matchitem, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.round = (TextView) convertView.findViewById(R.id.matchid);
            holder.opponent = (TextView) convertView.findViewById(R.id.opponent);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.header = (TextView) convertView.findViewById(R.id.item_header_text);
            holder.activeHolder = (LinearLayout) convertView.findViewById(R.id.activeHolder);
            holder.historyHolder = (LinearLayout) convertView.findViewById(R.id.historyHolder);
            holder.historyMatchStatus = (TextView) convertView.findViewById(R.id.historyMatchStatus);
            holder.historyVersus = (TextView) convertView.findViewById(R.id.historyVersus);
            holder.rootRelative = (RelativeLayout) convertView.findViewById(R.id.rootRelative);
            holder.win_star = (ImageView) convertView.findViewById(R.id.star);
            holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.headerHolder);
            holder.cross = (ImageView) convertView.findViewById(R.id.cross);
            holder.newComment = (TextView) convertView.findViewById(R.id.newComment);
            holder.banner = (ImageView) convertView.findViewById(R.id.banner);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean visible = false;
        boolean lastItem = false;

        // A row gets a header when a section starts at its position, and a rounded-bottom
        // background when the next section starts right after it or it is the final item. Example:
        // five items with sections at 0 and 3 give headers on rows 0 and 3 and rounded bottoms on
        // rows 2 and 4. With an empty sections list the loop never runs, so no row gets a header
        // or a rounded bottom.
        for (int i = 0; i < sections.size(); i++) {
            if (pos == sections.get(i).first) {
                visible = true;
                holder.headerHolder.setVisibility(View.VISIBLE);

                // Only the ended-history header shows the clear button and receives the listener;
                // other headers hide it.
                holder.cross.setVisibility(sections.get(i).second == R.string.GAME_LIST_ENDED_SECTION ? View.VISIBLE : View.GONE);

                holder.header.setText(sections.get(i).second);

                if (sections.get(i).second == R.string.GAME_LIST_ENDED_SECTION) {
                    holder.cross.setOnClickListener(clearHistoryListener);
                }
            }
            if ((pos + 1) == sections.get(i).first || (pos == (items.size() - 1))) {
                lastItem = true;
            }
        }
        if (!visible) {
            holder.headerHolder.setVisibility(View.GONE);
        }
        if (lastItem) {
            holder.rootRelative.setBackgroundResource(R.drawable.list_item_background_bottomround);
        } else {
            holder.rootRelative.setBackgroundResource(R.drawable.list_item_background);
        }

        Session s = getItem(pos);
        Player myPlayer = null;
        Player otherPlayer = null;

        boolean draw = false;
        boolean meWalkover = false;
        boolean oppWalkover = false;

        // The badge shows the session's unread comment count and is hidden at zero.
        if (s.getUnread_comments() > 0) {
            holder.newComment.setVisibility(View.VISIBLE);
            holder.newComment.setText(String.valueOf(s.getUnread_comments()));
        } else {
            holder.newComment.setVisibility(View.GONE);
        }

        myPlayerServer = null;
        opPlayerServer = null;
        // The entry whose id equals the stored user id is treated as this user's; every other
        // entry is the opponent's, so with several others the last one wins. State 3 sets the
        // walkover flag for that side. Players are read from the local table and stay null when
        // absent.
        for (PlayerServer playerServer : items.get(pos).getPlayers()) {

            Log.e("", "player: " + playerServer.getId());
            if (playerServer.getId() == prefs.userId().get().intValue()) {
                if (playerServer.getState() == 3) {
                    meWalkover = true;
                } else {
                    meWalkover = false;
                }
                try {
                    // myPlayerServer and opPlayerServer are fields, cleared for each row, so a
                    // session with no matching entry leaves them null.
                    myPlayerServer = playerServer;
                    myPlayer = playerDao.queryForId((long) playerServer.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                if (playerServer.getState() == 3) {
                    oppWalkover = true;
                } else {
                    oppWalkover = false;
                }
                try {
                    opPlayerServer = playerServer;
                    otherPlayer = playerDao.queryForId((long) playerServer.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }

        // A recycled row drops the previous opponent's banner first.
        Picasso.with(context).cancelRequest(holder.banner);
        holder.banner.setImageDrawable(null);

        if (otherPlayer != null) {
            Log.e("", "opponentplayer!=null");

            // Only the three premium badge names set a banner.
            if (otherPlayer.getBadge_image_name() != null) {
                if (otherPlayer.getBadge_image_name().equals("PremiumLevel1")) {
                    Picasso.with(context).load(R.drawable.banner1).into(holder.banner);
                } else if (otherPlayer.getBadge_image_name().equals("PremiumLevel2")) {
                    Picasso.with(context).load(R.drawable.banner2).into(holder.banner);
                } else if (otherPlayer.getBadge_image_name().equals("PremiumLevel3")) {
                    Picasso.with(context).load(R.drawable.banner3).into(holder.banner);
                }
            }

            // Reset before loading so a recycled row does not keep the previous opponent's picture
            // while the load runs.
            holder.avatar.setImageResource(R.drawable.ic_container);

            if (otherPlayer.getAvatar() != null) {

                // Both requests target the same view; Picasso cancels the earlier request when a
                // new one targets that view, so the circle-cropped image is the one kept.
                Picasso.with(context).load(otherPlayer.getAvatar()).error(R.drawable.ic_container).into(holder.avatar);
                Picasso.with(context).load(otherPlayer.getAvatar()).transform(new CropCircleTransformation()).error(R.drawable.ic_container).into(holder.avatar);
            } else {
                Picasso.with(context).load(R.drawable.ic_container).into(holder.avatar);
            }

        } else {

            Picasso.with(context).load(R.drawable.ic_container).into(holder.avatar);
        }

        // YOU waiting for an opponent stops after its own settings. Any other YOU continues into
        // OPPONENT, which shows score, time and round.
        switch (s.getState_context()) {
            case "YOU":

                if (s.getState().equals("opponent for players")) {

                    holder.activeHolder.setVisibility(View.VISIBLE);
                    holder.historyHolder.setVisibility(View.GONE);
                    holder.score.setVisibility(View.GONE);
                    holder.time.setVisibility(View.GONE);
                    holder.round.setVisibility(View.GONE);

                    holder.opponent.setText(context.getString(R.string.GAME_SCOREBOARD_WAITING_FOR_OPPONENT_BUTTON_TITLE));
                    break;
                }
            case "OPPONENT":

                holder.activeHolder.setVisibility(View.VISIBLE);
                holder.historyHolder.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
                holder.score.setVisibility(View.VISIBLE);
                holder.round.setVisibility(View.VISIBLE);

                try {
                    Log.e("", "round: " + s.getGenerated_rounds().size());
                    // The round shown is the number of generated rounds; a null list raises the
                    // caught exception, and round 1 is shown instead.
                    holder.round.setText(context.getString(R.string.GAME_SCOREBOARD_ROUND_TITLE) + " " + String.valueOf(s.getGenerated_rounds().size()));
                } catch (NullPointerException e) {
                    holder.round.setText(context.getString(R.string.GAME_SCOREBOARD_ROUND_TITLE) + " " + "1");
                }

                try {

                    // The full score line needs both players in the local table; myPlayerServer is
                    // then set as well, since myPlayer is loaded only after that field is
                    // assigned.
                    if (myPlayer != null && otherPlayer != null) {
                        int myScoreCount = items.get(pos).getScores(myPlayer.getId());
                        int opScoreCount;

                        int my_answer_count = 0;
                        int opponent_answer_count = 0;

                        // Each guesses entry counts as one answered round; only the count is used.
                        for (ArrayList<Guess> innerItem : myPlayerServer.getGuesses()) {
                            my_answer_count++;
                        }

                        if (opPlayerServer != null) {
                            for (ArrayList<Guess> innerItem : opPlayerServer.getGuesses()) {
                                opponent_answer_count++;
                            }
                        }

                        // Only count the opponent's score up to the rounds this player has answered
                        if (opponent_answer_count > my_answer_count) {
                            // Example: if the opponent has answered 3 rounds and this user 2, the
                            // opponent's score covers only the first 2.
                            opScoreCount = items.get(pos).getScores(otherPlayer.getId(), my_answer_count);
                        } else {
                            opScoreCount = items.get(pos).getScores(otherPlayer.getId());
                        }

                        Spannable wordtoSpan = new SpannableString(myPlayer.getDisplay_name() + " " + myScoreCount + " - " + opScoreCount + " " + otherPlayer.getDisplay_name());

                        // These offsets select the score part for colouring. For "Anna 12 - 7 Bo":
                        // start is 5, middle is 5 + 2 + 3 = 10 and end is 11, so "12 - 7" is shown
                        // in pink.
                        int start = myPlayer.getDisplay_name().length() + 1;
                        int middle = start + String.valueOf(myScoreCount).length() + 3;
                        int end = middle + String.valueOf(opScoreCount).length();

                        wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.trivia_pink)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.score.setText(wordtoSpan);
                        holder.opponent.setText(otherPlayer.getDisplay_name());

                    }

                    // With no local opponent, the line shows this user's score against 0 and the
                    // random-player title; end is middle + 1 because "0" is one character.
                    if (otherPlayer == null) {
                        if (items.size() > pos && myPlayer != null) {
                            int myScore = items.get(pos).getScores(myPlayer.getId());

                            Spannable wordtoSpan = new SpannableString(myPlayer.getDisplay_name() + " " + myScore + " - " + 0 + " " + context.getString(R.string.RANDOM_PLAYER_TITLE));

                            int start = myPlayer.getDisplay_name().length() + 1;
                            int middle = start + String.valueOf(myScore).length() + 3;
                            int end = middle + 1;

                            wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.trivia_pink)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.score.setText(wordtoSpan);
                        }
                        holder.opponent.setText(R.string.RANDOM_PLAYER_TITLE);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Short form, such as "5m".
                String timeDiff = getTimeDiffString(s.getUpdated(), false);
                holder.time.setText(timeDiff);

                break;
            // Challenge rows put the long elapsed-time text in the score field and the short form
            // in the time field.
            case "CHALLENGE":

                holder.activeHolder.setVisibility(View.VISIBLE);
                holder.historyHolder.setVisibility(View.GONE);
                holder.score.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
                holder.round.setVisibility(View.VISIBLE);

                holder.round.setText(R.string.GAME_LIST_CHALLENGE_CELL_ACCEPT);

                holder.score.setText(getTimeDiffString(s.getUpdated(), true));
                holder.time.setText(getTimeDiffString(s.getUpdated(), false));

                if (otherPlayer != null) {
                    holder.opponent.setText(otherPlayer.getDisplay_name());
                }

                break;
            // Waiting rows label the round field as a sent challenge and put the long elapsed-time
            // text in the score field.
            case "WAITING":

                holder.activeHolder.setVisibility(View.VISIBLE);
                holder.historyHolder.setVisibility(View.GONE);
                holder.score.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
                holder.round.setVisibility(View.VISIBLE);

                holder.round.setText(R.string.GAME_LIST_CHALLENGE_CELL_YOU_CHALLENGED);
                holder.score.setText(getTimeDiffString(s.getUpdated(), true));

                boolean declined = false;

                // Status 2 marks the challenge as declined. A session without an opponent entry
                // has no status.
                if (opPlayerServer != null && opPlayerServer.getStatus() == 2) {
                    declined = true;
                }

                if (otherPlayer != null) {

                    // The declined string is formatted with an empty argument and appended to the
                    // opponent's name.
                    holder.opponent.setText(otherPlayer.getDisplay_name() + (declined ? context.getString(R.string.GAME_LIST_CHALLENGE_CELL_DECLINED, "") : ""));

                } else {
                    holder.opponent.setText(context.getString(R.string.RANDOM_PLAYER_TITLE));
                }

                break;
            case "ENDED":

                // The sign of the result decides the outcome: above zero is a win, below zero a
                // loss, and zero a draw.
                boolean win = false;
                if (s.getResult() > 0) {
                    win = true;
                } else if (s.getResult() < 0) {
                    win = false;
                } else {
                    win = false;
                    draw = true;
                }

                holder.historyHolder.setVisibility(View.VISIBLE);
                holder.activeHolder.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);

                if (!meWalkover && !oppWalkover) {
                    if (draw) {

                        holder.historyMatchStatus.setText(R.string.GAME_LIST_ENDED_CELL_DRAW_OUTCOME);
                        holder.win_star.setVisibility(View.GONE);
                        holder.historyMatchStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    } else {

                        holder.historyMatchStatus.setText(win ? R.string.GAME_LIST_ENDED_CELL_WON_OUTCOME : R.string.GAME_LIST_ENDED_CELL_LOSS_OUTCOME);
                        holder.win_star.setVisibility(win ? View.VISIBLE : View.GONE);
                        holder.historyMatchStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                } else {
                    // If either side has the walkover flag, the outcome depends only on the
                    // opponent's flag and overrides the result value. When that flag is set the
                    // row shows a win with the star; otherwise it shows a loss.
                    Log.e("", "walkover");
                    holder.historyMatchStatus.setText(oppWalkover ? R.string.GAME_LIST_ENDED_CELL_WON_OUTCOME : R.string.GAME_LIST_ENDED_CELL_LOSS_OUTCOME);
                    holder.win_star.setVisibility(oppWalkover ? View.VISIBLE : View.GONE);
                    holder.historyMatchStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }

                // History rows name the opponent, or show the random-player title when no local
                // player was found.
                if (otherPlayer == null) {

                    holder.historyVersus.setText(context.getString(R.string.GAME_LIST_ENDED_CELL_AGAINST_TITLE, context.getString(R.string.RANDOM_PLAYER_TITLE)));

                } else {

                    holder.historyVersus.setText(context.getString(R.string.GAME_LIST_ENDED_CELL_AGAINST_TITLE, otherPlayer.getDisplay_name()));
                }

                break;
        }
        return convertView;
    }

    /**
     * in_time is in seconds and is compared with the current time in seconds; a value of 0 yields
     * an empty string. The largest unit reached is used, with truncation: a difference of 5400
     * seconds gives 1 hour, and 90 gives 1 minute. showSec picks the localized "ago" strings over
     * the short forms such as "1h", "1m" or "45s". The thresholds use the absolute difference but
     * the conversion keeps the sign, so a time 120 seconds ahead gives "-2m".
     */
    protected String getTimeDiffString(long in_time, boolean showSec) {

        String ret;

        if (in_time == 0) {
            ret = "";
        } else {

            long time_in_seconds = Calendar.getInstance().getTimeInMillis() / 1000;
            long diff = time_in_seconds - in_time;

            if (Math.abs(diff) >= 3600) {
                ret = showSec ? context.getString(R.string.HOURS_AGO, TimeUnit.SECONDS.toHours(diff)) : TimeUnit.SECONDS.toHours(diff) + "h";
            } else if (Math.abs(diff) >= 60) {
                ret = showSec ? context.getString(R.string.MINUTES_AGO, TimeUnit.SECONDS.toMinutes(diff)) : TimeUnit.SECONDS.toMinutes(diff) + "m";
            } else {
                ret = showSec ? context.getString(R.string.SECONDS_AGO, diff) : diff + "s";
            }

    }
        return ret;
}

    /**
     * The listener is attached only while binding the row that starts the ended section, so it
     * must be set before that row is bound to take effect.
     */
    public void setOnClearHistoryListener(View.OnClickListener in_onClearHistoryListener) {
        this.clearHistoryListener = in_onClearHistoryListener;
    }

    private View.OnClickListener clearHistoryListener = null;

    /**
     * Hides the unread badge on a row that is already bound; the next bind shows it again if the
     * session still reports unread comments.
     */
    public void resetCount(View item) {
        item.findViewById(R.id.newComment).setVisibility(View.GONE);
    }

    /**
     * Views of one row, found once at inflation and kept in the row's tag.
     */
    protected static class ViewHolder {
        TextView round;
        TextView opponent;
        TextView time;
        TextView score;
        ImageView avatar;
        TextView header;
        LinearLayout activeHolder;
        LinearLayout historyHolder;
        TextView historyMatchStatus;
        TextView historyVersus;
        RelativeLayout headerHolder;
        RelativeLayout rootRelative;
        ImageView cross;
        ImageView win_star;
        TextView newComment;
        ImageView banner;
    }
}
