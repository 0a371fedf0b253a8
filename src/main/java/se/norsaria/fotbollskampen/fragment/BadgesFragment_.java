/*
 * Subclass of BadgesFragment that performs the injection and thread switching its annotations ask
 * for. onCreate runs init_, which creates the preferences, reads fragmentIndex from the arguments,
 * builds the four API objects, takes an ORMLite helper and asks it for the level and account DAOs.
 * onCreateView inflates fragment_badges, and onViewCreated fires the notifier, whose onViewChanged
 * binds the six badge images and six texts, then calls initApi and afterViews. initData,
 * setBackground and setTeamBackground are rerouted to a background executor, while initUI,
 * setImage and showGoToPlay are posted to the UI thread. onDestroyView drops the views, onDestroy
 * releases the helper, and FragmentBuilder_ creates instances carrying the index in their
 * arguments.
 */
package se.norsaria.fotbollskampen.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.api.FKInterfaceDatabases_;
import se.norsaria.fotbollskampen.api.FKInterfacesJson_;
import se.norsaria.fotbollskampen.api.FKInterfacesServer_;
import se.norsaria.fotbollskampen.api.FKInterfaces_;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

public final class BadgesFragment_
    extends BadgesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder and injectFragmentArguments_; both must use the same string
     * or the index falls back to 0.
     */
    public static final String FRAGMENT_INDEX_ARG = "fragmentIndex";
    /**
     * Root view used by findViewById; it is null before onCreateView and again after
     * onDestroyView.
     */
    private View contentView_;
    private ORMLiteHelper oRMLiteHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while init_ runs, so the
        // registerOnViewChangedListener call there attaches this fragment to it; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so preferences, the argument and the DAOs are set
        // before the base class's onCreate.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while no view exists, so view lookups made outside the view's lifetime
        // yield null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view; attachToRoot is false because
            // the fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_badges, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are cleared after the hierarchy is torn down, so the fragment holds no references
        // to it; work finishing later meets null views, which initUI's NullPointerException catch
        // absorbs.
        contentView_ = null;
        badge1 = null;
        badge2 = null;
        badge3 = null;
        badge4 = null;
        badge5 = null;
        badge6 = null;
        text1 = null;
        text2 = null;
        text3 = null;
        text4 = null;
        text5 = null;
        text6 = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new FKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiServer = new FKInterfacesServer_(getActivity());
        api = new FKInterfaces_(getActivity());
        apiDB = new FKInterfaceDatabases_(getActivity());
        apijson = new FKInterfacesJson_(getActivity());
        // OpenHelperManager counts helper references; this getHelper is paired with the
        // releaseHelper in onDestroy.
        oRMLiteHelper_ = OpenHelperManager.getHelper(getActivity(), ORMLiteHelper.class);
        try {
            levelDao = oRMLiteHelper_.getDao(Level.class);
        } catch (SQLException e) {
            // A DAO that cannot be created stays null; the error is only logged.
            Log.e("BadgesFragment_", "Could not create DAO levelDao", e);
        }
        try {
            accountDao = oRMLiteHelper_.getDao(Account.class);
        } catch (SQLException e) {
            Log.e("BadgesFragment_", "Could not create DAO accountDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier once the view exists triggers onViewChanged, with this fragment as
        // the HasViews source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BadgesFragment_.FragmentBuilder_ builder() {
        return new BadgesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        badge1 = ((ImageView) hasViews.findViewById(R.id.badge1));
        badge2 = ((ImageView) hasViews.findViewById(R.id.badge2));
        badge3 = ((ImageView) hasViews.findViewById(R.id.badge3));
        badge4 = ((ImageView) hasViews.findViewById(R.id.badge4));
        badge5 = ((ImageView) hasViews.findViewById(R.id.badge5));
        badge6 = ((ImageView) hasViews.findViewById(R.id.badge6));
        text1 = ((TextView) hasViews.findViewById(R.id.text1));
        text2 = ((TextView) hasViews.findViewById(R.id.text2));
        text3 = ((TextView) hasViews.findViewById(R.id.text3));
        text4 = ((TextView) hasViews.findViewById(R.id.text4));
        text5 = ((TextView) hasViews.findViewById(R.id.text5));
        text6 = ((TextView) hasViews.findViewById(R.id.text6));
        // initApi is called before afterViews, so whatever afterViews starts runs after it.
        initApi();
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the key, fragmentIndex keeps its default of 0.
        if (args_ != null) {
            if (args_.containsKey(FRAGMENT_INDEX_ARG)) {
                fragmentIndex = args_.getInt(FRAGMENT_INDEX_ARG);
            }
        }
    }

    @Override
    protected void setImage(final Bitmap bmp, final int resource, final ImageView image) {
        // The task is posted with no delay, so this call returns at once and the base method runs
        // later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BadgesFragment_.super.setImage(bmp, resource, image);
            }

        }
        , 0L);
    }

    @Override
    public void showGoToPlay() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BadgesFragment_.super.showGoToPlay();
            }

        }
        , 0L);
    }

    @Override
    protected void initUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BadgesFragment_.super.initUI();
            }

        }
        , 0L);
    }

    @Override
    public void setBackground(final ImageView image, final String src) {
        // The base method runs on a background executor; any Throwable is handed to the default
        // uncaught-exception handler rather than being lost on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BadgesFragment_.super.setBackground(image, src);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void setTeamBackground(final Dao<Account, Long> accountDao, final Dao<Team, Long> teamDao, final int userId, final ImageView background) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BadgesFragment_.super.setTeamBackground(accountDao, teamDao, userId, background);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void initData() {
        // Called from afterViews, this returns immediately; the queries and the initUI post that
        // follows happen later on the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BadgesFragment_.super.initData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onDestroy() {
        // Releases the reference taken in init_ before the superclass finishes destruction.
        OpenHelperManager.releaseHelper();
        oRMLiteHelper_ = null;
        super.onDestroy();
    }

    /**
     * Usage: builder().fragmentIndex(3).build() yields a BadgesFragment_ whose arguments hold 3,
     * which injectFragmentArguments_ copies into fragmentIndex during onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BadgesFragment_.FragmentBuilder_, BadgesFragment>
    {


        @Override
        public BadgesFragment build() {
            BadgesFragment_ fragment_ = new BadgesFragment_();
            // The bundle filled by fragmentIndex is attached here, before the fragment is added,
            // so onCreate can read it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BadgesFragment_.FragmentBuilder_ fragmentIndex(int fragmentIndex) {
            args.putInt(FRAGMENT_INDEX_ARG, fragmentIndex);
            return this;
        }

    }

}
