/*
 * Shows the user's followed stars in a pull-to-refresh list, loads pages through
 * LigtenLogic.getMyStars on a background task, and keeps the list in step with app-wide
 * broadcasts. onCreate wires the listeners, starts a first refresh behind a progress dialog and
 * registers the receiver, which onDestroy unregisters. GetDataTask picks its offset by type and,
 * in onPostExecute, either replaces or extends the adapter's list. The receiver bumps light
 * counts, removes an unfollowed star, or reloads after a new follow, and all of these work on the
 * same adapter list.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanravio.R;
import com.lanravio.adapter.StarsAdapter;
import com.lanravio.business.LigtenLogic;
import com.lanravio.models.Star;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.XLog;
import com.lanravio.view.pulltorefresh.PullToRefreshBase;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import java.util.Iterator;
import java.util.List;

/**
 * 我的角儿和我的爱豆
 */
public class MyStarListActivity extends BaseActivity {


    private ImageView mLightenAdd;
    /**
     * Holds the activity itself and is passed to the adapter, the intents and the logic calls.
     */
    private Context mContext = this;
    private Button refresh;

    private PullToRefreshListView mPullRefreshListView;
    private StarsAdapter mStarsAdapter;
    private ListView actualListView;

    /**
     * Task type codes: REFERSH_DATA requests from offset 0 and replaces the list, while MORE_DATA
     * requests from the adapter's current count and appends.
     */
    private static final int REFERSH_DATA = 1;
    private static final int MORE_DATA = 2;
    /**
     * Shared across tasks; it is set in onPreExecute and dismissed in onPostExecute only when that
     * task's displayLoading flag is true.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_star_list);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mLightenAdd = (ImageView) findViewById(R.id.lighten_add_btn);
        refresh = (Button) findViewById(R.id.refresh_btn);

        setListener();
        // The inner ListView gets the adapter and receives every later setSelection call.
        actualListView = mPullRefreshListView.getRefreshableView();
        mStarsAdapter = new StarsAdapter(mContext, this);
        actualListView.setAdapter(mStarsAdapter);

        // The first load shows the blocking dialog and leaves the list at the top.
        new GetDataTask(REFERSH_DATA, false, true).execute();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanravio.LIGTEN_SCUCESS");
        filter.addAction("com.lanravio.EXIT_FANS_SCUCESS_ACTION");
        filter.addAction("com.lanravio.JOIN_FANS_SCUCESS_ACTION");
        // The receiver must stay registered until onDestroy, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        registerReceiver(receiver, filter);
        XLog.i("onCreate", "updateItemByPosition curent thred: " + Thread.currentThread().getName());
    }

    private void setListener() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads from offset 0 without the dialog, and after loading it selects
                // the position equal to the item count.
                new GetDataTask(REFERSH_DATA, true, false).execute();
            }
        });

        // 点击重试
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry behaves exactly like the first load.
                new GetDataTask(REFERSH_DATA, false, true).execute();

            }
        });

        // 点击加号，加载角儿或换爱豆
        mLightenAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, StarListActivity.class);
                mIntent.putExtra("source", 151);
                // The result for request 101 reaches onActivityResult, which only calls super, so
                // list changes arrive through the broadcasts instead.
                startActivityForResult(mIntent, 101);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * One task runs one request; its type, scroll target and dialog flag are fixed at
     * construction.
     */
    private class GetDataTask extends AsyncTask<Void, Void, HttpResult> {
        private int type = 0;
        private boolean lastSelected = false;
        private boolean displayLoading = false;

        public GetDataTask(int type, boolean lastSelected, boolean displayLoading) {
            this.type = type;
            this.lastSelected = lastSelected;
            this.displayLoading = displayLoading;
        }

