/*
 * Builds the league-table screen on top of TableFragment and supplies the setup that the base
 * class expects to find ready. In onCreate, init_ reads the fragment arguments, creates
 * preferences, the adapter and the API helpers, and opens the database DAOs, all before the base
 * onCreate runs. After the layout exists, onViewCreated fires the view notifier, and onViewChanged
 * binds every view field before calling initApi and then afterViews. The UI methods of the base
 * class are passed to the main thread, and its data methods are passed to background tasks. The
 * builder writes the arguments under the same keys that injectFragmentArguments_ reads back.
 */
package se.norsaria.fotbollskampen.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.adapters.TableIndividAdapter_;
import se.norsaria.fotbollskampen.api.FKInterfaceDatabases_;
import se.norsaria.fotbollskampen.api.FKInterfacesJson_;
import se.norsaria.fotbollskampen.api.FKInterfacesServer_;
import se.norsaria.fotbollskampen.api.FKInterfaces_;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

public final class TableFragment_
    extends TableFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the int fragment index, shared by the builder and the argument reader.
     */
    public final static String FRAGMENT_INDEX_ARG = "fragmentIndex";
    /**
     * Bundle key for the segment string, shared by the builder and the argument reader.
     */
    public final static String EXTRA_SEGMENT_ARG = "segment";
    /**
     * Holds the fragment's root view from onCreateView until onDestroyView, and findViewById
     * searches inside it.
     */
    private View contentView;
    /**
     * Notifier owned by this fragment, which tells onViewChanged when the layout is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Taken from OpenHelperManager in init_ and released in onDestroy, so each getHelper is paired
     * with one releaseHelper.
     */
    private ORMLiteHelper ormLiteHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Puts this fragment's notifier in place so that registerOnViewChangedListener inside
        // init_ attaches to it, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs, the API helpers, the DAOs and the argument fields
        // are already set when the base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view tree, so lookups return
        // null instead of throwing.
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build its own view; the default layout is inflated only when it
        // returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(R.layout.fragment_table, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment object can outlive its view, for example on the back stack, so every view
        // reference is cleared here to drop the old hierarchy; onViewChanged binds them again on
        // the next view.
        contentView = null;
        logoFooter = null;
        root = null;
        table = null;
        segment = null;
        week = null;
        month = null;
        season = null;
        emptyView = null;
        meHolder = null;
        radioWeek = null;
        radioMonth = null;
        radioSeason = null;
    }

    /**
     * Order matters: the listener is registered and the arguments are injected before any helper
     * is built.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new FKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        padapter = TableIndividAdapter_.getInstance_(getActivity());
        apiServer = new FKInterfacesServer_(getActivity());
        api = new FKInterfaces_(getActivity());
        apiDB = new FKInterfaceDatabases_(getActivity());
        apijson = new FKInterfacesJson_(getActivity());
        // Each DAO below is fetched on its own; a SQLException is logged and leaves only that DAO
        // null.
        ormLiteHelper = OpenHelperManager.getHelper(getActivity(), ORMLiteHelper.class);
        try {
            playerDao = ormLiteHelper.getDao(Player.class);
        } catch (SQLException e) {
            Log.e("TableFragment_", "Could not create DAO playerDao", e);
        }
        try {
            levelDao = ormLiteHelper.getDao(Level.class);
        } catch (SQLException e) {
            Log.e("TableFragment_", "Could not create DAO levelDao", e);
        }
        try {
            accountDao = ormLiteHelper.getDao(Account.class);
        } catch (SQLException e) {
            Log.e("TableFragment_", "Could not create DAO accountDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so view binding, initApi and afterViews all happen only after
        // the layout exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TableFragment_.FragmentBuilder_ builder() {
        return new TableFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives a null field; an id whose view has another type throws
        // ClassCastException at the cast.
        logoFooter = ((LinearLayout) hasViews.findViewById(R.id.logoFooter));
        root = ((RelativeLayout) hasViews.findViewById(R.id.rootRelative));
        table = ((ListView) hasViews.findViewById(R.id.tableList));
        segment = ((SegmentedGroup) hasViews.findViewById(R.id.segmentedTable));
        week = ((RadioButton) hasViews.findViewById(R.id.radioWeek));
        month = ((RadioButton) hasViews.findViewById(R.id.radioMonth));
        season = ((RadioButton) hasViews.findViewById(R.id.radioSeason));
        emptyView = ((TextView) hasViews.findViewById(R.id.emptyView));
        meHolder = hasViews.findViewById(R.id.me);
        // radioWeek, radioMonth and radioSeason point at the same buttons as week, month and
        // season, so either name reaches the same view.
        radioWeek = week;
        radioMonth = month;
        radioSeason = season;
        // initApi comes before afterViews, so the API setup is in place when the screen logic
        // starts.
        initApi();
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the bundle overwrite a field; an absent key, or no bundle at all,
        // leaves the field at its default.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(EXTRA_SEGMENT_ARG)) {
                extraSegment = args.getString(EXTRA_SEGMENT_ARG);
            }
            if (args.containsKey(FRAGMENT_INDEX_ARG)) {
                fragmentIndex = args.getInt(FRAGMENT_INDEX_ARG);
            }
        }
    }

    @Override
    protected void setImage(final Bitmap bmp, final int resource, final ImageView image) {
        // Passes the base implementation to the main thread with no delay, so callers on a
        // background task can update the ImageView.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TableFragment_.super.setImage(bmp, resource, image);
            }

        }, 0L);
    }

    @Override
    public void showGoToPlay() {
        // Shown on the main thread, since it may be called from a background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TableFragment_.super.showGoToPlay();
            }

        }, 0L);
    }

    @Override
    public void updateAdapter() {
        // Refreshes the list adapter on the main thread; a ListView adapter must not change from
        // another thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TableFragment_.super.updateAdapter();
            }

        }, 0L);
    }

    @Override
    protected void showMyStats() {
        // Runs on the main thread, so the stats views can be filled from results fetched in the
        // background.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TableFragment_.super.showMyStats();
            }

        }, 0L);
    }

    @Override
    public void getAccount() {
        // Even though it is named like a fetch, this one runs on the main thread rather than in
        // the background.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TableFragment_.super.getAccount();
            }

        }, 0L);
    }

    @Override
    public void failed() {
        // Error handling runs on the main thread so it can touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TableFragment_.super.failed();
            }

        }, 0L);
    }

    @Override
    public void setBackground(final ImageView image, final String src) {
        // Runs the base method on a background task; any Throwable is passed to the default
        // uncaught-exception handler so the failure is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TableFragment_.super.setBackground(image, src);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void setTeamBackground(final Dao<Account, Long> accountDao, final Dao<Team, Long> teamDao, final int userId, final ImageView background) {
        // Background task for the database lookups that pick the team background, with the same
        // error forwarding as setBackground.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TableFragment_.super.setTeamBackground(accountDao, teamDao, userId, background);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getData() {
        // Loads the table data off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TableFragment_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getMyStats() {
        // Uses the serial key "fetch", so repeated stats requests run one at a time in the order
        // they were queued instead of in parallel.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "fetch") {


            @Override
            public void execute() {
                try {
                    TableFragment_.super.getMyStats();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void fetchStatistics(final int time) {
        // time is final so the anonymous task can capture the chosen period.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TableFragment_.super.fetchStatistics(time);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void downloadDatabase() {
        // Background download; a failure is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TableFragment_.super.downloadDatabase();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy to balance the getHelper call made in init_.
        OpenHelperManager.releaseHelper();
        ormLiteHelper = null;
        super.onDestroy();
    }

    /**
     * Collects the arguments and returns a fragment of this subclass typed as TableFragment, so
     * the lifecycle setup above runs.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TableFragment_.FragmentBuilder_, TableFragment>
    {


        @Override
        public TableFragment build() {
            TableFragment_ fragment_ = new TableFragment_();
            // Attaching the bundle before the fragment is added lets injectFragmentArguments_ read
            // it in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TableFragment_.FragmentBuilder_ extraSegment(String extraSegment) {
            // Stored under EXTRA_SEGMENT_ARG and read into extraSegment.
            args.putString(EXTRA_SEGMENT_ARG, extraSegment);
            return this;
        }

        public TableFragment_.FragmentBuilder_ fragmentIndex(int fragmentIndex) {
            // Stored under FRAGMENT_INDEX_ARG and read into fragmentIndex.
            args.putInt(FRAGMENT_INDEX_ARG, fragmentIndex);
            return this;
        }

    }

}