        @Override
        protected void onPreExecute() {
            if (displayLoading) {
                // The dialog is indeterminate and not cancelable, so it stays up until
                // onPostExecute dismisses it.
                mProgressDialog = ProgressDialog.show(MyStarListActivity.this, "", getString(R.string.operation_loading_str), true, false);
            }
            super.onPreExecute();
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            HttpResult mHttpResult = null;
            if (type == REFERSH_DATA) {
                mHttpResult = LigtenLogic.getMyStars(0, MyStarListActivity.this.getClass().getSimpleName(), mContext);
            } else if (type == MORE_DATA) {
                // The offset is the number of items already shown; for example, with 20 rows
                // loaded the request starts at 20.
                mHttpResult = LigtenLogic.getMyStars(mStarsAdapter.getCount(), MyStarListActivity.this.getClass().getSimpleName(), mContext);
            }

            return mHttpResult;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            if (displayLoading) {
                mProgressDialog.dismiss();
            }
            // This runs whatever the result is, so the pull header resets even when the request
            // fails or returns null.
            mPullRefreshListView.onRefreshComplete();
            if (null != result && result.getStatus()) {


                if (result.getStatus()) {
                    List<Star> stars = (List<Star>) result.getData();
                    // On an empty result the method returns before notifying or scrolling, so the
                    // current rows stay as they were.
                    if (stars.size() == 0) {
                        return;
                    }
                    if (this.type == REFERSH_DATA) {
                        mStarsAdapter.setList(stars);
                    } else if (this.type == MORE_DATA) {
                        // The adapter's own list is extended in place and then handed back.
                        List<Star> tmpStars = mStarsAdapter.getList();
                        tmpStars.addAll(stars);
                        mStarsAdapter.setList(tmpStars);
                    }
                }
                mStarsAdapter.notifyDataSetChanged();
                // With lastSelected, the selection requests the count, for example 15 for 15 rows,
                // which is just past the last index.
                actualListView.setSelection(lastSelected ? mStarsAdapter.getCount() : 0);
            }


        }


    }

    DataChangeBroadcastReceiver receiver = new DataChangeBroadcastReceiver();

    /**
     * Compares the action case-insensitively against the three registered actions and reads the
     * star's id from the "starId" extra.
     */
    class DataChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String starId = intent.getStringExtra("starId");
                if (intent
                        .getAction()
                        .equalsIgnoreCase(
                                "com.lanravio.LIGTEN_SCUCESS")) {
                    intent.getIntExtra(
                            "position", -1);
                    // A light on a star adds one to that star's counts in place, without a reload.
                    updateItemByStarId(starId);
                } else if (intent
                        .getAction()
                        .equalsIgnoreCase(
                                "com.lanravio.EXIT_FANS_SCUCESS_ACTION")) {
                    // 取消关注
                    deleteItemByStarId(starId);
                } else if (intent
                        .getAction()
                        .equalsIgnoreCase(
                                "com.lanravio.JOIN_FANS_SCUCESS_ACTION")) {
                    // 加入关注
                    new GetDataTask(REFERSH_DATA, true, false).execute();
                }

            }
        }

    }


    /**
     * Scans linearly and increments lightMe and lightTotal only on the first star whose uid
     * matches. The first visible position is read before notifyDataSetChanged and restored after
     * it, so the list does not jump. If no star matches, nothing changes.
     */
    private void updateItemByStarId(String starId) {
        int pos = actualListView.getFirstVisiblePosition();
        List<Star> list = mStarsAdapter.getList();

        for (int i = 0, j = list.size(); i < j; i++) {
            Star star = list.get(i);

            if (starId.equals(star.getUid())) {
                star.setLightMe(star.getLightMe() + 1);
                star.setLightTotal(star.getLightTotal() + 1);
                mStarsAdapter.notifyDataSetChanged();

                // 保证Item在当前位置
                actualListView.setSelection(pos);
                break;
            }
        }
    }

    /**
     * Skips an empty id and removes only the first matching star. The loop breaks right after
     * list.remove, so the iterator is never advanced after the list changes under it, which would
     * otherwise raise ConcurrentModificationException.
     */
    private void deleteItemByStarId(String starId) {
        XLog.i("starlist", "deleteItemByStarId:" + starId);
        if (!"".equals(starId)) {
            List<Star> list = mStarsAdapter.getList();
            Iterator<Star> iterator = list.iterator();
            while (iterator.hasNext()) {
                Star star = iterator.next();
                if (starId.equals(star.getUid())) {
                    XLog.i("starlist", "remove StarId:" + starId);
                    list.remove(star);
                    mStarsAdapter.notifyDataSetChanged();

                    // 保证Item在当前位置
                    actualListView.setSelection(actualListView.getFirstVisiblePosition());
                    break;
                }
            }
        }
    }

}
